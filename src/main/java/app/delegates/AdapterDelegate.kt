package app.delegates

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the items of one kind in a list.
 */
abstract class AdapterDelegate<T> {
    abstract fun isForViewType(item: T): Boolean

    abstract fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    abstract fun onBindViewHolder(item: T, holder: RecyclerView.ViewHolder)
}
