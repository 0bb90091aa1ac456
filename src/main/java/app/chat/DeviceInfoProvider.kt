package app.chat

import android.os.Build

/**
 * The device's maker, model and Android version, read from [Build].
 */
class DeviceInfoProvider private constructor() {
    val deviceManufacturer: String get() = Build.MANUFACTURER ?: ""
    val deviceModel: String get() = Build.MODEL ?: ""
    val deviceOperatingSystemVersion: String get() = Build.VERSION.RELEASE ?: ""

    companion object {
        private val instance = DeviceInfoProvider()

        fun getInstance(): DeviceInfoProvider = instance
    }
}
