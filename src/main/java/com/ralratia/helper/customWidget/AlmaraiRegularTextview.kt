/*
 * A TextView drawn in the regular font asset; this class keeps its own cached Typeface, separate
 * from the one the EditText keeps.
 */
package com.ralratia.helper.customWidget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import kotlin.jvm.JvmOverloads

/**
 * defStyle 0 means no theme default style attribute is applied to views built with the default.
 */
class AlmaraiRegularTextview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : TextView(context, attrs, defStyle) {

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
