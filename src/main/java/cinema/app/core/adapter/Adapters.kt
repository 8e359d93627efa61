/*
 * Provides text-list adapters and a comment adapter. TextAdapter inflates row, treats its root as
 * a TextView, fills it from the text function and passes the tapped item to clickListener; the
 * subclasses only pick the function. CommentsAdapter reuses the inflation but binds its own
 * comment row.
 */
package cinema.app.core.adapter

import android.content.Context
import android.view.*
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cinema.app.core.constants.CommentAction
import cinema.app.core.util.DateUtils
import ir.myavanet.android.R
import ir.zendetro.studio.cinema.model.*
import kotlinx.android.synthetic.main.row_comment.view.*

open class TextAdapter<T>(val ctx: Context, val items: List<T>, val row: Int = R.layout.row_text, val text: (T) -> String = { "" }) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField var clickListener: ((T) -> Unit)? = null
    override fun getItemCount() = items.size
    override fun onCreateViewHolder(p: ViewGroup, type: Int) = object : RecyclerView.ViewHolder(LayoutInflater.from(ctx).inflate(row, p, false)) {}
    // The default text function returns an empty string, so rows stay blank without one.
    override fun onBindViewHolder(h: RecyclerView.ViewHolder, i: Int) {
        (h.itemView as TextView).text = text(items[i])
        h.itemView.setOnClickListener { clickListener?.invoke(items[i]) }
    }
}

class ActorsAdapter(c: Context, l: List<Cast>) : TextAdapter<Cast>(c, l, text = { it.name })

class DownloadAdapter(c: Context, l: List<Film>) : TextAdapter<Film>(c, l, text = { it.quality })

class SeasonsAdapter(c: Context, l: List<Season>) : TextAdapter<Season>(c, l, text = { it.name })

/**
 * Every item must be a Post, since the text function casts it.
 */
class RelatedMoviesAdapter(c: Context, options: AppOptions?, l: List<Any>) : TextAdapter<Any>(c, l, text = { (it as Post).postTitle })

/** Shows three comments until showAll; a null action is a reply. */
class CommentsAdapter(c: Context, l: List<Any>) : TextAdapter<Any>(c, l, R.layout.row_comment) {
    @JvmField var actionListener: ((Comment, CommentAction?, Int) -> Unit)? = null
    @JvmField var showAll = false
    // Caps the count at three until showAll is true, e.g. five comments show three rows.
    override fun getItemCount() = if (showAll) items.size else minOf(3, items.size)
    // Replaces the base bind, so items must be Comment and clickListener is not wired; each button
    // reports the comment, an action and the row index.
    override fun onBindViewHolder(h: RecyclerView.ViewHolder, i: Int) = with(h.itemView) {
        val c = items[i] as Comment
        comment_user_name_tv.text = c.commentAuthor
        comment_date_tv.text = DateUtils.formatDate(ctx, c.commentDate)
        reply_content.text = c.commentContent
        cm_like.text = ctx.getString(R.string.like_count, c.likes)
        cm_dislike.text = ctx.getString(R.string.dislike_count, c.dislikes)
        cm_like.setOnClickListener { actionListener?.invoke(c, CommentAction.LIKE, i) }
        cm_dislike.setOnClickListener { actionListener?.invoke(c, CommentAction.DISLIKE, i) }
        cm_reply.setOnClickListener { actionListener?.invoke(c, null, i) }
    }
}
