package livechat.ui.view

import java.text.DecimalFormat

/** A byte count as people read it: 10485760 is "10 MB", 1536 is "1.5 KB". */
object FileSizeFormatter {
    private val units = arrayOf("B", "KB", "MB", "GB", "TB")

    @JvmStatic
    fun format(bytes: Long?): String {
        var size = (bytes ?: 0L).coerceAtLeast(0L).toDouble()
        var unit = 0
        while (size >= 1024 && unit < units.size - 1) {
            size /= 1024
            unit++
        }
        return DecimalFormat("#.##").format(size) + " " + units[unit]
    }
}
