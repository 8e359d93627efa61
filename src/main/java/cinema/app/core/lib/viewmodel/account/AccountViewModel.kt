/*
 * Holds application data for the account screen and a coroutine body that posts the raw
 * profile-update response into a caller's live data.
 */
package cinema.app.core.lib.viewmodel.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ir.zendetro.studio.cinema.model.ApplicationData
import ir.zendetro.studio.cinema.network.*
import ir.zendetro.studio.cinema.network.networkModels.UpdateProfileBody
import kotlinx.coroutines.CoroutineScope

class AccountViewModel : ViewModel() {
    @JvmField
    val applicationLiveData = MutableLiveData<ApplicationData>()
}

class UpdateProfileCoroutine(vm: AccountViewModel, val result: MutableLiveData<Any>, val body: UpdateProfileBody) :
    suspend (CoroutineScope) -> Unit {
    /**
     * postValue lets this body run off the main thread.
     */
    override suspend fun invoke(s: CoroutineScope) = result.postValue(Api.call { updateProfile(body) })
}
