package app.storage

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns

/**
 * What a content provider tells about one document: whether it is there, whether it is virtual
 * (no byte stream of its own) and its size in bytes (-1 when the provider gives none).
 */
class DocumentInfo private constructor(
    private val exists: Boolean,
    private val flags: Int,
    private val size: Long
) {
    fun exists(): Boolean = exists

    fun isVirtual(): Boolean = flags and DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT != 0

    fun size(): Long = size

    companion object {
        /** Reads the document's row; a uri the provider does not know gives a missing document. */
        @JvmStatic
        fun from(context: Context, uri: Uri): DocumentInfo {
            val cursor = try {
                context.contentResolver.query(uri, null, null, null, null)
            } catch (e: Exception) {
                null
            }
            cursor?.use {
                if (it.moveToFirst()) {
                    val flagsIndex = it.getColumnIndex(DocumentsContract.Document.COLUMN_FLAGS)
                    val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
                    val flags = if (flagsIndex >= 0 && !it.isNull(flagsIndex)) it.getInt(flagsIndex) else 0
                    val size = if (sizeIndex >= 0 && !it.isNull(sizeIndex)) it.getLong(sizeIndex) else -1L
                    return DocumentInfo(true, flags, size)
                }
            }
            return DocumentInfo(false, 0, -1L)
        }
    }
}
