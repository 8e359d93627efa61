/*
 * Implements the movie detail screen's clicks, rating calls and observers as small classes holding
 * the MovieDetailFragment. Clicks toast an actor, open a download link, list a season's episodes,
 * push a new detail screen or pass comment work back to the fragment. Network calls run in
 * movieViewModel's scope and toast refusals, and the observers copy successful data into the
 * fragment's lists and views.
 */
package cinema.app.core.ui.detail

import android.content.*
import android.net.Uri
import android.view.View
import android.widget.*
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.*
import cinema.app.core.adapter.*
import cinema.app.core.constants.*
import ir.zendetro.studio.cinema.model.*
import ir.zendetro.studio.cinema.network.*
import ir.zendetro.studio.cinema.network.NetworkResponse.*
import ir.zendetro.studio.cinema.network.networkModels.*
import ir.zendetro.studio.cinema.view.fragments.MovieDetailFragment as F
import kotlinx.android.synthetic.main.fragment_movie_detail.view.*
import kotlinx.coroutines.launch

class ActorClickListener(val f: F) : (Cast) -> Unit { override fun invoke(c: Cast) = f.showMessage(c.name) }

class DownloadClickListener(val f: F) : (Film) -> Unit { override fun invoke(d: Film) = f.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(d.url))) }

class SeasonClickListener(val f: F) : (Season) -> Unit {
    override fun invoke(s: Season) = with(f.rootView) {
        // A new adapter replaces the list on every season tap and is kept on the fragment.
        f.downloadAdapter = DownloadAdapter(context, s.episodes).apply { clickListener = DownloadClickListener(f) }
        download_rv.adapter = f.downloadAdapter
        download_lyt.isVisible = true
    }
}

class RelatedMovieClickListener(val f: F) : (Any) -> Unit {
    override fun invoke(p: Any) { f.openFragment(F().apply { arguments = bundleOf("movie" to p) }) }
}

class CommentsAdapterListener(val f: F) : (Comment, CommentAction?, Int) -> Unit {
    /**
     * A null action opens the reply sheet for this comment; votes go to sendCommentAction with the
     * row index.
     */
    override fun invoke(c: Comment, a: CommentAction?, i: Int) = if (a == null) F.showAddCommentSheet(f, c) else F.sendCommentAction(f, c.id, a, i)
}

object CommentActionObserver : Observer<Any?> { override fun onChanged(r: Any?) {} }

/**
 * Clearing the reference means a later dismiss call finds no sheet.
 */
class CommentSheetDismissListener(val f: F) : DialogInterface.OnDismissListener { override fun onDismiss(d: DialogInterface?) { f.bottomSheetDialog = null } }

private fun F.refused(r: NetworkResponse<*>) = showMessage((r as Error).error?.message, MessageType.ERROR)

class AddCommentClickListener(val f: F, val content: EditText, val name: EditText, val email: EditText, val title: View, val progress: View,
                              val replyingComment: Comment?) : View.OnClickListener {
    fun sending(on: Boolean) { title.isVisible = !on; progress.isVisible = on }
    override fun onClick(v: View) {
        val comments = f.movieViewModel.comments
        sending(true)
        f.movieViewModel.viewModelScope.launch {
            // Fields are sent as typed, blank ones included; without replyingComment no parent id
            // is sent.
            val r = Api.call { addComment(AddCommentBody(f.movie.id, "${content.text}", "${name.text}", "${email.text}", replyingComment?.id)) }
            sending(false)
            if (r !is Success) return@launch f.refused(r)
            // Puts the new comment first, e.g. four comments become five with it at index 0; a
            // refusal leaves the list and the sheet as they were.
            comments.value = DataWrapper(DataWrapper.Status.SUCCESS, listOf(r.body) + comments.value?.data.orEmpty())
            f.bottomSheetDialog?.dismiss()
        }
    }
}

/**
 * A rating sends stars with a null like, the buttons a null rating and a like; success shows the
 * returned average.
 */
private fun rate(f: F, stars: Float?, like: Boolean?) = f.movieViewModel.viewModelScope.launch {
    val r = Api.call { rate(RateBody(f.movie.id, stars, like)) }
    if (r is Success) f.rootView.rate_average_tv.text = r.body.rateAverage else f.refused(r)
}

class RatingChangeListener(val f: F) : RatingBar.OnRatingBarChangeListener {
    /**
     * Only user changes send, so setting the bar in code calls no server.
     */
    override fun onRatingChanged(b: RatingBar?, stars: Float, fromUser: Boolean) { if (fromUser) rate(f, stars, null) }
}

class LikeClickListener(val f: F) : View.OnClickListener { override fun onClick(v: View?) { rate(f, null, true) } }

class DislikeClickListener(val f: F) : View.OnClickListener { override fun onClick(v: View?) { rate(f, null, false) } }

/**
 * A message is shown whatever the status, and show runs only for SUCCESS.
 */
open class StatusObserver<T>(val f: F, val show: (Any?) -> Unit) : Observer<T> {
    override fun onChanged(t: T) {
        val w = t as DataWrapper<*>
        if (w.message != null) F.showStatusMessage(f, w)
        if (w.status == DataWrapper.Status.SUCCESS) show(w.data)
    }
}

private fun fill(list: MutableList<Any>, data: List<Any>, adapter: TextAdapter<*>) = list.run { clear(); addAll(data); adapter.notifyDataSetChanged() }

class CommentsObserver<T>(f: F) : StatusObserver<T>(f, { fill(f.comments, it as List<Any>, f.commentsAdapter) })

/**
 * Drops the post on screen from its own related list.
 */
class RelatedMoviesObserver<T>(f: F) : StatusObserver<T>(f, { fill(f.relatedMovies, (it as List<Post>).filter { p -> p.id != f.movie.id }, f.relatedMoviesAdapter) })

class FavoriteStateObserver<T>(f: F) : StatusObserver<T>(f, { f.rootView.favorite_btn.isSelected = (it as FavoriteResponse).favorite }) {
    override fun onChanged(t: T) = with(f.rootView) {
        fav_state_pb.isVisible = false
        favorite_btn.isVisible = true
        super.onChanged(t)
    }
}
