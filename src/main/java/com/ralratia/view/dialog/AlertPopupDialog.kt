/*
 * Shows a full-screen alert with a message and a positive button on a transparent background; it
 * cannot be cancelled. It reports which button was pressed together with the position and type
 * given at construction, so one listener can tell several alerts apart. A positive press goes to
 * the required AlertDialogListener, and the close icon goes to the optional
 * alertNegativeButtonClickListener, which the caller may set after building the dialog. Both
 * buttons dismiss the dialog after calling back.
 */
package com.ralratia.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.fensavik.listener.AlertDialogListener
import com.fensavik.listener.AlertNegativeButtonClickListener
import com.ralratia.R

class AlertPopupDialog(context: Context, val message: String, val positiveButtonText: String, val position: Int, val type: String, val alertDialogListener: AlertDialogListener) :
    Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {

    /**
     * When this is left null, the close icon only dismisses the dialog.
     */
    var alertNegativeButtonClickListener: AlertNegativeButtonClickListener? = null

    init {
        setContentView(R.layout.layout_alert_popup)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initializeData()
        setClickListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setGravity(Gravity.CENTER)
        // The transparent drawable lets the layout's own shape show instead of the default window
        // background.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun initializeData() {
        var messageView = findViewById<TextView>(R.id.textMessage)
        messageView.setText(message)
        var positiveButtonView = findViewById<TextView>(R.id.textPositiveButton)
        positiveButtonView.setText(positiveButtonText)
    }

    private fun setClickListener() {
        findViewById<ImageView>(R.id.imageCloseDialog)
            .setOnClickListener {
                alertNegativeButtonClickListener?.onAlertNegativePress(position, type)
                dismiss()
            }

        findViewById<TextView>(R.id.textPositiveButton)
            .setOnClickListener {
                alertDialogListener.onAlertPositivePress(position, type)
                dismiss()
            }
    }

}
