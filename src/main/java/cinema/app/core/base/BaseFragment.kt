/*
 * Gives fragments toasts whose length follows the message type and a way to replace the shown
 * fragment through the parent fragment manager.
 */
package cinema.app.core.base

import android.widget.Toast
import androidx.fragment.app.Fragment
import cinema.app.core.constants.MessageType
import ir.myavanet.android.R

open class BaseFragment : Fragment() {

    /**
     * Lets Java callers omit type, defaulting to INFO and a short toast.
     */
    @JvmOverloads
    fun showMessage(message: String?, type: MessageType = MessageType.INFO) = Toast.makeText(
        requireContext(), message, if (type == MessageType.ERROR) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    ).show()

    /** Replaces the fragment in MainActivity's container and adds it to the back stack. */
    fun openFragment(fragment: Fragment) = parentFragmentManager.beginTransaction()
        .replace(R.id.fragment_container, fragment).addToBackStack(null).commit()
}
