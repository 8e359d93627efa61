/*
 * Robolectric test of the settings screen. It checks that only pages with text get a visible
 * button, that a button opens its page text in a dialog, and that back closes the screen.
 */
package ir.zendetro.studio.cinema.view.activities

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import ir.myavanet.android.R
import ir.zendetro.studio.cinema.model.ExternalPages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Test
    fun showsButtonsOfNonEmptyPagesAndTheirText() {
        // Only aboutUs and faq are set, so only their two buttons should show; filter keeps the
        // layout order.
        val intent = Intent().putExtra("data", ExternalPages(aboutUs = "We show films", faq = "Q and A"))
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        val shown = listOf(R.id.btn_about_us, R.id.btn_contact_us, R.id.btn_usual_questions, R.id.btn_privacy, R.id.btn_terms)
            .filter { activity.findViewById<View>(it).visibility == View.VISIBLE }
        assertEquals(listOf(R.id.btn_about_us, R.id.btn_usual_questions), shown)

        activity.findViewById<Button>(R.id.btn_about_us).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The message is a Spanned from Html.fromHtml, so toString is needed before comparing.
        assertEquals("We show films", dialog.findViewById<TextView>(android.R.id.message).text.toString())

        activity.findViewById<View>(R.id.back_btn).performClick()
        assertTrue(activity.isFinishing)
    }
}
