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

open class TextAdapter<T>(val ctx: Context, val items: List<T>, private val text: (T) -> String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField var clickListener: ((T) -> Unit)? = null
    open val row = R.layout.row_text

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, type: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(ctx).inflate(row, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        (holder.itemView as TextView).text = text(items[i])
        holder.itemView.setOnClickListener { clickListener?.invoke(items[i]) }
    }
}

class ActorsAdapter(ctx: Context, list: List<Cast>) : TextAdapter<Cast>(ctx, list, { it.name })

class DownloadAdapter(ctx: Context, list: List<Film>) : TextAdapter<Film>(ctx, list, { it.quality })

class SeasonsAdapter(ctx: Context, list: List<Season>) : TextAdapter<Season>(ctx, list, { it.name })

class RelatedMoviesAdapter(ctx: Context, options: AppOptions?, list: List<Any>) : TextAdapter<Any>(ctx, list, { (it as Post).postTitle })

/** Shows three comments until showAll; a null action is a reply. */
class CommentsAdapter(ctx: Context, list: List<Any>) : TextAdapter<Any>(ctx, list, { "" }) {
    @JvmField var actionListener: ((Comment, CommentAction?, Int) -> Unit)? = null
    @JvmField var showAll = false
    override val row = R.layout.row_comment

    override fun getItemCount() = if (showAll) items.size else minOf(3, items.size)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) = with(holder.itemView) {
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
