/*
 * Plays a video stream picked from a list of stream links passed in the launching intent, full
 * screen and with an external SubRip subtitle track. onCreate builds one ExoPlayer, attaches it to
 * player_view, styles a separate subtitle view, wires the control buttons and the two option lists
 * to listener objects that receive this activity, then starts the first link. playStream swaps the
 * player's media for one item made from a link's video URL and subtitle URL. The lifecycle methods
 * pause, resume and release the player, and the companion functions switch between the base
 * controller panel and the extra options panel.
 */
package ir.zendetro.studio.cinema.view.activities

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.WindowManager

import app.core.ui.common.adapters.OptionAdapter
import app.cinema.shared.core.base.BaseActivity
import app.core.ui.common.gestures.PinchZoomListener
import app.core.ui.common.listeners.player.ControllerVisibilityListener
import app.core.ui.common.listeners.player.PlayerEventListener
import app.core.ui.common.listeners.player.QualitySelectListener
import app.core.ui.common.listeners.player.SubtitleSelectListener

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.util.MimeTypes
import com.google.common.collect.Lists

import ir.zendetro.studio.cinema.model.ApplicationData
import ir.zendetro.studio.cinema.model.Film
import ir.zendetro.studio.cinema.model.StreamLink
import ir.zendetro.studio.cinema.model.SubtitleLang
import ir.zendetro.studio.cinema.model.Taxonomy
import ir.myavanet.android.R

import kotlinx.android.synthetic.main.activity_player.*

import ui.text.font.res.loader.FontLoader

import unnamed.PlayerClickListener

class PlayerActivity: BaseActivity() {

    /**
     * Stays null until onCreate builds it, which is why every other use goes through a safe call.
     */
    var player : SimpleExoPlayer? = null
    var gestureDetector: ScaleGestureDetector? = null
    /**
     * Assigned once in onCreate from the "streamLinks" extra, and read again by playStream
     * whenever an index is chosen.
     */
    lateinit var streamLinks: List<StreamLink>
    /**
     * May be null when the intent carries no "appData" extra, in which case the subtitle controls
     * keep their layout visibility.
     */
    var appData: ApplicationData? = null
    var subtitleAdapter: OptionAdapter?=null
    var qualityAdapter: OptionAdapter?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //---- Make the player UI full screen
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        setContentView(R.layout.activity_player)
        streamLinks = intent.extras?.getSerializable("streamLinks") as List<StreamLink>
        appData = intent.extras?.getSerializable("appData") as ApplicationData?
        gestureDetector = ScaleGestureDetector(this, PinchZoomListener(player_view))
        player=SimpleExoPlayer.Builder(this).build()
        player_view.setPlayer(player)
        //---- Setup Subtitle View
        val subtitleStyle = CaptionStyleCompat(
            Color.argb(255,218,218,218),
            Color.TRANSPARENT,
            Color.TRANSPARENT,
            CaptionStyleCompat.EDGE_TYPE_OUTLINE,
            Color.argb(255,43,43,43),
            FontLoader.loadFont(this,0)
        )
        // The player's built-in subtitle view is hidden and the separate subtitle_view starts
        // hidden too, so no subtitles show until something makes subtitle_view visible.
        player_view.subtitleView?.visibility = View.GONE
        subtitle_view.setStyle(subtitleStyle)
        subtitle_view.visibility = View.GONE

        player?.addListener(PlayerEventListener(this))


        //---- Control Buttons
        forward.setOnClickListener(PlayerClickListener(0,this))
        rewind.setOnClickListener(PlayerClickListener(1,this))
        subtitle_btn.setOnClickListener(PlayerClickListener(2,this))
        quality_btn.setOnClickListener(PlayerClickListener(3,this))
        close_btn.setOnClickListener(PlayerClickListener(4,this))
        //---- Controller Visibility Listener
        player_view.setControllerVisibilityListener (ControllerVisibilityListener(this))
        // Exactly two subtitle options are added, "off" at position 0 and "on" at position 1.
        val subtitleList = ArrayList<Taxonomy>()
        val subOff = SubtitleLang()
        val subOn = SubtitleLang()
        subOff.name = getString(R.string.off)
        subOn.name = getString(R.string.on)
        subtitleList.add(subOff)
        subtitleList.add(subOn)
        // Adds one quality option per stream link, in the same order, so option n stands for
        // streamLinks[n]; three links give three options at positions 0 to 2.
        val qualityList = ArrayList<Film>()
        streamLinks.forEach { streamLink ->
            qualityList.add(Film(streamLink.url,streamLink.quality))
        }
        subtitleAdapter = OptionAdapter(this, subtitleList)
        qualityAdapter = OptionAdapter(this, qualityList)
        subtitles_rv.adapter = subtitleAdapter
        qualities_rv.adapter = qualityAdapter
        // The select listeners are attached after the adapters are set on their lists.
        subtitleAdapter?.selectListener = SubtitleSelectListener(this)
        qualityAdapter?.selectListener = QualitySelectListener(this)
        // Hides the subtitle panel and its button only when appData exists and its
        // showSubtitleLink option is false.
        if(appData!=null){
            if(!appData!!.options.showSubtitleLink){
                subtitle_lyt.visibility = View.GONE
                subtitle_btn_lyt.visibility = View.GONE
            }
        }
        //---- Play with default link:
        playStream(DEFAULT_INDEX)
    }

    /**
     * index must be a valid position in streamLinks. For example, index 1 plays streamLinks[1].url
     * with streamLinks[1].urlSubtitle as its only subtitle track.
     */
    fun playStream(index:Int){
        val uri: Uri = Uri.parse(streamLinks[index].url)
        val subtitleUri: Uri = Uri.parse(streamLinks[index].urlSubtitle)
        // selection flags are passed as -1
        val subtitle: MediaItem.Subtitle = MediaItem.Subtitle(subtitleUri,
            MimeTypes.APPLICATION_SUBRIP,null,-1)
        val mediaItem = MediaItem.Builder()
            .setUri(uri)
            .setSubtitles(Lists.newArrayList(subtitle))
            .build()
        // Replaces the whole playlist with this one item, so whatever was playing before is
        // dropped; prepare then loads it and playback starts as soon as it is ready.
        player?.setMediaItems(listOf(mediaItem))
        player?.prepare()
        player?.setPlayWhenReady(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player's resources once the activity is destroyed.
        player?.release()
    }

    override fun onPause() {
        super.onPause()
        player?.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        // Keeps the screen on while the player is in the foreground, and playback resumes here
        // after onPause or onStop stopped it.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        player?.playWhenReady = true
    }

    override fun onStop() {
        super.onStop()
        player?.playWhenReady = false
    }

    /**
     * The base handler sees the event first, then the scale detector; returning true marks every
     * touch as consumed.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        super.onTouchEvent(event)
        gestureDetector?.onTouchEvent(event)
        return true
    }

    companion object{

        /**
         * Shows the base controller panel and hides the extra options panel, so the two are never
         * visible together.
         */
        fun showBaseController(activity: PlayerActivity){
            activity.extra_options_lyt.visibility = View.GONE
            activity.base_controller_lyt.visibility = View.VISIBLE
        }

        fun showExtraOptions(activity: PlayerActivity){
            activity.base_controller_lyt.visibility = View.GONE
            activity.extra_options_lyt.visibility = View.VISIBLE
        }

        /**
         * Index of the first stream link, which is played when the activity opens.
         */
        const val DEFAULT_INDEX = 0

    }
}
