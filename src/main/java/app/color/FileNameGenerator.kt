package app.color

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Names and places the files the chat sends and receives: they live in the component's folder
 * of the app's cache, named after the original file plus a number that keeps them apart.
 */
object FileNameGenerator {

    /** The folder the chat's files are written to. */
    class FileCache(val directory: File)

    /** Images are scaled down so their longer side is at most this many pixels. */
    private const val MAX_IMAGE_SIDE = 1600

    @JvmStatic
    fun getFileCache(): FileCache {
        val context = MobilistenInitProvider.a.e() ?: error("the component has not started")
        return FileCache(File(context.cacheDir, "salesiq_files").apply { mkdirs() })
    }

    /** The file named [fileName] in the cache folder (it may not exist yet). */
    @JvmStatic
    fun getFileFromDisk(fileName: String?): File = File(getFileCache().directory, fileName ?: "file")

    /** The display name of the file at [uri]: the content provider's name, else the last path segment. */
    @JvmStatic
    fun getFileNameFromUri(uri: Uri?): String? {
        uri ?: return null
        if (uri.scheme == "content") {
            val context = MobilistenInitProvider.a.e()
            try {
                context?.contentResolver?.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getString(0)
                }
            } catch (e: Exception) {
                LiveChatUtil.log(e)
            }
        }
        return uri.lastPathSegment?.substringAfterLast('/')
    }

    /**
     * [fileName] with [number] put before its extension ("photo.jpg", 12 gives "photo_12.jpg"), so
     * files of the same name do not overwrite each other.
     */
    @JvmStatic
    fun getFileName(fileName: String?, number: Number): String {
        val name = if (fileName.isNullOrEmpty()) "file" else fileName
        val dot = name.lastIndexOf('.')
        return if (dot > 0) "${name.substring(0, dot)}_$number${name.substring(dot)}" else "${name}_$number"
    }

    /** Copies [inputStream] into the cache folder as [fileName]; null when it cannot be written. */
    @JvmStatic
    fun writeFileToCacheDirectory(inputStream: InputStream?, fileName: String): File? {
        inputStream ?: return null
        return try {
            val file = getFileFromDisk(fileName)
            inputStream.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
            file
        } catch (e: Exception) {
            LiveChatUtil.log(e)
            null
        }
    }

    /**
     * The image [file] as sent: copied to [fileName] in the cache folder, scaled down when a side
     * is longer than the limit. Files that are not images are copied as they are. Null when it
     * cannot be read or written.
     */
    @JvmStatic
    fun checkImageDimension(file: File?, fileName: String): File? {
        if (file == null || !file.exists()) return null
        return try {
            val target = getFileFromDisk(fileName)
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, bounds)
            val longer = maxOf(bounds.outWidth, bounds.outHeight)
            if (longer <= MAX_IMAGE_SIDE) {
                if (target.absolutePath != file.absolutePath) file.copyTo(target, overwrite = true)
                return target
            }
            val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return null
            val scale = MAX_IMAGE_SIDE.toFloat() / longer
            val scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
            FileOutputStream(target).use { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            target
        } catch (e: Exception) {
            LiveChatUtil.log(e)
            null
        }
    }

    /** An image's size; null when it is unknown. */
    @JvmStatic
    fun getDimensions(width: Int, height: Int): Message.Attachment.Dimension? =
        if (width > 0 && height > 0) Message.Attachment.Dimension(width, height) else null
}
