package com.zoho.livechat.android.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.zoho.livechat.android.provider.MobilistenInitProvider

object MobilistenUtil {
    // image viewer (#13)
    /** Shows the string [resId] in a short toast, once the component has started. */
    @JvmStatic
    fun showToast(resId: Int) {
        val application = MobilistenInitProvider.e() ?: return
        Toast.makeText(application, resId, Toast.LENGTH_SHORT).show()
    }

    // pre-chat (#8)
    /** Shows [text] as a short toast, on the main thread. */
    @JvmStatic
    fun showToast(text: String?) {
        val application = MobilistenInitProvider.e() ?: return
        Handler(Looper.getMainLooper()).post { Toast.makeText(application, text, Toast.LENGTH_SHORT).show() }
    }

    // chat screen C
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
