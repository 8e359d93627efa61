/*
 * Ties AuthViewModel state to an AuthActivity: loading toggles its spinner, errors show long
 * toasts, a profile success greets the user and closes the screen, and a push token is sent on.
 */
package app.cinema.shared.core.ui.auth

import android.widget.Toast.*
import androidx.lifecycle.Observer
import com.google.android.gms.tasks.OnSuccessListener
import ir.myavanet.android.R
import ir.zendetro.studio.cinema.model.ProfileData
import ir.zendetro.studio.cinema.network.NetworkResponse
import ir.zendetro.studio.cinema.view.activities.AuthActivity

fun LoadingObserver(a: AuthActivity) = Observer<Boolean> { if (it) a.showLoading() else AuthActivity.hideLoading(a) }

fun ErrorObserver(a: AuthActivity) = Observer<String?> { makeText(a, it, LENGTH_LONG).show() }

fun LiveDataObserver(a: AuthActivity) = Observer<NetworkResponse<ProfileData>> {
    // Any other response is cast to Error and its message is routed through mError.
    if (it is NetworkResponse.Success) {
        makeText(a, a.getString(R.string.welcome, it.body.firstName), LENGTH_SHORT).show()
        a.finish()
    } else a.viewModel.mError.value = (it as NetworkResponse.Error).error?.message
}

fun TokenSuccessListener(a: AuthActivity) = OnSuccessListener<String> { a.viewModel.sendPushToken(it) }
