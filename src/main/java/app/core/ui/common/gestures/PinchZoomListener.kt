/*
 * Switches a PlayerView between zoom and fit on pinch: a scale factor above 1 zooms, anything
 * else, e.g. 0.9, fits.
 */
package app.core.ui.common.gestures

import android.view.ScaleGestureDetector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.*
import com.google.android.exoplayer2.ui.PlayerView

class PinchZoomListener(private val view: PlayerView) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(d: ScaleGestureDetector) = true.also {
        view.resizeMode = if (d.scaleFactor > 1) RESIZE_MODE_ZOOM else RESIZE_MODE_FIT
    }
}
