/*
 * Passes a ListAdapter's items through DelegatesManager: an item's delegate index becomes its view
 * type, which then picks the delegate that creates and binds its holder.
 */
package app.delegates

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter that hands each item to the delegate of its kind.
 */
open class DelegatingAdapter<T : Any>(
    diffCallback: DiffUtil.ItemCallback<T>,
    private val delegatesManager: DelegatesManager<T>,
) : ListAdapter<T, RecyclerView.ViewHolder>(diffCallback) {

    override fun getItemViewType(position: Int): Int = delegatesManager.getItemViewType(getItem(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegatesManager.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding uses the holder's own view type instead of working it out again, so the delegate
        // that created the holder also binds it.
        delegatesManager.onBindViewHolder(getItem(position), holder, holder.itemViewType)
    }
}
