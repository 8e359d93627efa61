/*
 * Loads images with Glide and animates a view's height; the JvmName exposes these functions to
 * Java as ViewUtils. Both animations use heightAnimation, which sets the height from the
 * interpolated time each frame for 200 ms. expandAnimation only returns its animation, while
 * collapse starts its own.
 */
@file:JvmName("ViewUtils")

package cinema.app.core.lib.util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import com.bumptech.glide.Glide

fun ImageView.loadImage(context: Context, url: String?, placeholder: Int = 0) {
    Glide.with(context).load(url).placeholder(placeholder).into(this)
}

/** Grows the view from no height to its measured height. */
fun expandAnimation(view: View): Animation {
    // Measures at the parent's width with free height to learn the full content height.
    view.measure(View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    val target = view.measuredHeight
    view.layoutParams.height = 1
    view.visibility = View.VISIBLE
    // The last frame sets WRAP_CONTENT; e.g. target 400 at time 0.5 gives 200.
    return heightAnimation(view) { if (it == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (target * it).toInt() }
}

/** Shrinks the view to nothing, hides it, then calls onEnd. */
fun collapse(view: View, onEnd: () -> Unit) {
    val start = view.measuredHeight
    val animation = heightAnimation(view) { (start * (1 - it)).toInt() }
    animation.setAnimationListener(cinema.app.core.lib.anim.AnimationEndListener {
        view.visibility = View.GONE
        onEnd()
    })
    view.startAnimation(animation)
}

private fun heightAnimation(view: View, height: (Float) -> Int) = object : Animation() {
    override fun applyTransformation(time: Float, t: Transformation?) {
        view.layoutParams.height = height(time)
        view.requestLayout()
    }

    override fun willChangeBounds() = true
}.apply { duration = 200 }
