package com.zoho.livechat.android.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.zoho.livechat.android.provider.MobilistenInitProvider

object MobilistenUtil {
    /** Shows the string [resId] in a short toast, once the component has started. */
    @JvmStatic
    fun showToast(resId: Int) {
        val application = MobilistenInitProvider.e() ?: return
        val show = Runnable { Toast.makeText(application, resId, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
    }

    /** Shows [text] as a short toast, on the main thread. */
    @JvmStatic
    fun showToast(text: String?) {
        val application = MobilistenInitProvider.e() ?: return
        Handler(Looper.getMainLooper()).post { Toast.makeText(application, text, Toast.LENGTH_SHORT).show() }
    }

    /** Shows [text] as a toast of [duration] (Toast.LENGTH_SHORT or LENGTH_LONG), on the main thread. */
    @JvmStatic
    fun showToast(text: String?, duration: Int) {
        val application = MobilistenInitProvider.e() ?: return
        Handler(Looper.getMainLooper()).post { Toast.makeText(application, text, duration).show() }
    }

    /** The screens are laid out right to left (the language of the default locale). */
    @JvmStatic
    fun isRtl(): Boolean =
        android.text.TextUtils.getLayoutDirectionFromLocale(java.util.Locale.getDefault()) == android.view.View.LAYOUT_DIRECTION_RTL

    object FileHelper {
        /** The file's MIME type: what its provider says, else what its extension tells; null when unknown. */
        @JvmStatic
        fun getFileType(uri: android.net.Uri?): String? {
            uri ?: return null
            val type = MobilistenInitProvider.e()?.contentResolver?.getType(uri)
            return type ?: android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
        }
    }

    /** The MIME type of the file at [uri]: as its content provider says, else from its extension; null when unknown. */
    @JvmStatic
    fun getMimeType(uri: android.net.Uri?): String? {
        uri ?: return null
        if (uri.scheme == android.content.ContentResolver.SCHEME_CONTENT) {
            MobilistenInitProvider.e()?.contentResolver?.getType(uri)?.let { return it }
        }
        val extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())
    }
}
