/*
 * Builds the department list one single-line TextView per department, styled in code rather than
 * inflated. getView reuses a recycled row when it is a TextView, then sets the name and makes a
 * fresh status dot, so a reused row never keeps the previous department's colour.
 */
package adapters

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import style.AppStyle

/**
 * The rows of the "choose a department" dialog: each department's name, behind a dot that is green
 * while the department is online and grey otherwise. The list's items are the departments.
 */
class DepartmentAdapter(
    private val context: Context?,
    private val departments: List<Channel.Department>
) : BaseAdapter() {
    override fun getCount(): Int = departments.size

    override fun getItem(position: Int): Channel.Department = departments[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A convertView that is not a TextView is ignored and a new row is built. The context
        // falls back to the parent's when none was given.
        val row = convertView as? TextView ?: TextView(context ?: parent.context).apply {
            typeface = AppStyle.getRegularTypeface()
            textSize = 16f
            gravity = Gravity.CENTER_VERTICAL
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            compoundDrawablePadding = AppStyle.dpToPx(12f)
            setPadding(AppStyle.dpToPx(20f), AppStyle.dpToPx(14f), AppStyle.dpToPx(20f), AppStyle.dpToPx(14f))
        }
        val department = getItem(position)
        row.text = department.name
        val dot = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            // The status is compared with true, so a null isOnline shows the grey dot just like an
            // offline department.
            setColor(if (department.isOnline == true) ONLINE_COLOR else OFFLINE_COLOR)
            val size = AppStyle.dpToPx(8f)
            setSize(size, size)
        }
        // Setting the left drawable on every bind replaces whatever dot a recycled row carried,
        // and the oval takes its 8dp intrinsic size.
        row.setCompoundDrawablesWithIntrinsicBounds(dot, null, null, null)
        return row
    }

    private companion object {
        const val ONLINE_COLOR = 0xFF4CAF50.toInt()
        const val OFFLINE_COLOR = 0xFF9E9E9E.toInt()
    }
}
