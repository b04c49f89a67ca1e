/*
 * Clips all drawing to a circle path rebuilt on each size change, optionally filling that circle
 * with a background color before the image is drawn.
 */
package com.sysabex.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView whose image is cut to the largest circle centred in the view.
 */
class CircleImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private val clip = Path()
    private var circleBackground: Paint? = null

    fun setCircleBackgroundColor(color: Int) {
        circleBackground = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clip.reset()
        // A 200x100 view gets a circle centred at (100, 50) with radius 50.
        clip.addCircle(w / 2f, h / 2f, minOf(w, h) / 2f, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // The save and restore around this keep the clip to this draw.
        canvas.clipPath(clip)
        // The fill is drawn before super.onDraw, so it sits under the image.
        circleBackground?.let { canvas.drawPath(clip, it) }
        super.onDraw(canvas)
        canvas.restore()
    }
}
