package app.conversation

import app.color.DepartmentHelper
import app.preferences.ChatPreferences
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import status.AppStatus

/** Whether a conversation's chat service is online, for its title and offline notice. */
object ConversationStatusHelper {
    /**
     * Online or Offline for the conversation [conversationId] of department [departmentId]: a chat
     * a trigger started is answered by its bot and is online; otherwise the department's status
     * counts (the conversation's own department when none is given), and without a known department
     * whether operators were online at the last availability fetch.
     */
    @JvmStatic
    fun getAppStatus(conversationId: String?, departmentId: String?, isTriggeredChat: Boolean): AppStatus {
        if (isTriggeredChat) {
            return AppStatus.Online
        }
        val department = DepartmentHelper.getDepartment(departmentId ?: LiveChatUtil.getChatFromConvID(conversationId)?.deptid)
        val online = department?.isOnline ?: MobilistenInitProvider.e()?.let {
            ChatPreferences.getInstance(it).getBoolean("is_chat_operators_online", true).data == true
        } ?: true
        return if (online) AppStatus.Online else AppStatus.Offline
    }
}
