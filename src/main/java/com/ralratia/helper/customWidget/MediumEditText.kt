package com.ralratia.helper.customWidget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.EditText

class MediumEditText : EditText {

    val myContext: Context
    private var attrs: AttributeSet? = null
    private var defStyle: Int = 0

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context
     * The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     */
    constructor(context: Context) : super(context) {
        this.myContext = context
        init()
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     *
     *
     * The method onFinishInflate() will be called after all children have been
     * added.
     *
     * @param context
     * The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param attrs
     * The attributes of the XML tag that is inflating the view.
     * @see android.view.View.View
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.myContext = context
        this.attrs = attrs
        init()
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * R.attr.buttonStyle for defStyle; this allows the theme's button style to
     * modify all of the base view attributes (in particular its background) as
     * well as the Button class's attributes.
     *
     * @param context
     * The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param attrs
     * The attributes of the XML tag that is inflating the view.
     * @param defStyle
     * The default style to apply to this view. If 0, no style
     * will be applied (beyond what is included in the theme).
     * This may either be an attribute resource, whose value will
     * be retrieved from the current theme, or an explicit style
     * resource.
     * @see android.view.View.View
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        this.myContext = context
        this.attrs = attrs
        this.defStyle = defStyle
        init()
    }

    private fun init() {
        val tf = Typeface.createFromAsset(this.context.assets, "fonts/Almarai-Bold.ttf")
        this.typeface = tf
    }

    // Any requested typeface is replaced by the bundled bold font
    override fun setTypeface(tf: Typeface?, style: Int) {
        val tf = Typeface.createFromAsset(this.context.assets, "fonts/Almarai-Bold.ttf")
        super.setTypeface(tf, style)
    }

    override fun setTypeface(tf: Typeface?) {
        val tf1 = Typeface.createFromAsset(this.context.assets, "fonts/Almarai-Bold.ttf")
        super.setTypeface(tf1)
    }
}
