package images

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.zoho.livechat.android.utils.MobilistenUtil
import java.io.File
import res.R
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import style.AppStyle

/**
 * Loads images into views with Glide. The code names it from several packages (`app.image`,
 * `app.images`, `imageloader`, `imageloading`, `imaging`, `media`): this is the one ImageLoader.
 */
object ImageLoader {
    @JvmStatic
    fun loadImage(imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url).into(imageView)
    }

    /**
     * Loads [file], else [url], into [imageView]: cropped to a circle or to the view's shape when
     * asked, [placeholder] (else a [placeholderColor] fill) while it loads, [error] when it fails,
     * cached under [cacheKey] when given, and without the fade in when [dontAnimate] (a shared
     * element transition needs the image at once).
     */
    @JvmStatic
    fun loadImage(
        imageView: ImageView,
        file: File?,
        url: String?,
        circleCrop: Boolean,
        centerCrop: Boolean,
        listener: RequestListener<Drawable>?,
        placeholderColor: Int,
        placeholder: Drawable?,
        cacheKey: String?,
        error: Drawable?,
        dontAnimate: Boolean
    ) {
        var options = RequestOptions().placeholder(placeholder ?: ColorDrawable(placeholderColor))
        if (error != null) options = options.error(error)
        if (circleCrop) options = options.circleCrop() else if (centerCrop) options = options.centerCrop()
        if (cacheKey != null) options = options.signature(ObjectKey(cacheKey))
        if (dontAnimate) options = options.dontAnimate()
        Glide.with(imageView).load(file ?: url).apply(options).listener(listener).into(imageView)
    }

    /** The file provider the component's files are shared through (declared in the manifest). */
    @JvmStatic
    fun fileProviderAuthority(context: Context): String = context.packageName + ".siqfileprovider"

    private fun mimeTypeOf(name: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.').lowercase()) ?: "image/*"

    /**
     * Offers [file] to other apps: a copy named with the extension [name] ends with (in the cache,
     * where the file provider serves it) is sent as a content Uri through the share chooser.
     * [mimeType], when not given, comes from that extension. False when there is no file.
     */
    @JvmStatic
    fun shareFile(context: Context, name: String, mimeType: String?, file: File?): Boolean {
        if (file == null || !file.exists()) return false
        val dir = File(context.cacheDir, "shared_images").apply { mkdirs() }
        val copy = File.createTempFile("image", if (name.contains('.')) name.substring(name.lastIndexOf('.')) else null, dir)
        file.copyTo(copy, overwrite = true)
        val uri = FileProvider.getUriForFile(context, fileProviderAuthority(context), copy)
        val send = Intent(Intent.ACTION_SEND)
            .setType(mimeType ?: mimeTypeOf(name))
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val chooser = Intent.createChooser(send, context.getString(R.string.image_viewer_share_title))
        if (context !is android.app.Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
        return true
    }

    /**
     * Copies [file] to the public Downloads as [fileName] (the file's own name when empty): through
     * MediaStore from Android Q on, else into the external storage's Downloads folder (which needs
     * the storage permission). Tells the visitor how it went; gives where the copy is, or null.
     */
    @JvmStatic
    fun downloadFile(context: Context, mimeType: String?, fileName: String, file: File?): Uri? {
        if (file == null || !file.exists()) {
            MobilistenUtil.showToast(R.string.image_viewer_download_failed)
            return null
        }
        val name = fileName.ifEmpty { file.name }
        val saved = runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType ?: mimeTypeOf(name))
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
                val resolver = context.contentResolver
                val uri = checkNotNull(resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values))
                checkNotNull(resolver.openOutputStream(uri)).use { out -> file.inputStream().use { it.copyTo(out) } }
                uri
            } else {
                @Suppress("DEPRECATION")
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
                Uri.fromFile(file.copyTo(File(dir, name), overwrite = true))
            }
        }.getOrNull()
        MobilistenUtil.showToast(if (saved != null) R.string.image_viewer_download_done else R.string.image_viewer_download_failed)
        return saved
    }

    /** The image at [url] with its corners rounded by [radiusDp]. */
    @JvmStatic
    fun loadImage(imageView: ImageView, url: String?, radiusDp: Float) = loadRoundedImage(imageView, url, radiusDp)

    @JvmStatic
    fun loadRoundedImage(imageView: ImageView, url: String?, radiusDp: Float) {
        Glide.with(imageView).load(url).transform(RoundedCorners(maxOf(1, AppStyle.dpToPx(radiusDp)))).into(imageView)
    }

    /**
     * Loads [model] (a file, a URL or anything Glide takes) into [imageView], showing
     * [placeholder] while it loads; [requestListener] hears when it is ready or failed.
     */
    @JvmStatic
    fun loadImage(imageView: ImageView, model: Any, requestListener: RequestListener<Drawable>?, placeholder: Drawable?) {
        Glide.with(imageView).load(model).apply(RequestOptions().placeholder(placeholder)).listener(requestListener).into(imageView)
    }

    /**
     * Loads the file at [path] into [imageView], filled with [placeholderColor] while it loads;
     * [listener] hears when it is ready or failed.
     */
    @JvmStatic
    fun load(imageView: ImageView, path: String?, listener: RequestListener<Drawable>?, placeholderColor: Int) {
        Glide.with(imageView).load(path?.let { File(it) }).apply(RequestOptions().placeholder(ColorDrawable(placeholderColor))).listener(listener).into(imageView)
    }
}
