/*
 * Robolectric tests of the user account screen in MainActivity. Each launch signs in through the
 * API, stores the token, fetches the profile, lets the test alter it, and opens the activity with
 * that profile and the given options; subscription is on by default. The tests check what the
 * options hide, the membership list, name and e-mail edits and the password change, confirming
 * results against StubServer.
 */
package ir.zendetro.studio.cinema.view.fragments

import android.content.Intent
import android.view.View
import android.view.View.*
import android.widget.*
import app.cinema.shared.core.constants.PrefKey.AUTH_TOKEN
import ir.myavanet.android.R.id.*
import ir.zendetro.studio.cinema.*
import ir.zendetro.studio.cinema.model.*
import ir.zendetro.studio.cinema.network.*
import ir.zendetro.studio.cinema.network.networkModels.LoginBody
import ir.zendetro.studio.cinema.view.activities.MainActivity
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class UserAccountFragmentTest {
    @get:Rule val server = ServerRule()
    lateinit var a: MainActivity

    // Runs an API call to completion and returns its body, or null when the server refused it.
    fun <T> call(c: suspend ApiService.() -> retrofit2.Response<T>) = (runBlocking { Api.call(c) } as? NetworkResponse.Success)?.body
    fun launch(o: AppOptions = AppOptions(subscription = true), p: ProfileData.() -> ProfileData = { this }) {
        App.getPreferences().edit().putString(AUTH_TOKEN.name, call { login(LoginBody("sara", "secret1", null)) }!!.token).commit()
        a = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("appData", ApplicationData(o, call { profile() }!!.p()))).setup().get()
    }
    fun v(id: Int): View = a.findViewById(id)
    fun t(id: Int) = v(id) as TextView
    fun vis(vararg ids: Int) = ids.map { v(it).visibility }
    // Runs the main-looper tasks that fall due within the next second.
    fun idle() = ShadowLooper.idleMainLooper(1, SECONDS)
    fun tap(id: Int) = v(id).performClick().also { idle() }
    fun toast(s: String) = waitUntil { ShadowToast.getTextOfLatestToast() == s }

    @Test
    fun showsProfileByOptions() {
        launch { copy(avatar = "data:image/png;base64,AA") }
        assertEquals("Sara Karimi sara@cinema.example", "${t(profile_name_tv).text} ${t(email_tv).text}")
        waitUntil { (v(profile_img) as ImageView).drawable != null }
        assertTrue(v(view_subscription_btn).isShown)
        tap(view_subscription_btn)
        // The membership screen is a bare TextView of membership titles, one per line.
        assertEquals("Gold", (a.supportFragmentManager.fragments.last().view as TextView).text)
        launch(AppOptions(signWithoutPass = true))
        assertFalse(v(change_pass_lyt).isShown || v(view_subscription_btn).isShown)
        launch { copy(memberships = listOf()) }
        assertFalse(v(view_subscription_btn).isShown)
        tap(back_btn)
        assertTrue(a.isFinishing)
    }

    @Test
    fun editsProfileAndPassword() {
        launch()
        tap(name_lyt_toggle)
        assertTrue(v(name_lyt).isShown && v(name_et).hasFocus())
        t(name_et).text = "Sahar"
        v(save_name_btn).performClick()
        // While saving, the progress bar shows and the save button is INVISIBLE, so it keeps its
        // space.
        assertEquals(listOf(VISIBLE, INVISIBLE), vis(name_pb, save_name_btn))
        waitUntil { t(name_tv).text == "Sahar" }
        idle()
        assertEquals(listOf(GONE, VISIBLE, GONE), vis(name_pb, save_name_btn, name_lyt))
        // Confirms the new name reached the server, not only the view.
        assertEquals("Sahar", call { profile() }!!.firstName)
        tap(email_lyt_toggle)
        t(email_et).text = "sara"
        v(save_email_btn).performClick()
        // The server refuses an e-mail without @, and its text is toasted.
        toast("invalid e-mail: sara")

        tap(change_pass_btn)
        t(new_pass_et).text = "secret2"
        // A wrong current password gets 403 and its message, and the right one changes the
        // password.
        for ((p, answer) in listOf("bad" to "wrong password", "secret1" to "password changed")) {
            t(current_pass_et).text = p
            v(send_pass_btn).performClick()
            toast(answer)
        }
        // Signing in with the new password shows the change was stored.
        assertNotNull(call { login(LoginBody("sara", "secret2", null)) })
    }
}
