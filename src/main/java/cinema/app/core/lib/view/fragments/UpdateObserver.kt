/*
 * Handles the result of saving one profile field: stops that field's spinner, then shows the error
 * or stores the new profile and updates the field's text.
 */
package cinema.app.core.lib.view.fragments

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import cinema.app.core.constants.MessageType
import ir.myavanet.android.R.id.*
import ir.zendetro.studio.cinema.model.ProfileData
import ir.zendetro.studio.cinema.network.NetworkResponse
import ir.zendetro.studio.cinema.view.fragments.UserAccountFragment

class UpdateObserver<T>(val f: UserAccountFragment, val field: UserAccountFragment.EditField) : Observer<T> {
    override fun onChanged(t: T) {
        f.setSaveLoading(field, false)
        if (t is NetworkResponse.Error) return f.showMessage(t.error?.message, MessageType.ERROR)
        val p = (t as NetworkResponse.Success<*>).body as ProfileData
        f.viewModel.applicationLiveData.value?.profileData = p
        // The ordinal indexes the id and value arrays, so EditField order must be name, last name,
        // email; e.g. ordinal 2 sets email_tv to p.email.
        val i = field.ordinal
        f.rootView.findViewById<TextView>(intArrayOf(name_tv, last_name_tv, email_tv)[i]).text = listOf(p.firstName, p.lastName, p.email)[i]
        f.rootView.findViewById<View>(intArrayOf(name_lyt_toggle, last_name_toggle_lyt, email_lyt_toggle)[i]).performClick()
    }
}
