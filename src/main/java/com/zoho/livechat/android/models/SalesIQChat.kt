package com.zoho.livechat.android.models

import app.triggers.TriggerEvent
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * A conversation as the conversations table (SIQ_CONVERSATIONS) keeps it: convID is the
 * acknowledgement key the visitor's side makes, chid the server's chat id, visitorid the server's
 * conversation id.
 */
class SalesIQChat(
    var convID: String?,
    var chid: String?,
    var visitorid: String?,
    var lastmsgtime: Long,
    var status: Int,
    var type: ChatType = ChatType.Chat
) {
    enum class ChatType { Chat, Call }

    var rchatid: String? = null
    var visitid: String? = null
    var deptid: String? = null
    var departmentName: String? = null
    var question: String? = null
    var attenderId: String? = null
    var attenderName: String? = null
    var attenderEmail: String? = null
    var attenderImgKey: String? = null
    var unreadCount: Int = 0
    var queuePosition: Int = -1
    var draft: String? = null
    var chatLastInitiatedTime: Long? = null
    var endTime: Long? = null
    var missedTime: Long? = null
    var timerStartTime: Long = 0
    var timerEndTime: Long = 0
    var waitingTimerStartTime: Long = 0
    var media: Media? = null
    var extras: Extras? = null
    var triggerData: TriggerData? = null
    var lastMessage: Message? = null

    /** A chat started by a trigger that the visitor has not answered yet. */
    /** Bots answer under ids starting with "$". */
    val isBotAttender: Boolean
        get() = attenderId?.startsWith("$") == true

    val isTriggeredChat: Boolean
        get() = triggerData != null && visitorid == null

    /** The call's media, stored as JSON in the MEDIA column. */
    data class Media(
        val mediaId: String? = null,
        val conversationId: String? = null,
        val recordingType: String? = null
    )

    data class Extras(var attributes: Attributes? = null) {
        data class Attributes(
            var name: String? = null,
            var additionalInfo: String? = null,
            var encodedDisplayPicture: String? = null,
            var customSecretFields: Map<String, Any?>? = null
        )
    }

    /** The trigger that started the chat, stored as JSON in the TRIGGER_DATA column. */
    data class TriggerData(
        val triggerId: String? = null,
        val event: TriggerEvent? = null,
        val message: String? = null,
        val processedMessage: String? = null,
        val time: String? = null
    )

    /** When the chat's place in the queue was given, and the seconds each place waits (-1: none). */
    var queueStartTime: Long = -1
    var queueEndTime: Long = -1
    /** The messages have been loaded up to the chat's first one (kept in memory only). */
    var isTopSyncCompleted: Boolean = false

    /** Whether the chat shows its place in the queue (SHOW_QUEUE). */
    var showQueue: Boolean = false

    fun canShowQueue(): Boolean = showQueue && queuePosition > 0

    /** The queue bar shows: the chat still waits (status 1) for an operator with a place in the queue. */
    fun canShowQueueLayout(): Boolean = canShowQueue() && status == 1

    /** The channel takes calls and the chat has an attender to call. */
    val isCallEnabledForAttender: Boolean
        get() = attenderId != null && com.zoho.livechat.android.provider.MobilistenInitProvider.e()
            ?.let { app.preferences.ChatPreferences.getInstance(it).getChannel() }?.callConfigurations?.enabled == true
}
