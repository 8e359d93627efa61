/*
 * Makes the player screen's click listeners by code: 0 seeks forward and 1 seeks back, 4 closes
 * the screen, and any other code opens the extra-options panel.
 */
package unnamed

import android.view.View
import ir.zendetro.studio.cinema.view.activities.PlayerActivity
import kotlinx.android.synthetic.main.activity_player.*

fun PlayerClickListener(code: Int, a: PlayerActivity) = View.OnClickListener {
    val p = a.player!!
    when (code) {
        // Seeking back is clamped at zero: from 3 000 ms it goes to max(0, -7 000) = 0.
        0, 1 -> p.seekTo(maxOf(0, p.currentPosition + if (code == 0) 10_000 else -10_000))
        4 -> a.finish()
        else -> {
            a.subtitle_lyt.visibility = if (code == 2) View.VISIBLE else View.GONE
            a.qualities_rv.visibility = if (code == 3) View.VISIBLE else View.GONE
            PlayerActivity.showExtraOptions(a)
        }
    }
}
