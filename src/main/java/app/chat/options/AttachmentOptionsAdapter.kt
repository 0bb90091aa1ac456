/*
 * Backs the attachment chooser with a RecyclerView adapter over an in-memory list of
 * AttachmentOption, with rows built in code. addOption appends an option and notifies a single
 * insertion. Each row is a padded TextView that shows the option's title, with its icon at the
 * start. A tap passes the row's current adapter position to the single registered listener, which
 * can then fetch the option with getOption.
 */
package app.chat.options

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.models.AttachmentOption
import style.AppStyle

/**
 * The attachment chooser's list: one row per option, in the order added. A tap reports the row's
 * position to the click listener.
 */
class AttachmentOptionsAdapter : RecyclerView.Adapter<AttachmentOptionsAdapter.OptionHolder>() {
    private val options = mutableListOf<AttachmentOption>()
    /**
     * Only one listener is kept: setting another replaces it, and taps made before any listener is
     * set do nothing.
     */
    private var onOptionClick: ((Int) -> Unit)? = null

    fun addOption(option: AttachmentOption) {
        options.add(option)
        notifyItemInserted(options.size - 1)
    }

    /** The option shown at [position]; null past the end. */
    fun getOption(position: Int): AttachmentOption? = options.getOrNull(position)

    fun setOnOptionClickListener(listener: (Int) -> Unit) {
        onOptionClick = listener
    }

    override fun getItemCount(): Int = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder {
        val padding = AppStyle.dpToPx(16f)
        val row = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding, padding, padding)
            compoundDrawablePadding = padding
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        return OptionHolder(row)
    }

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val option = options[position]
        holder.label.text = option.title
        holder.label.setCompoundDrawablesRelativeWithIntrinsicBounds(option.iconResId, 0, 0, 0)
        holder.label.setOnClickListener {
            // The position is read at tap time rather than captured at bind, because rows can
            // shift after binding. NO_POSITION, which a row has while it is being removed, is
            // ignored.
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) onOptionClick?.invoke(at)
        }
    }

    class OptionHolder(val label: TextView) : RecyclerView.ViewHolder(label)
}
