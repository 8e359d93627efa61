/*
 * Builds the listeners a PlayerActivity gives its player and option pickers: a hidden player
 * controller brings back the base controller, cues go to subtitle_view, errors show a long toast,
 * and a quality or subtitle choice acts then restores the base controller.
 */
package app.core.ui.common.listeners.player

import android.view.View
import android.widget.Toast
import com.google.android.exoplayer2.*
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.ui.PlayerControlView
import ir.zendetro.studio.cinema.view.activities.PlayerActivity
import kotlinx.android.synthetic.main.activity_player.*

fun ControllerVisibilityListener(a: PlayerActivity) =
    PlayerControlView.VisibilityListener { if (it != View.VISIBLE) PlayerActivity.showBaseController(a) }

class PlayerEventListener(private val a: PlayerActivity) : Player.Listener {
    override fun onCues(cues: List<Cue>) = a.subtitle_view.setCues(cues)
    override fun onPlayerError(e: ExoPlaybackException) = Toast.makeText(a, e.message, Toast.LENGTH_LONG).show()
}

fun QualitySelectListener(a: PlayerActivity) = { position: Int -> a.playStream(position); PlayerActivity.showBaseController(a) }

/**
 * Only position 1 shows subtitles; any other, e.g. 0, hides them.
 */
fun SubtitleSelectListener(a: PlayerActivity) = { position: Int ->
    a.subtitle_view.visibility = if (position == 1) View.VISIBLE else View.GONE
    PlayerActivity.showBaseController(a)
}
