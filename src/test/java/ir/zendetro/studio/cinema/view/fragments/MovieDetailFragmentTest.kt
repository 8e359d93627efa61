package ir.zendetro.studio.cinema.view.fragments

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cinema.shared.core.constants.PrefKey
import ir.myavanet.android.R
import ir.zendetro.studio.cinema.*
import ir.zendetro.studio.cinema.model.*
import ir.zendetro.studio.cinema.network.Api
import ir.zendetro.studio.cinema.network.NetworkResponse.Success
import ir.zendetro.studio.cinema.network.networkModels.LoginBody
import ir.zendetro.studio.cinema.view.activities.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MovieDetailFragmentTest {
    @get:Rule val server = ServerRule()
    private val pages = ExternalPages(aboutUs = "About")
    private lateinit var a: MainActivity

    private fun open(key: String, value: java.io.Serializable, options: AppOptions = AppOptions()) {
        a = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra(key, value).putExtra("appData", ApplicationData(options, pages = pages))).setup().get()
        waitUntil { a.findViewById<View>(R.id.content_lyt)?.visibility == View.VISIBLE }
    }
    private fun text(id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun row(rv: Int, i: Int, id: Int = 0): TextView { waitUntil { a.findViewById<RecyclerView>(rv).childCount > i }
        return a.findViewById<RecyclerView>(rv).getChildAt(i).run { if (id == 0) this else findViewById(id) } as TextView }
    private fun rows(rv: Int) = a.findViewById<RecyclerView>(rv).childCount
    private fun click(id: Int) = a.findViewById<View>(id).performClick()
    private fun started() = shadowOf(a).nextStartedActivity
    private fun post(id: Int) = runBlocking { (Api.call { post(id) } as Success).body }

    @Test
    fun showsGivenPostAndItsButtons() {
        open("movie", post(1), AppOptions(showDownloadLink = false))
        assertEquals(listOf("Khaneh", "The House", "A family must decide\nwhether to sell the house.", "8.1", "1200", "4.5", "How do you rate Khaneh?"),
            listOf(R.id.movie_persian_title, R.id.movie_latin_title, R.id.movie_story_tv, R.id.imdb_score_tv, R.id.view_count_tv, R.id.rate_average_tv, R.id.rate_hint_tv).map(::text))
        assertEquals(listOf("Nima Rahimi", "Leila Amini", "Omid Nasseri"), (0..2).map { row(R.id.actors_rv, it).text.toString() })
        assertEquals(3, rows(R.id.actors_rv))
        assertEquals(View.GONE, a.findViewById<View>(R.id.download_lyt).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.seasons_rv).visibility)
        click(R.id.play_btn)
        started().run { assertEquals(PlayerActivity::class.java.name, component!!.className); assertEquals(post(1).onlineStreamLinks, getSerializableExtra("streamLinks")) }
        click(R.id.toolbar_menu_btn)
        started().run { assertEquals(SettingsActivity::class.java.name, component!!.className); assertEquals(pages, getSerializableExtra("data")) }
        click(R.id.info_btn)
        assertEquals("Drama", ShadowToast.getTextOfLatestToast())
        click(R.id.favorite_btn)
        assertEquals(AuthActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun loadsPostByIdWithSeasonsAndShowsRefusal() {
        open("movieId", "2")
        assertEquals("Shab", text(R.id.movie_persian_title))
        row(R.id.seasons_rv, 0).performClick()
        assertEquals("Episode 2", row(R.id.download_rv, 1).text)
        row(R.id.download_rv, 1).performClick()
        started().run { assertEquals(Intent.ACTION_VIEW, action); assertEquals("https://cdn.example/2/1-2.mp4", dataString) }
        a = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("movieId", "99")).setup().get()
        waitUntil { ShadowToast.getTextOfLatestToast() == "unknown post" }
    }

    @Test
    fun favouriteAndRatingReachTheServer() {
        val token = runBlocking { (Api.call { login(LoginBody("sara", "secret1", null)) } as Success).body.token }
        App.getPreferences().edit().putString(PrefKey.AUTH_TOKEN.toString(), token).putBoolean(PrefKey.IS_LOGIN.toString(), true).commit()
        open("movie", post(1))
        val fav = a.findViewById<View>(R.id.favorite_btn)
        waitUntil { fav.visibility == View.VISIBLE }
        fav.performClick()
        waitUntil { fav.isSelected }
        val bar = a.findViewById<View>(R.id.rate_bar)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, bar.width * 0.75f, bar.height / 2f, 0))
        waitUntil { text(R.id.rate_average_tv) == "4.3" }
        open("movie", post(1), AppOptions(rateView = 1))
        assertEquals(View.GONE, a.findViewById<View>(R.id.rate_bar).visibility)
        click(R.id.like_btn)
        waitUntil { URL("http://localhost:8089/posts/1").readText().contains("\"likes\":1") }
    }

    @Test
    fun relatedPostsAndComments() {
        open("movie", post(1))
        assertEquals("Ali", row(R.id.comments_rv, 0, R.id.comment_user_name_tv).text)
        row(R.id.comments_rv, 0, R.id.cm_like).run { performClick(); waitUntil { text == "Like 4" } }
        click(R.id.insert_cm_btn)
        val f = a.supportFragmentManager.findFragmentById(R.id.fragment_container) as MovieDetailFragment
        fun send(content: String, name: String = "") = f.bottomSheetDialog!!.run {
            findViewById<TextView>(R.id.name_et)!!.text = name
            findViewById<TextView>(R.id.comment_content_et)!!.text = content
            findViewById<View>(R.id.add_cm_btn)!!.performClick()
            this
        }
        send("", "Nima")
        waitUntil { ShadowToast.getTextOfLatestToast() == "the comment is empty" }
        send("Lovely", "Nima")
        waitUntil { f.bottomSheetDialog == null }
        assertEquals("Nima: Lovely", row(R.id.comments_rv, 0, R.id.comment_user_name_tv).text.toString() + ": " + row(R.id.comments_rv, 0, R.id.reply_content).text)
        row(R.id.comments_rv, 0, R.id.cm_reply).performClick()
        send("Me too")
        waitUntil { f.bottomSheetDialog == null }
        assertEquals("4", f.movieViewModel.comments.value!!.data!![0].parent)
        assertEquals(3, rows(R.id.comments_rv))
        click(R.id.all_comments_btn)
        waitUntil { rows(R.id.comments_rv) == 5 }
        row(R.id.related_movies_rv, 0).run { assertEquals("Shab", text); assertEquals(1, rows(R.id.related_movies_rv)); performClick() }
        waitUntil { text(R.id.movie_persian_title) == "Shab" }
    }
}
