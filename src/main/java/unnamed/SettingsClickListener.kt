/*
 * Shows one external page, picked by code 0 to 4, as HTML in an OK-only dialog titled with the
 * clicked view's text; any other code closes the settings screen.
 */
package unnamed

import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ir.zendetro.studio.cinema.view.activities.SettingsActivity

class SettingsClickListener(private val code: Int, private val activity: SettingsActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val pages = SettingsActivity.getExternalPages(activity)
        val text = when (code) {
            0 -> pages.aboutUs
            1 -> pages.contactUs
            2 -> pages.faq
            3 -> pages.privacy
            4 -> pages.terms
            else -> return activity.finish()
        }
        // The clicked view must be a TextView, which includes a Button, or the cast throws.
        AlertDialog.Builder(activity).setTitle((v as TextView).text)
            .setMessage(Html.fromHtml(text)).setPositiveButton(android.R.string.ok, null).show()
    }
}
