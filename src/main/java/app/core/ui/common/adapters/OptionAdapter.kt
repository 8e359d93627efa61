/*
 * Shows Taxonomy names as padded text rows built in code and reports a tapped row's position to
 * selectListener.
 */
package app.core.ui.common.adapters

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.zendetro.studio.cinema.model.Taxonomy

class OptionAdapter(private val context: Context, private val items: List<Taxonomy>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var selectListener: ((Int) -> Unit)? = null

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(TextView(context).apply { setPadding(32, 24, 32, 24) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = with(holder.itemView as TextView) {
        text = items[position].name
        // The position is the one at bind time; with no listener set, taps do nothing.
        setOnClickListener { selectListener?.invoke(position) }
    }
}
