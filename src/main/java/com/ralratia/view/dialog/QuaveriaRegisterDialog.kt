/*
 * Shows a full-screen notice from a fixed layout that the back key and outside taps cannot close;
 * the only way out is the textDismissDialog view, whose click dismisses it.
 */
package com.ralratia.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup

import com.ralratia.R
import com.ralratia.helper.customWidget.AlmaraiBoldTextview

class QuaveriaRegisterDialog(context: Context):Dialog(context) {

    /**
     * The layout is set before initializeData because the dismiss view is looked up in it.
     */
    init {
        setContentView(R.layout.layout_quaveria_register)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initializeData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setGravity(Gravity.CENTER)
    }

    private fun initializeData(){
        findViewById<AlmaraiBoldTextview>(R.id.textDismissDialog)
            .setOnClickListener {
                dismiss()
            }
    }
}
