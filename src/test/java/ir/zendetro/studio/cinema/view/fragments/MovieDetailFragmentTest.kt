package ir.zendetro.studio.cinema.view.fragments

import android.content.Intent
import android.view.*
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
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.Serializable
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MovieDetailFragmentTest {
    @get:Rule val server = ServerRule()
    lateinit var a: MainActivity
    val pages = ExternalPages(aboutUs = "About")

    fun open(key: String, value: Serializable, options: AppOptions = AppOptions()) {
        a = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra(key, value).putExtra("appData", ApplicationData(options, pages = pages))).setup().get()
    }
    fun <T : View> v(id: Int): T = a.findViewById(id)
    fun text(id: Int) = v<TextView>(id).text.toString()
    fun row(rv: Int, i: Int = 0): View = v<RecyclerView>(rv).run { waitUntil { childCount > i }; getChildAt(i) }
    fun text(rv: Int, i: Int, id: Int) = row(rv, i).findViewById<TextView>(id).text.toString()
    fun started(c: Class<*>) = shadowOf(a).nextStartedActivity.also { assertEquals(c.name, it.component?.className) }
    fun toast(t: String) = waitUntil { ShadowToast.getTextOfLatestToast() == t }
    fun post(id: Int) = runBlocking { (Api.call { post(id) } as Success).body }

    @Test
    fun showsGivenPostAndOpensScreens() {
        open("movie", post(1), AppOptions(showDownloadLink = false))
        assertEquals("Khaneh|The House|A family must decide\nwhether to sell the house.|8.1|1200|4.5", listOf(R.id.movie_persian_title,
            R.id.movie_latin_title, R.id.movie_story_tv, R.id.imdb_score_tv, R.id.view_count_tv, R.id.rate_average_tv).joinToString("|") { text(it) })
        assertEquals(listOf("Nima Rahimi", "Leila Amini", "Omid Nasseri"), (0..2).map { (row(R.id.actors_rv, it) as TextView).text })
        assertEquals(3, v<RecyclerView>(R.id.actors_rv).adapter!!.itemCount)
        assertEquals(View.GONE, v<View>(R.id.download_lyt).visibility)
        v<View>(R.id.play_btn).performClick()
        assertEquals(post(1).onlineStreamLinks, started(PlayerActivity::class.java).getSerializableExtra("streamLinks"))
        v<View>(R.id.toolbar_menu_btn).performClick()
        assertEquals(pages, started(SettingsActivity::class.java).getSerializableExtra("data"))
        v<View>(R.id.favorite_btn).performClick()
        started(AuthActivity::class.java)
        v<View>(R.id.info_btn).performClick()
        toast("Drama")
    }

    @Test
    fun loadsPostByIdWithSeasonsAndShowsRefusal() {
        open("movieId", "2")
        waitUntil { text(R.id.movie_persian_title) == "Shab" }
        row(R.id.seasons_rv).performClick()
        row(R.id.download_rv, 1).run { assertEquals("Episode 2", (this as TextView).text); performClick() }
        assertEquals("https://cdn.example/2/1-2.mp4", shadowOf(a).nextStartedActivity.run { assertEquals(Intent.ACTION_VIEW, action); dataString })
        open("movieId", "99")
        toast("unknown post")
    }

    @Test
    fun favouriteAndRatingReachServer() {
        val token = runBlocking { (Api.call { login(LoginBody("sara", "secret1", null)) } as Success).body.token }
        App.getPreferences().edit().putString(PrefKey.AUTH_TOKEN.toString(), token).putBoolean(PrefKey.IS_LOGIN.toString(), true).commit()
        open("movie", post(1))
        val fav = v<View>(R.id.favorite_btn)
        waitUntil { fav.isShown }
        fav.performClick()
        waitUntil { fav.isSelected }
        val bar = v<View>(R.id.rate_bar)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.width * .75f, 1f, 0))
        waitUntil { text(R.id.rate_average_tv) == "4.3" }
        open("movie", post(1), AppOptions(rateView = 1))
        v<View>(R.id.like_btn).performClick()
        waitUntil { URL("http://localhost:8089/posts/1").readText().contains("\"likes\":1") }
    }

    @Test
    fun listsRelatedPostsAndComments() {
        open("movie", post(1))
        val f = a.supportFragmentManager.findFragmentById(R.id.fragment_container) as MovieDetailFragment
        fun send(content: String) {
            f.bottomSheetDialog!!.findViewById<TextView>(R.id.name_et)!!.text = "Nima"
            f.bottomSheetDialog!!.findViewById<TextView>(R.id.comment_content_et)!!.text = content
            f.bottomSheetDialog!!.findViewById<View>(R.id.add_cm_btn)!!.performClick()
        }
        row(R.id.comments_rv).findViewById<View>(R.id.cm_like).performClick()
        waitUntil { text(R.id.comments_rv, 0, R.id.cm_like) == "Like 4" }
        v<View>(R.id.insert_cm_btn).performClick()
        send("")
        toast("the comment is empty")
        send("Lovely")
        waitUntil { f.bottomSheetDialog == null }
        assertEquals("Nima Lovely", text(R.id.comments_rv, 0, R.id.comment_user_name_tv) + " " + text(R.id.comments_rv, 0, R.id.reply_content))
        row(R.id.comments_rv).findViewById<View>(R.id.cm_reply).performClick()
        send("Me too")
        waitUntil { text(R.id.comments_rv, 0, R.id.reply_content) == "Me too" }
        assertEquals("4", f.movieViewModel.comments.value!!.data!![0].parent)
        assertEquals(3, v<RecyclerView>(R.id.comments_rv).childCount)
        v<View>(R.id.all_comments_btn).performClick()
        waitUntil { v<RecyclerView>(R.id.comments_rv).childCount == 5 }
        row(R.id.related_movies_rv).run { assertEquals("Shab", (this as TextView).text); performClick() }
        waitUntil { text(R.id.movie_persian_title) == "Shab" }
    }
}
