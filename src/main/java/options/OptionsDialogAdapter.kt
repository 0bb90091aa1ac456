package options

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/**
 * The rows of the chat screen's options dialog (close chat, camera, gallery): each shows its
 * title with its icon before it, and is known by its id.
 */
class OptionsDialogAdapter(private val context: Context, private val options: List<Option>) : BaseAdapter() {
    data class Option(val id: Int, val title: String, val iconResId: Int = 0)

    override fun getCount(): Int = options.size

    override fun getItem(position: Int): Option = options[position]

    override fun getItemId(position: Int): Long = options[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView as? TextView
            ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        val option = getItem(position)
        view.text = option.title
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(option.iconResId, 0, 0, 0)
        view.compoundDrawablePadding = (16 * context.resources.displayMetrics.density).toInt()
        return view
    }
}
