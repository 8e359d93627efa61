/*
 * Robolectric tests of the movie detail screen inside MainActivity, run against StubServer. Each
 * test opens the activity with either a whole post or a post id, then uses small helpers to find
 * views, wait for rows or text, and catch started activities. The tests cover field display, play,
 * menu and favourite navigation, seasons and episode links, a refused id, favourites and ratings
 * reaching the server, and comments with replies and related posts.
 */
package ir.zendetro.studio.cinema.view.fragments

import android.content.Intent
import android.view.*
import android.widget.TextView
import app.cinema.shared.core.constants.PrefKey.*
import ir.myavanet.android.R.id.*
import ir.zendetro.studio.cinema.*
import ir.zendetro.studio.cinema.model.*
import ir.zendetro.studio.cinema.network.Api
import ir.zendetro.studio.cinema.network.NetworkResponse.Success
import ir.zendetro.studio.cinema.network.networkModels.LoginBody
import ir.zendetro.studio.cinema.view.activities.*
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MovieDetailFragmentTest {
    @get:Rule val server = ServerRule()
    lateinit var a: MainActivity
    val pages = ExternalPages("About")

    /**
     * Passes a post under movie or an id under movieId; pages always go into appData so the menu
     * intent can be checked.
     */
    fun open(key: String, value: java.io.Serializable, options: AppOptions = AppOptions()) {
        a = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra(key, value).putExtra("appData", ApplicationData(options, pages = pages))).setup().get()
    }
    fun v(id: Int): View = a.findViewById(id)
    fun View.text() = (this as TextView).text.toString()
    fun rows(list: Int) = (v(list) as ViewGroup).childCount
    /**
     * Waits until the list has row i, then returns the view with the given id inside it;
     * View.findViewById returns null for NO_ID, so the row itself is returned then.
     */
    fun row(list: Int, i: Int = 0, id: Int = View.NO_ID): View = (v(list) as ViewGroup).run { waitUntil { childCount > i }; getChildAt(i) }.run { findViewById(id) ?: this }
    /**
     * Returns the next activity the click started, or null if none was started.
     */
    fun click(id: Int) = v(id).performClick().let { shadowOf(a).nextStartedActivity }
    fun waitText(id: Int, text: String) = waitUntil { a.findViewById<TextView>(id)?.text() == text }
    /**
     * Fetches a post directly from the server; a refusal makes the cast to Success throw.
     */
    fun post(id: Int) = runBlocking { (Api.call { post(id) } as Success).body }

    @Test
    fun showsGivenPostAndOpensScreens() {
        open("movie", post(1), AppOptions(showDownloadLink = false))
        // The last two fields are the actor row count and download_lyt's visibility, which is
        // expected to be 8 (GONE) with showDownloadLink off.
        assertEquals("Khaneh|The House|A family must decide\nwhether to sell the house.|8.1|1200|4.5|Nima Rahimi|Leila Amini|Omid Nasseri|3|8",
            (listOf(movie_persian_title, movie_latin_title, movie_story_tv, imdb_score_tv, view_count_tv, rate_average_tv).map { v(it).text() } +
                (0..2).map { row(actors_rv, it).text() } + rows(actors_rv) + v(download_lyt).visibility).joinToString("|"))
        assertEquals(PlayerActivity::class.java.name + post(1).onlineStreamLinks, click(play_btn).run { component!!.className + getSerializableExtra("streamLinks") })
        assertEquals(SettingsActivity::class.java.name + pages, click(toolbar_menu_btn).run { component!!.className + getSerializableExtra("data") })
        // Tapping favourite while signed out opens the sign-in screen instead.
        assertEquals(AuthActivity::class.java.name, click(favorite_btn).component!!.className)
    }

    @Test
    fun loadsPostByIdWithSeasonsAndShowsRefusal() {
        open("movieId", "2")
        waitText(movie_persian_title, "Shab")
        row(seasons_rv).performClick()
        assertEquals("Episode 2", row(download_rv, 1).text())
        row(download_rv, 1).performClick()
        // An episode row opens its file through an ACTION_VIEW intent.
        assertEquals("https://cdn.example/2/1-2.mp4", shadowOf(a).nextStartedActivity.run { assertEquals(Intent.ACTION_VIEW, action); dataString })
        open("movieId", "99")
        // The server refuses id 99 with 404, and its text is toasted.
        waitUntil { getTextOfLatestToast() == "unknown post" }
    }

    @Test
    fun favouriteAndRatingReachServer() {
        val token = runBlocking { (Api.call { login(LoginBody("sara", "secret1", null)) } as Success).body.token }
        // commit writes synchronously, so the fragment sees the signed-in state when it launches.
        App.getPreferences().edit().putString("$AUTH_TOKEN", token).putBoolean("$IS_LOGIN", true).commit()
        open("movie", post(1))
        waitUntil { v(favorite_btn).isShown }
        click(favorite_btn)
        waitUntil { v(favorite_btn).isSelected }
        val bar = v(rate_bar)
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP, so this taps the bar at three quarters of
        // its width; the server folds that rating into a one-decimal average.
        for (action in 0..1) bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.width * .75f, 1f, 0))
        waitText(rate_average_tv, "4.3")
        open("movie", post(1), AppOptions(rateView = 1))
        click(like_btn)
        // Reads the post back over HTTP to confirm the like was counted on the server.
        waitUntil { URL("http://localhost:8089/posts/1").readText().contains("\"likes\":1") }
    }

    @Test
    fun listsRelatedPostsAndComments() {
        open("movie", post(1))
        val f = a.supportFragmentManager.findFragmentById(fragment_container) as MovieDetailFragment
        // Fills in the open comment sheet and taps send.
        fun send(content: String) = f.bottomSheetDialog!!.run {
            findViewById<TextView>(name_et)!!.text = "Nima"
            findViewById<TextView>(comment_content_et)!!.text = content
            findViewById<View>(add_cm_btn)!!.performClick()
        }
        row(comments_rv, 0, cm_like).performClick()
        waitUntil { row(comments_rv, 0, cm_like).text() == "Like 4" }
        click(insert_cm_btn)
        send("")
        // This is the server's refusal text for blank content, and the sheet stays open for the
        // next send.
        waitUntil { getTextOfLatestToast() == "the comment is empty" }
        send("Lovely")
        waitUntil { f.bottomSheetDialog == null }
        assertEquals("Nima: Lovely", row(comments_rv, 0, comment_user_name_tv).text() + ": " + row(comments_rv, 0, reply_content).text())
        row(comments_rv, 0, cm_reply).performClick()
        send("Me too")
        waitUntil { row(comments_rv, 0, reply_content).text() == "Me too" }
        // The first comment in the view model has parent 4, and only three rows show until all
        // comments are requested.
        assertEquals("4|3", f.movieViewModel.comments.value!!.data!![0].parent + "|" + rows(comments_rv))
        click(all_comments_btn)
        waitUntil { rows(comments_rv) == 5 }
        assertEquals("Shab", row(related_movies_rv).text())
        row(related_movies_rv).performClick()
        waitText(movie_persian_title, "Shab")
    }
}
