/*
 * Common RecyclerView holder base type for every conversation list row.
 */
package conversation.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal abstract class ConversationBaseViewHolder(val view: View) : RecyclerView.ViewHolder(view)
