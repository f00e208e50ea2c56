/*
 * Shows a full-screen dialog with a given title and HTML-formatted body text. The close icon is
 * the only way to dismiss it.
 */
package com.ralratia.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import com.ralratia.R
import com.ralratia.helper.customWidget.AlmaraiBoldTextview
import com.ralratia.helper.customWidget.AlmaraiRegularTextview
import com.ralratia.helper.getHtmlString

class TermsConditionDialog(mycontext: Context, val content: String, val title:String) :
    Dialog(mycontext)
{

    /**
     * The layout is set in the constructor so that initializeData can find its views. Back and
     * outside taps are disabled.
     */
    init
    {
        setContentView(R.layout.layout_terms_dialog)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initializeData()
        setClickListener()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Expands the window to full screen and centers it when the dialog is first created.
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        window?.setGravity(Gravity.CENTER)
    }

    private fun initializeData()
    {
        findViewById<AlmaraiBoldTextview>(R.id.textTitle).text = title
        // The content string is rendered as HTML through getHtmlString rather than shown as raw
        // text.
        findViewById<AlmaraiRegularTextview>(R.id.textRulesDescription).text = getHtmlString(content)
    }

    private fun setClickListener()
    {
        findViewById<ImageView>(R.id.imageCloseDialog).setOnClickListener { dismiss() }
    }
}
