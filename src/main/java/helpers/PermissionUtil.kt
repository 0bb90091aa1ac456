package helpers

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.chat.flow.ChatFlowController
import app.color.DepartmentHelper
import app.preferences.ChatPreferences
import app.services.ServiceType
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import res.R

/**
 * The chat screen's runtime permissions (camera, microphone) and whether a chat may start now.
 * A permission asked for once and still not granted is explained in a dialog that leads to the
 * app's settings, where the visitor can grant it.
 */
object PermissionUtil {
    private const val KEY_ASKED_PREFIX = "permission_asked_"

    /**
     * Whether [permission] needs the explaining dialog: it is not granted and was asked for before.
     * The first time it is recorded as asked, and the caller asks the system for it.
     */
    @JvmStatic
    fun shouldShowPermissionDialog(permission: String): Boolean {
        val application = MobilistenInitProvider.e() ?: return false
        if (ContextCompat.checkSelfPermission(application, permission) == PackageManager.PERMISSION_GRANTED) return false
        val preferences = ChatPreferences.getInstance(application)
        if (preferences.getBoolean(KEY_ASKED_PREFIX + permission, false).data == true) return true
        preferences.putBoolean(KEY_ASKED_PREFIX + permission, true)
        return false
    }

    /** Explains with [message] why a permission is needed; its button opens the app's settings. */
    @JvmStatic
    fun showPermissionDialog(activity: Activity?, requestCode: Int, message: String?): AlertDialog? =
        showSettingsDialog(activity, requestCode, message)

    /**
     * Tells with [message] that a permission was denied; its button opens the app's settings, whose
     * result comes back to the activity with [requestCode].
     */
    @JvmStatic
    fun showSettingsDialog(activity: Activity?, requestCode: Int, message: String?): AlertDialog? {
        if (activity == null || activity.isFinishing) return null
        return AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.siq_permission_settings) { dialog, _ ->
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                try {
                    activity.startActivityForResult(intent, requestCode)
                } catch (e: android.content.ActivityNotFoundException) {
                    LiveChatUtil.log(e)
                }
            }
            .setNegativeButton(R.string.siq_permission_not_now) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /** Whether the channel offers the [type] service (chat or call). */
    @JvmStatic
    fun isPermitted(type: ServiceType): Boolean = when (type) {
        ServiceType.Chat -> LiveChatUtil.isChatEnabled()
        ServiceType.Call -> ChatFlowController.isCallEnabled()
    }

    /**
     * Whether the chat [acknowledgementKey] can go to an operator now: its department [departmentId]
     * is online (a triggered chat only goes to an online one), or, with no department, the chat's
     * operators are online.
     */
    @JvmStatic
    fun isChatAllowed(acknowledgementKey: String?, departmentId: String?, isTriggeredChat: Boolean): Boolean {
        val application = MobilistenInitProvider.e() ?: return false
        if (!LiveChatUtil.isChatEnabled()) return false
        val department = DepartmentHelper.getDepartment(departmentId)
        if (department != null) return department.isOnline == true
        if (isTriggeredChat) {
            return DepartmentHelper.getDepartments(true, null, acknowledgementKey).isNotEmpty()
        }
        return ChatPreferences.getInstance(application).getBoolean("is_chat_operators_online", true).data == true
    }
}
