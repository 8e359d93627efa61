/*
 * Robolectric tests of the sign-in screen against StubServer: password and phone login, push-token
 * upload, registration, password reset and the terms dialog. Each launch builds a new AuthActivity
 * with the given options. Server data lasts only within one test, because ServerRule restarts the
 * server.
 */
package ir.zendetro.studio.cinema.view.activities

import android.content.Intent
import android.widget.TextView
import app.cinema.shared.core.constants.PrefKey
import app.cinema.shared.core.ui.auth.TokenSuccessListener
import ir.myavanet.android.R
import ir.zendetro.studio.cinema.*
import ir.zendetro.studio.cinema.model.*
import kotlinx.android.synthetic.main.activity_auth.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {
    @get:Rule val rule = ServerRule()

    // The terms text is set here so the last step can check the terms dialog against it.
    private fun launch(o: AppOptions = AppOptions()) = Robolectric.buildActivity(AuthActivity::class.java,
        Intent().putExtra("appData", ApplicationData(o, pages = ExternalPages(terms = "Be kind")))).setup().get()

    private fun AuthActivity.done(vararg f: Pair<TextView, String>) {
        f.forEach { it.first.setText(it.second) }
        done_btn.performClick()
    }

    private fun toast(t: String) = waitUntil { ShadowToast.getTextOfLatestToast() == t }

    @Test
    fun loginByPasswordOrPhoneAndPushToken() = launch().run {
        // A wrong password makes the server answer 401 with the text that is then toasted, and the
        // button's progress shows while the request is pending.
        done(username_et to "sara", password_et to "bad")
        assertTrue(btn_progress.isShown)
        toast("wrong username or password")
        assertFalse(isFinishing || btn_progress.isShown)
        done(password_et to "secret1")
        toast("Welcome, Sara")
        // A successful login finishes the activity and stores both the login flag and the token.
        assertTrue(isFinishing && App.getPreferences().getBoolean(PrefKey.IS_LOGIN.name, false))
        assertNotNull(App.getPreferences().getString(PrefKey.AUTH_TOKEN.name, null))
        // The push token is sent asynchronously, so the test polls the server's per-username map
        // for it.
        TokenSuccessListener(this).onSuccess("p1")
        waitUntil { rule.server.pushTokenOf("sara") == "p1" }

        launch(AppOptions(signWithoutPass = true)).run {
            // 8 is View.GONE and 0 is View.VISIBLE, so with signWithoutPass only the phone field
            // shows.
            assertEquals(listOf(8, 8, 8, 0), listOf(pass_input_lyt, email_input_lyt, switch_state_lyt, login_phone_input_lyt).map { it.visibility })
            assertEquals(getString(R.string.login_or_register), done_btn_txt.text)
            done(login_phone_et to "09120000001")
            // An unknown phone still signs in, because the server adds a user for it.
            waitUntil { isFinishing }
        }
    }

    @Test
    fun registerForgotAndTerms() {
        launch(AppOptions(smsOpt = true)).run {
            assertEquals(getString(R.string.username_or_email_or_phone), username_et.hint)
            switch_state_btn.performClick()
            assertTrue(email_et.isShown && phone_et.isShown)
            // The server sets a new user's firstName to the username, so the greeting repeats it
            // as typed.
            done(username_et to "nima", password_et to "pw", email_et to "n@c.ir", phone_et to "0912")
            toast("Welcome, nima")
        }
        launch().run {
            // The account registered above can log in, because the same server instance is still
            // running.
            done(username_et to "nima", password_et to "pw")
            waitUntil { isFinishing }
        }
        launch().run {
            forgot_pass_btn.performClick()
            assertFalse(password_et.isShown)
            done(username_et to "sara")
            toast("Password reset instructions were sent to sara")
            terms_btn.performClick()
            assertEquals("Be kind", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        }
    }
}
