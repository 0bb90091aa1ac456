package app.session

import app.resources2.ChatState
import com.google.gson.Gson
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.conversations.data.local.entities.SalesIQConversationAttributes
import com.zoho.livechat.android.modules.core.domain.entities.Channel

internal class ChatSessionStore private constructor() {

    companion object {
        private var instance: ChatSessionStore? = null
        private val lock = Any()
        /**
         * This map lives in the companion, not the instance. Every instance shares it, and
         * clearInstance does not empty it.
         */
        val flags = HashMap<String, Boolean>()

        @JvmStatic
        fun getOrCreateInstance(): ChatSessionStore =
            synchronized(lock) { instance ?: ChatSessionStore().also { instance = it } }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }

    }

    fun putFlag(key: String, b: Boolean) {
        flags[key] = b
    }

    fun getFlag(key: String) : Boolean? {
        return flags[key]
    }

    val gsonLazy by lazy { Gson() }

    val keys: Set<Any> by lazy { LinkedHashSet() }
    var tempMap: HashMap<Any, Any> = HashMap()
    var conversations: LinkedHashMap<Any, Any> = LinkedHashMap()
    var pending: LinkedHashMap<Any, Any> = LinkedHashMap()
    val mapLazy: Map<Any, Any> by lazy { mutableMapOf<Any, Any>() }
    var queue: LinkedHashMap<Any, Any> = LinkedHashMap()

    /**
     * This clears only these four maps. keys, mapLazy, cacheLazy, attributes and the scalar fields
     * keep their values.
     */
    fun clearCaches() {
        tempMap.clear()
        queue.clear()
        conversations.clear()
        pending.clear()
    }

    val cacheLazy: HashMap<Any, Any> by lazy { HashMap() }
    var attributes: HashMap<Any, Any>? = null

    var formMessage: Form.Message? = null
    var ready: Boolean? = null
    var visitorId: String? = null
    var chatState: ChatState? = null
    var channel: Channel? = null
    var muted: Boolean? = null

    var updateTime: Long? = null
    var online: Boolean? = null
    /** The attributes the visitor gave each conversation, by acknowledgement key. */
    private val conversationAttributes = HashMap<String?, SalesIQConversationAttributes>()
    var active = false
    var lastMessageTime: Long? = null
        private set

    private var defaultConversationAttributes: SalesIQConversationAttributes? = null
    private val joinedConversations = HashSet<String?>()
    private val customInfo = HashMap<String, String>()
    private var visitorDetails: Map<String, String>? = null
    private var department: String? = null
    private var chatRequestTime: Long? = null
    private var callRequestTime: Long? = null

    fun getConversationAttributes(): MutableMap<String?, SalesIQConversationAttributes> = conversationAttributes

    /** The attributes for conversations the visitor has not given their own. */
    fun getDefaultConversationAttributes(): SalesIQConversationAttributes? = defaultConversationAttributes

    fun setDefaultConversationAttributes(attributes: SalesIQConversationAttributes?) {
        defaultConversationAttributes = attributes
    }

    /** The ids of the conversations joined in this session. */
    fun getJoinedConversations(): MutableSet<String?> = joinedConversations

    /** The host app's custom visitor info sent with a new conversation. */
    fun getCustomInfo(): MutableMap<String, String> = customInfo

    fun getVisitorDetails(): Map<String, String>? = visitorDetails

    fun setVisitorDetails(details: Map<String, String>?) {
        visitorDetails = details
    }

    /** The department the host app routes new conversations to. */
    fun getDepartment(): String? = department

    fun setDepartment(name: String?) {
        department = name
    }

    /** When the visitor asked for the chat or call being opened. */
    fun getChatRequestTime(): Long? = chatRequestTime

    fun setChatRequestTime(time: Long?) {
        chatRequestTime = time
    }

    fun getCallRequestTime(): Long? = callRequestTime

    fun setCallRequestTime(time: Long?) {
        callRequestTime = time
    }

    /** The forms shown to the visitor, by the key of the status they are shown in (app.forms.formKeyOf). */
    var forms: HashMap<String, Form.Message>? = HashMap()
}
