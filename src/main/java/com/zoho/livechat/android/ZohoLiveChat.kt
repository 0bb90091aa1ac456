package com.zoho.livechat.android

import android.content.Context
import androidx.core.content.ContextCompat
import app.auth.AuthManager
import app.lifecycle.ActivityLifecycleTracker
import app.listener.ResultListener
import app.manager.ApplicationManager
import app.models.SalesIQAuth
import app.repository.SettingsRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider
import response.OperationResult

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
        AuthManager.removeAuthIfJwt(auth)
        listener?.onResult(OperationResult.success(Unit))
        onCleared()
    }

    // chat screen C
    /** The chat's settings the host app gives. */
    object ChatSettings {
        /** The question the chat box is filled with when the chat screen opens; null for none. */
        @JvmStatic
        fun getDefaultQuestion(): String? = MobilistenInitProvider.e()
            ?.let { app.preferences.ChatPreferences.getInstance(it).getString("default_question").data }
    }
}
