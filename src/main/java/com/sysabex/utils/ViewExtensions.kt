/*
 * Kotlin extensions for views: Glide loading with optional callbacks, visibility and enabling,
 * tints, RecyclerView dividers, hit-testing a touch, fade animations, bitmap snapshots and back
 * navigation from a view. Several have top-level twins, with plain parameters or a JvmName, for
 * Java callers.
 */
package com.sysabex.utils

import android.animation.Animator
import android.app.Activity
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

fun ImageView.loadWithGlide(url: String?, requestOptions: RequestOptions? = null) {
    // A null requestOptions falls back to default RequestOptions.
    Glide.with(this).load(url).apply(requestOptions ?: RequestOptions()).into(this)
}

/** failFunc runs when the image can't be loaded (errorDr is shown then), successFunc once it is shown. */
fun ImageView.loadWithGlide(
    url: String?,
    @DrawableRes errorDr: Int?,
    failFunc: (() -> Unit)? = null,
    successFunc: (() -> Unit)? = null
) {
    // The error drawable is set only when errorDr is given.
    Glide.with(this).load(url).apply(RequestOptions().apply { errorDr?.let { error(it) } })
        .listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                failFunc?.invoke()
                // Returning false lets Glide go on and show the error drawable; the callback only
                // observes.
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                successFunc?.invoke()
                // False lets Glide put the image into the view as usual.
                return false
            }
        }).into(this)
}

/**
 * Java-friendly form without successFunc.
 */
fun loadWithGlide(imageView: ImageView, url: String?, @DrawableRes errorDr: Int?, failFunc: (() -> Unit)?) =
    imageView.loadWithGlide(url, errorDr, failFunc)

fun ViewGroup.getInflater(): LayoutInflater = LayoutInflater.from(context)

val ViewGroup.inflater: LayoutInflater
    /**
     * The JvmName is needed because this getter would otherwise compile to getInflater(ViewGroup),
     * clashing with the function above.
     */
    @JvmName("inflaterOf") get() = getInflater()

fun View.setVisible(visible: Boolean) {
    // GONE, unlike INVISIBLE, takes no room in the layout.
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Hides or shows the whole row, taking no room while hidden. */
fun RecyclerView.ViewHolder.setVisible(visible: Boolean) {
    itemView.setVisible(visible)
    // Height goes to 0 while hidden and back to WRAP_CONTENT when shown; a row without layout
    // params only has its visibility changed.
    itemView.layoutParams = itemView.layoutParams?.apply { height = if (visible) ViewGroup.LayoutParams.WRAP_CONTENT else 0 }
}

fun View.enable(enable: Boolean) {
    isEnabled = enable
}

/**
 * The resource id is resolved to a color first; setColorFilter with a color applies it in SRC_ATOP
 * mode.
 */
fun ImageView.tint(@ColorRes color: Int) = setColorFilter(ContextCompat.getColor(context, color))

fun CompoundButton.setButtonTint(tint: ColorStateList) = CompoundButtonCompat.setButtonTintList(this, tint)

fun setButtonTint(view: ImageView, tint: ColorStateList) = ImageViewCompat.setImageTintList(view, tint)

/** The drawable at the end of the text. */
fun TextView.setDrawable(@DrawableRes drawable: Int) = setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0)

fun RecyclerView.setDivider(@DrawableRes drawable: Int, marginStart: Int = 0) {
    // No divider is added when the drawable can't be loaded.
    val divider = ContextCompat.getDrawable(context, drawable) ?: return
    // marginStart is in dp: 16 at density 2.0 gives a 32 px inset, applied on the left only.
    val inset = (marginStart * resources.displayMetrics.density).toInt()
    addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
        // A zero inset uses the drawable as is, without wrapping.
        setDrawable(if (inset == 0) divider else android.graphics.drawable.InsetDrawable(divider, inset, 0, 0, 0))
    })
}

/** Whether the touch falls inside the view on screen. */
fun MotionEvent.isOnView(view: View?): Boolean {
    // A hidden view, or one with a hidden ancestor, never matches.
    if (view == null || !view.isShown) return false
    val location = IntArray(2).also { view.getLocationOnScreen(it) }
    // Raw screen coordinates are tested against the view's on-screen box: a 50x40 view at (100,
    // 200) matches points from (100, 200) up to, but not including, (150, 240).
    return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
        .contains(rawX.toInt(), rawY.toInt())
}

/**
 * Fades toward alpha 1 from whatever alpha the view has now; the start alpha isn't reset.
 */
fun View.animateAcceleratedFadeIn(startDelay: Long, duration: Long, listener: Animator.AnimatorListener? = null) =
    fade(1f, startDelay, duration, listener)

fun View.animateAcceleratedFadeOut(startDelay: Long, duration: Long, listener: Animator.AnimatorListener? = null) =
    fade(0f, startDelay, duration, listener)

/**
 * The listener replaces any set before on this view's animator, and a null clears it.
 */
private fun View.fade(alpha: Float, startDelay: Long, duration: Long, listener: Animator.AnimatorListener?) =
    animate().alpha(alpha).setStartDelay(startDelay).setDuration(duration)
        .setInterpolator(AccelerateInterpolator()).setListener(listener).start()

/** A snapshot of the view as drawn now; null before it has a size. */
fun View.convertViewToDrawable(): Bitmap? {
    // createBitmap throws on a zero size, hence the early null.
    if (width <= 0 || height <= 0) return null
    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
}

/** Makes the view go back like the system back button. */
fun View.setAsBackButton() = setOnClickListener { it.onBackPress() }

fun View.onBackPress() {
    var c = context
    // Unwraps context wrappers until an Activity is found; with none found, nothing happens.
    while (c !is Activity && c is ContextWrapper) c = c.baseContext
    (c as? Activity)?.onBackPressed()
}

fun View.showToast(message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
