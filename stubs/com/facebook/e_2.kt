// Replacement for the outside analytics SDK's settings object: only the flag the crash reports read.
package com.facebook

object e_2 {
    /** Whether stored crash reports are sent automatically on start. */
    @JvmStatic
    var autoSendReports: Boolean = true

    @JvmStatic
    fun p(): Boolean = autoSendReports
}
