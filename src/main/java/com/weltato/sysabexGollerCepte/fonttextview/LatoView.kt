/*
 * A text view that sets its typeface from the font resource in fontId each time initSettings runs,
 * and when XML attributes are given, loads a background drawable named in them. Every constructor
 * calls initSettings before it reads any attributes. A subclass can override initSettings, but the
 * override runs from these constructors before the subclass's own properties are initialized.
 */
package com.weltato.sysabexGollerCepte.fonttextview

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat

import com.weltato.sysabexGollerCepte.R

open class LatoView : AppCompatTextView {
    /**
     * Read by the font getter, so changing it affects later initSettings calls but not a typeface
     * that is already applied.
     */
    var fontId: Int = R.font.lato_regular

    open fun initSettings(context: Context) {
        typeface = font
    }

    /**
     * Looks up the font again on every access rather than caching it.
     */
    private val font: Typeface?
        get() = ResourcesCompat.getFont(context, fontId)

    constructor(context: Context) : super(context) {
        initSettings(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initSettings(context)
        val array = context.obtainStyledAttributes(attrs, R.styleable.View, 0, 0)
        // -1 stands for no resource given, which leaves the inherited background untouched.
        val backgroundId = array.getResourceId(2, -1)
        // The id has already been read, so the typed array can be released before the drawable is
        // loaded.
        array.recycle()
        if (backgroundId != -1) {
            background = AppCompatResources.getDrawable(context, backgroundId)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initSettings(context)
        val array = context.obtainStyledAttributes(attrs, R.styleable.View, 0, 0)
        val backgroundId = array.getResourceId(2, -1)
        array.recycle()
        if (backgroundId != -1) {
            background = AppCompatResources.getDrawable(context, backgroundId)
        }
    }
}
