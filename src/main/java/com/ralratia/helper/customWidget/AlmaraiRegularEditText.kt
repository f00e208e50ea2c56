/*
 * An EditText drawn in the regular font asset, read from assets on the first construction and
 * reused from the companion by later instances.
 */
package com.ralratia.helper.customWidget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.EditText
import kotlin.jvm.JvmOverloads

/**
 * editTextStyle as the default keeps the theme's EditText look for views built in code.
 */
class AlmaraiRegularEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.editTextStyle) : EditText(context, attrs, defStyle) {

    init {
        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(context.assets, "fonts/Almarai-Regular.ttf")
        }
        typeface = mTypeface
    }

    companion object {

        private var mTypeface: Typeface? = null
    }
}
