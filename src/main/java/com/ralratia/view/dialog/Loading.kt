/*
 * Shows an animated GIF loader in a dialog with a transparent window. The dialog can be cancelled
 * with the back key.
 */
package com.ralratia.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.ImageView
import com.ralratia.R
import com.ralratia.helper.loadGif

class Loading(context: Context) : Dialog(context)
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // The window is assumed to exist in onCreate.
        window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        setContentView(R.layout.loader)
        setCancelable(true)
        loadGif(findViewById<ImageView>(R.id.imageLoader), R.drawable.animation)
    }
}
