/*
 * Reduces an animation listener to one callback run at the end; start and repeat are ignored.
 */
package cinema.app.core.lib.anim

import android.view.animation.Animation

class AnimationEndListener(private val onEnd: () -> Unit) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationRepeat(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) = onEnd()
}
