package com.zoho.livechat.android

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import app.auth.AuthManager
import app.lifecycle.ActivityLifecycleTracker
import app.listener.ResultListener
import app.manager.ApplicationManager
import app.models.SalesIQAuth
import app.repository.SettingsRepository
import app.chat.util.ListenerUtil
import com.zoho.livechat.android.listeners.SalesIQActionListener
import listeners.SalesIQChatListener
import com.zoho.livechat.android.modules.knowledgebase.ui.listeners.OpenResourceListener
import com.zoho.livechat.android.ui.activities.ArticlesActivity
import com.zoho.livechat.android.provider.MobilistenInitProvider
import response.OperationResult
import style.AppStyle

/**
 * The component's facade for the host app.
 */
object ZohoLiveChat {
    private var applicationManager: ApplicationManager? = null

    /** The manager of the started host application; null before the component has started. */
    @JvmStatic
    fun getApplicationManager(): ApplicationManager? = MobilistenInitProvider.a.e()?.let { application ->
        applicationManager?.takeIf { it.application === application }
            ?: ApplicationManager(application).also { applicationManager = it }
    }

    /**
     * Removes the visitor's local data so that a visitor can be registered afresh: the chat
     * screens close (on the main thread), the stored auth and session go unless kept, and a given JWT auth is dropped.
     */
    @JvmStatic
    fun clearDataForRegisterVisitor(
        context: Context?,
        keepAuth: Boolean,
        keepSession: Boolean,
        auth: SalesIQAuth?,
        listener: ResultListener?,
        onCleared: () -> Unit,
    ) {
        context?.let {
            ContextCompat.getMainExecutor(it).execute { ActivityLifecycleTracker.getInstance().finishLiveChatActivities() }
        }
        SettingsRepository.getInstance().clearVisitorData(keepAuth, keepSession)
        // The next visitor starts with none of the old one's conversations, messages, ids and details, session or sync times.
        MobilistenInitProvider.e()?.let { application ->
            com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource().clear()
            app.repository.MessageRepository.getInstance(application).clearMessages()
            app.preferences.ChatPreferences.getInstance(application).clearVisitorData()
            app.session.ChatSession.getInstance(application).clear()
            app.session.ChatSessionStore.clearInstance()
            app.wmsconnection.WmsEventFeed.stop()
            app.wms.WmsStatus.setConnected(false) // the next visitor connects afresh
        }
        AuthManager.removeAuthIfJwt(auth)
        listener?.onResult(OperationResult.success(Unit))
        onCleared()
    }

    /** The chat's settings the host app gives. */
    object ChatSettings {
        /** The question the chat box is filled with when the chat screen opens; null for none. */
        @JvmStatic
        fun getDefaultQuestion(): String? = MobilistenInitProvider.e()
            ?.let { app.preferences.ChatPreferences.getInstance(it).getString("default_question").data }

        @JvmStatic
        fun setDefaultQuestion(question: String?) = preferences { putString("default_question", question) }

        /** The chat screen's title in place of the channel's; null for the channel's. */
        @JvmStatic
        fun setTitle(title: String?) = preferences { putString(ListenerUtil.KEY_CUSTOM_TITLE, title) }

        /** Whether the visitor may type in a closed chat to reopen it. */
        @JvmStatic
        fun setChatInputAllowed(allowed: Boolean) = preferences { putBoolean(ListenerUtil.KEY_CHAT_INPUT_ALLOWED, allowed) }

        private fun preferences(write: app.preferences.ChatPreferences.() -> Unit) {
            MobilistenInitProvider.e()?.let { app.preferences.ChatPreferences.getInstance(it).write() }
        }

        @Volatile
        private var chatListener: SalesIQChatListener? = null

        /** The host's listener of the chat's events, called by LiveChatUtil.triggerChatListener. */
        @JvmStatic
        fun setChatListener(listener: SalesIQChatListener?) {
            chatListener = listener
        }

        @JvmStatic
        fun getChatListener(): SalesIQChatListener? = chatListener
    }

    /**
     * The client actions the host app offers on chat cards: their names, the handler that does
     * them, and how long a card waits for the handler's answer.
     */
    object ChatActions {
        private val actionNames = LinkedHashSet<String>()
        private var actionListener: SalesIQActionListener? = null

        /** Shows the card actions named [names] (other client actions are hidden). */
        @JvmStatic
        fun register(vararg names: String) {
            actionNames.addAll(names)
        }

        @JvmStatic
        fun unregister(name: String) {
            actionNames.remove(name)
        }

        @JvmStatic
        fun getActionNames(): Set<String> = actionNames

        @JvmStatic
        fun setActionListener(listener: SalesIQActionListener?) {
            actionListener = listener
        }

        @JvmStatic
        fun getActionListener(): SalesIQActionListener? = actionListener

        /** How long (ms) a card waits for the host's answer before it shows a timeout. */
        @JvmStatic
        fun setTimeout(timeoutMillis: Long) {
            AppStyle.getPreferences().edit().putLong("timeout", timeoutMillis).apply()
        }
    }

    /** The knowledge base's resources, opened on their own screen. */
    object KnowledgeBase {
        /** The kinds of resource. */
        enum class ResourceType { Articles }

        /** Opens the resource [id] of [type]; [listener] hears whether the screen could be opened. */
        @JvmStatic
        fun open(type: ResourceType, id: String?, listener: OpenResourceListener?) {
            val application = MobilistenInitProvider.e()
            when {
                application == null -> listener?.onFailure(NOT_STARTED, "The component has not started")
                id.isNullOrEmpty() -> listener?.onFailure(INVALID_ID, "No resource id")
                else -> {
                    application.startActivity(
                        Intent(application, ArticlesActivity::class.java).putExtra("article_id", id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                    listener?.onSuccess()
                }
            }
        }

        const val NOT_STARTED = 600
        const val INVALID_ID = 601
    }

    /** The visitor's details the component keeps. */
    object Visitor {
        /** The visitor's email; null when none is known or the component has not started. */
        @JvmStatic
        fun getEmail(): String? = MobilistenInitProvider.e()
            ?.let { app.preferences.ChatPreferences.getInstance(it).getVisitorEmail() }

        /** Registers ([app.models.AuthenticationType.Register]) or logs in the visitor [auth] names; [listener] hears the outcome. */
        @JvmStatic
        fun authenticate(auth: com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth, type: app.models.AuthenticationType, listener: ResultListener?) {
            AuthManager.authenticate(auth, type, { listener?.onResult(OperationResult.success(Unit)) }) { listener?.onResult(OperationResult.failure(it)) }
        }

        /** Signs the visitor out and removes all its data, for the next visitor to start afresh; [listener] hears the outcome. */
        @JvmStatic
        fun clearData(listener: ResultListener?) {
            AuthManager.clearVisitorDataAndNotify(false, AuthManager.getSalesIQAuth(), listener)
        }
    }
}
