/*
 * Lets activities hand an optional string to whichever fragment registered a result listener under
 * a given key, stored under ARG.
 */
package app.cinema.shared.core.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    /** Hands arg to the fragment listening under key, through the fragment-result API. */
    fun openFragmentIfExists(key: String, arg: String? = null) =
        supportFragmentManager.setFragmentResult(key, Bundle().apply { putString(ARG, arg) })

    companion object {
        const val ARG = "arg"
    }
}
