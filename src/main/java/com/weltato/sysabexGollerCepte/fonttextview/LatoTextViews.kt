/*
 * Three TextViews built on LatoView that differ only in font. Regular keeps LatoView's own font,
 * while Bold and Black set fontId before handing on to LatoView's initSettings.
 */
package com.weltato.sysabexGollerCepte.fonttextview

import android.content.Context
import android.util.AttributeSet

import com.weltato.sysabexGollerCepte.R

/** Lato Regular, LatoView's own font. */
class LatoRegularTextView : LatoView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}

class LatoBoldTextView : LatoView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun initSettings(context: Context) {
        // fontId is assigned before super.initSettings runs, so the base setup sees this font id
        // instead of its own.
        fontId = R.font.lato_bold
        super.initSettings(context)
    }
}

class LatoBlackTextView : LatoView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun initSettings(context: Context) {
        fontId = R.font.lato_black
        super.initSettings(context)
    }
}
