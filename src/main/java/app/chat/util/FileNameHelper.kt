package app.chat.util

import java.io.File

/** The names of the files the chat screen caches before sending them. */
object FileNameHelper {
    /**
     * Renames [file] on disk to [name] (in the same folder) when [name] is given and differs from
     * its current name; true when the file now stands under [name], so the caller points at it.
     */
    @JvmStatic
    fun needsRename(file: File, name: String): Boolean =
        name.isNotEmpty() && name != file.name && file.renameTo(File(file.parent, name))
}
