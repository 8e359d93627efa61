/*
 * Drives AuthActivity's one form through fragment-result messages. Mode and forgot messages
 * reshape the form and record whether a reset is pending; the action message reads the fields and
 * sends the matching AuthViewModel request, saving the returned token after a login or register.
 */
package ir.zendetro.studio.cinema.view.fragments

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.cinema.shared.core.base.BaseActivity.Companion.ARG
import cinema.app.core.base.BaseFragment
import ir.myavanet.android.R
import ir.zendetro.studio.cinema.model.ApplicationData
import ir.zendetro.studio.cinema.network.networkModels.*
import ir.zendetro.studio.cinema.view.activities.AuthActivity
import kotlinx.android.synthetic.main.activity_auth.*

class LoginRegisterContainer : BaseFragment() {
    // Set by form and read on submit to decide whether to reset the password.
    private var forgot = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val a = requireActivity() as AuthActivity
        // The activity must carry appData; without it this cast fails.
        val data = a.intent.extras?.get("appData") as ApplicationData
        val login = { r: TokenResponse -> AuthActivity.saveTokenAndLogin(a, r.token) }
        fun form(forgot: Boolean, register: Boolean, label: Int) {
            this.forgot = forgot
            a.pass_input_lyt.visibility = if (forgot) View.GONE else View.VISIBLE
            a.register_lyt.visibility = if (register) View.VISIBLE else View.GONE
            a.done_btn_txt.setText(label)
        }
        // Listeners follow this fragment's lifecycle and read the string sent under ARG.
        fun listen(key: String, act: (String?) -> Unit) =
            parentFragmentManager.setFragmentResultListener(key, this) { _, b -> act(b.getString(ARG)) }

        listen("LoginRegisterContainerMode") {
            // Any other value, null included, shows the login form.
            val register = it == AuthActivity.AuthMode.REGISTER.name
            form(false, register, if (register) R.string.register else R.string.login)
        }
        listen("LoginRegisterContainerForgotState") { form(true, false, R.string.reset_password) }
        listen("LoginRegisterContainerAction") {
            val user = a.username_et.text.toString()
            val pass = a.password_et.text.toString()
            // Order matters: a pending reset wins, then phone-only login when signWithoutPass is
            // on, even in register mode.
            when {
                forgot -> a.viewModel.forgotPassword(ForgotPasswordBody(user)) { r -> showMessage(r.message) }
                data.options.signWithoutPass -> a.viewModel.login(LoginBody(null, null, a.login_phone_et.text.toString()), login)
                it == AuthActivity.AuthMode.REGISTER.name ->
                    a.viewModel.register(RegisterBody(user, pass, a.email_et.text.toString(), a.phone_et.text.toString()), login)
                else -> a.viewModel.login(LoginBody(user, pass, null), login)
            }
        }
        listen("TermsDialog") { AlertDialog.Builder(a).setMessage(data.pages.terms).show() }
    }
}
