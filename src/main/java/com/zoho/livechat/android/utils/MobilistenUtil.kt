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

    // cards2
    /** Whether the component's screens run right to left (the app's locale). */
    @JvmStatic
    fun isRtl(): Boolean = MobilistenInitProvider.e()?.resources?.configuration?.layoutDirection == android.view.View.LAYOUT_DIRECTION_RTL
}
