/*
 * Robolectric test of the player screen with two stream links. It checks that the first link plays
 * with its SubRip subtitle, that quality and subtitle choices switch, that forward skips 10
 * seconds, that close finishes the screen, and that an option hides the subtitle controls.
 */
package ir.zendetro.studio.cinema.view.activities

import android.content.Intent
import android.view.*
import android.widget.TextView
import ir.zendetro.studio.cinema.model.*
import kotlinx.android.synthetic.main.activity_player.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    /**
     * The third StreamLink value is the label that the quality rows display.
     */
    val links = ArrayList(listOf("480p", "720p").map { StreamLink("http://localhost/$it", "http://localhost/$it.srt", it) })

    fun launch(o: AppOptions = AppOptions()) = Robolectric.buildActivity(PlayerActivity::class.java,
        Intent().putExtra("streamLinks", links).putExtra("appData", ApplicationData(o))).setup().get()

    /**
     * Idles the main looper so the list lays out, then takes its first two rows as TextViews.
     */
    fun rows(list: ViewGroup) = ShadowLooper.idleMainLooper().let { (0..1).map { list.getChildAt(it) as TextView } }

    @Test
    fun playsAndControls() {
        val a = launch()
        val p = a.player!!
        fun item() = p.currentMediaItem!!.playbackProperties!!
        assertEquals("${links[0].url} ${links[0].urlSubtitle} application/x-subrip true",
            "${item().uri} ${item().subtitles[0].uri} ${item().subtitles[0].mimeType} ${p.playWhenReady}")
        a.quality_btn.performClick()
        assertTrue(a.extra_options_lyt.isShown && !a.base_controller_lyt.isShown)
        assertEquals("[480p, 720p]", "${rows(a.qualities_rv).map { it.text }}")
        rows(a.qualities_rv)[1].performClick()
        assertEquals(links[1].url, "${item().uri}")

        a.subtitle_btn.performClick()
        rows(a.subtitles_rv)[1].performClick()
        // Row 1 turns subtitles on and row 0 turns them off.
        assertTrue(a.subtitle_view.isShown)
        rows(a.subtitles_rv)[0].performClick()
        assertFalse(a.subtitle_view.isShown)
        a.forward.performClick()
        // Expects exactly 10 000 ms, one forward skip from the start.
        assertEquals(10_000, p.currentPosition)
        a.close_btn.performClick()
        assertTrue(a.isFinishing)

        val b = launch(AppOptions(showSubtitleLink = false))
        assertTrue(b.subtitle_lyt.visibility == View.GONE && !b.subtitle_btn_lyt.isShown)
    }
}
