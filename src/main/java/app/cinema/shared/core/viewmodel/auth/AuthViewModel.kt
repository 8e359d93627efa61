/*
 * Runs authentication calls in viewModelScope. request sets mIsLoading around each call, then
 * passes the body to the caller's callback on success or puts the error message in mError, so
 * callbacks run only for successes.
 */
package app.cinema.shared.core.viewmodel.auth

import androidx.lifecycle.*
import ir.zendetro.studio.cinema.network.*
import ir.zendetro.studio.cinema.network.networkModels.*
import kotlinx.coroutines.launch
import retrofit2.Response

class AuthViewModel : ViewModel() {
    val mIsLoading = MutableLiveData<Boolean>()
    val mError = MutableLiveData<String?>()

    private fun <T> request(call: suspend ApiService.() -> Response<T>, done: (T) -> Unit) = viewModelScope.launch {
        mIsLoading.value = true
        val r = Api.call(call)
        mIsLoading.value = false
        if (r is NetworkResponse.Success) done(r.body) else mError.value = (r as NetworkResponse.Error).error?.message
    }

    fun login(body: LoginBody, done: (TokenResponse) -> Unit) = request({ login(body) }, done)
    fun register(body: RegisterBody, done: (TokenResponse) -> Unit) = request({ register(body) }, done)
    fun forgotPassword(body: ForgotPasswordBody, done: (MessageResponse) -> Unit) = request({ forgotPassword(body) }, done)
    fun sendPushToken(token: String) = viewModelScope.launch { Api.call { pushToken(PushTokenBody(token)) } }
    /**
     * Returns a new LiveData that makes the call once observed and emits the whole response,
     * bypassing the loading and error state.
     */
    fun getProfile() = liveData { emit(Api.call { profile() }) }
}
