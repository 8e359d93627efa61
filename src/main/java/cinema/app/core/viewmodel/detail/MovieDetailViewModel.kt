/*
 * Holds the detail screen's live data and the suspend tasks that fill it. Tasks either post a
 * DataWrapper built by wrap, which works off the main thread, or emit the raw NetworkResponse into
 * a liveData builder.
 */
package cinema.app.core.viewmodel.detail

import androidx.lifecycle.*
import app.cinema.shared.core.constants.PrefKey
import ir.zendetro.studio.cinema.App
import ir.zendetro.studio.cinema.model.*
import ir.zendetro.studio.cinema.network.Api
import ir.zendetro.studio.cinema.network.NetworkResponse
import ir.zendetro.studio.cinema.network.networkModels.*
import kotlinx.coroutines.CoroutineScope

class MovieDetailViewModel : ViewModel() {
    @JvmField val favoriteState = MutableLiveData<DataWrapper<FavoriteResponse>>()
    @JvmField val relatedMovies = MutableLiveData<DataWrapper<List<Post>>>()
    @JvmField val comments = MutableLiveData<DataWrapper<List<Comment>>>()
}

/**
 * Success carries only the body; an error carries null data and only the server's message.
 */
fun <T> NetworkResponse<T>.wrap(): DataWrapper<T> = if (this is NetworkResponse.Success) DataWrapper(DataWrapper.Status.SUCCESS, body)
    else DataWrapper(DataWrapper.Status.ERROR, null, (this as NetworkResponse.Error).error?.message)

class LoadFavoriteStateTask(val vm: MovieDetailViewModel, val postId: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(s: CoroutineScope) {
        // When not logged in no call is made and favoriteState keeps its value.
        if (App.getPreferences().getBoolean(PrefKey.IS_LOGIN.toString(), false)) vm.favoriteState.postValue(Api.call { favoriteState(postId) }.wrap())
    }
}

class LoadRelatedMoviesTask(val vm: MovieDetailViewModel, val category: Category) : suspend (CoroutineScope) -> Unit {
    /**
     * No exclude id is sent, so the shown post may come back; RelatedMoviesObserver filters it.
     */
    override suspend fun invoke(s: CoroutineScope) = vm.relatedMovies.postValue(Api.call { relatedPosts(category.id, null) }.wrap())
}

class LoadCommentsTask(val vm: MovieDetailViewModel, val postId: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(s: CoroutineScope) = vm.comments.postValue(Api.call { comments(postId) }.wrap())
}

class LoadMovieTask(val vm: MovieDetailViewModel, val id: Int) : suspend (LiveDataScope<Any?>) -> Unit {
    override suspend fun invoke(s: LiveDataScope<Any?>) = s.emit(Api.call { post(id) })
}

/** A refusal keeps the comments and carries its message. */
class CommentActionTask(val vm: MovieDetailViewModel, val body: CommentActionBody, val position: Int) : suspend (LiveDataScope<Any?>) -> Unit {
    override suspend fun invoke(s: LiveDataScope<Any?>) {
        val r = Api.call { commentAction(body) }
        // Works on a copy, so the posted value is a new list; position must index it.
        val list = vm.comments.value?.data.orEmpty().toMutableList()
        // E.g. a like on row 2 puts the server's updated comment at index 2.
        if (r is NetworkResponse.Success) list[position] = r.body
        vm.comments.postValue(r.wrap().let { DataWrapper(it.status, list, it.message) })
        s.emit(r)
    }
}
