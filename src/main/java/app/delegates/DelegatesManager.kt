package app.delegates

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Picks the delegate for each item: the first that takes it, in the given order; its index is the
 * view type.
 */
class DelegatesManager<T>(vararg delegates: AdapterDelegate<T>) {
    private val delegates = delegates.toList()

    fun getItemViewType(item: T): Int {
        val index = delegates.indexOfFirst { it.isForViewType(item) }
        require(index >= 0) { "No delegate for $item" }
        return index
    }

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegates[viewType].onCreateViewHolder(parent)

    fun onBindViewHolder(item: T, holder: RecyclerView.ViewHolder, viewType: Int) {
        delegates[viewType].onBindViewHolder(item, holder)
    }
}
