/*
 * Two account screens. The password screen sends both typed passwords to the server on every tap
 * and shows the reply as a message, plain on success and as an error otherwise. The membership
 * screen is a bare TextView that lists membership titles, one per line, taken from the
 * activity-scoped AccountViewModel.
 */
package ir.zendetro.studio.cinema.view.fragments

import android.os.Bundle
import android.view.*
import android.widget.TextView
import androidx.lifecycle.*
import cinema.app.core.base.BaseFragment
import cinema.app.core.constants.MessageType
import cinema.app.core.lib.viewmodel.account.AccountViewModel
import ir.myavanet.android.R
import ir.zendetro.studio.cinema.network.*
import ir.zendetro.studio.cinema.network.networkModels.ChangePasswordBody
import kotlinx.android.synthetic.main.fragment_password_change.*

class PasswordChangeFragment : BaseFragment() {
    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View = i.inflate(R.layout.fragment_password_change, c, false)

    override fun onViewCreated(v: View, s: Bundle?) = send_pass_btn.setOnClickListener {
        val body = ChangePasswordBody("${current_pass_et.text}", "${new_pass_et.text}")
        // liveData starts the suspend call once it has an active observer, and observing with
        // viewLifecycleOwner stops delivery after the view is destroyed; each tap builds a fresh
        // LiveData.
        liveData { emit(Api.call { changePassword(body) }) }.observe(viewLifecycleOwner) {
            if (it is NetworkResponse.Success) showMessage(it.body.message)
            else showMessage((it as NetworkResponse.Error).error?.message, MessageType.ERROR)
        }
    }
}

class UserPrimiumFragment : BaseFragment() {
    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?) = TextView(context).apply {
        // The value is read once, when the view is created, so later profile changes are not
        // shown; missing data leaves the text empty.
        text = ViewModelProvider(requireActivity())[AccountViewModel::class.java].applicationLiveData.value
            ?.profileData?.memberships?.joinToString("\n") { it.title }
    }
}
