/*
 * Gathers the host app's package, installer, display label and version, plus the device maker,
 * model, OS version and mobile carrier, into one immutable value. Factory.create reads all of
 * these from an Android Context and DeviceInfoProvider.
 */
package app.chat

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager

/**
 * appName is the only nullable field, although create always supplies a string for it.
 */
data class HostAppInfo(
    val appPackage: String,
    val appInstallerPackage: String,
    val appName: String?,
    val appVersion: String,
    val deviceManufacturer: String,
    val deviceModel: String,
    val deviceOperatingSystem: String,
    val deviceOperatingSystemVersion: String,
    val deviceCarrierName: String
) {

    companion object Factory {

        fun create(context: Context): HostAppInfo {

            // The shared DeviceInfoProvider instance supplies the manufacturer, model and OS
            // version.
            val deviceInfo = DeviceInfoProvider.getInstance()
            val packageManager = context.packageManager
            val appPackage = context.packageName ?: ""
            // A null installer name becomes "".
            val appInstallerPackage = packageManager.getInstallerPackageName(appPackage) ?: ""
            // Flags 0 request no extra package data. A missing package or a null versionName
            // yields "".
            val appVersion = try {
                packageManager.getPackageInfo(appPackage, 0).versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
            val appName = packageManager.getApplicationLabel(context.applicationInfo).toString()
            val deviceManufacturer = deviceInfo.deviceManufacturer
            val deviceModel = deviceInfo.deviceModel
            // Fixed value; it is not read from the device.
            val deviceOperatingSystem = "Android"
            val deviceOperatingSystemVersion = deviceInfo.deviceOperatingSystemVersion
            // The safe cast and the Elvis operator give "" when no TelephonyManager is available.
            val deviceCarrierName = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
                ?.networkOperatorName ?: ""

            return HostAppInfo(
                appPackage = appPackage,
                appInstallerPackage = appInstallerPackage,
                appName = appName,
                appVersion = appVersion,
                deviceManufacturer = deviceManufacturer,
                deviceModel = deviceModel,
                deviceOperatingSystem = deviceOperatingSystem,
                deviceOperatingSystemVersion = deviceOperatingSystemVersion,
                deviceCarrierName = deviceCarrierName
            )
        }
    }
}
