package start

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModelProvider
import app.lifecycle.ActivityLifecycleTracker
import app.repository.SettingsRepository
import java.util.Base64
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import server.ChatServer

/**
 * Does the host system's part: starts the app by creating each content provider its manifest
 * declares, as Android does before any activity (Robolectric does not create them).
 */
object Host {
    fun start(): Application {
        // Robolectric keeps static state between tests in one JVM; a started process has none.
        ActivityLifecycleTracker::class.java.getDeclaredField("registrationPending").apply {
            isAccessible = true
            setBoolean(null, true)
        }
        // Nor an activity an earlier test left started.
        ActivityLifecycleTracker::class.java.getDeclaredField("startedActivityCount").apply {
            isAccessible = true
            setInt(ActivityLifecycleTracker.getInstance(), 0)
        }
        ActivityLifecycleTracker.setInForeground(false)
        // The view model factory keeps the first Application it was given; a started process has none yet.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply {
            isAccessible = true
            set(null, null)
        }
        // Nor a realtime connection (the last test's server is gone).
        app.wms.WmsStatus.setConnected(false)
        // Nor the singletons that keep the first Application they were given, or a session's state.
        listOf(
            app.repository.MessagesRepository::class.java to "INSTANCE",
            app.conversation.sync.ChatRepository::class.java to "instance",
            app.chat.flow.ChatRepository::class.java to "instance",
            app.storage.ActionStore::class.java to "instance",
            app.storage.AttachmentStore::class.java to "instance",
            commonrepository.CommonRepository::class.java to "instance",
        ).forEach { (type, field) -> type.getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
        app.session.ChatSessionStore.clearInstance()
        app.session.ChatSessionStore.flags.clear()
        // Nor work an earlier test's screen left running.
        scopes.AppScopes.resetScopes()
        // Nor a conversation open in progress (one the last test's screen left waiting holds the lock).
        scopes.AppScopes.Locks.conversationMutex().let { if (it.isLocked) it.unlock() }
        app.visits.VisitRequestStore.setOngoingAddVisitRequestId(null)
        // Nor an unread count the launcher heard in an earlier test.
        app.fab.LauncherManager::class.java.getDeclaredField("unreadCount").apply { isAccessible = true }.setInt(null, 0)
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
            .sortedByDescending { it.initOrder }
            .forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }
        return app
    }

    /** Starts [server] on a free port, then the component, with the base URL setting pointed at it. */
    fun start(server: ChatServer): Application {
        val port = server.start(0)
        return start().also { SettingsRepository.getInstance().baseUrl = "http://127.0.0.1:$port/" }
    }

    /**
     * Lets a screen's work run, the main looper (its clock kept up with real time) and the background
     * threads: for a moment, or, given [done], until it holds (at most 60 s, for a slow first run or a busy machine).
     */
    fun settle(done: (() -> Boolean)? = null) {
        val deadline = System.currentTimeMillis() + if (done == null) 1_500 else 60_000
        do {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            if (done?.invoke() == true) return
            Thread.sleep(50)
        } while (System.currentTimeMillis() < deadline)
    }

    /** A JWT for [subject], signed HS256 with [secret]. */
    fun jwt(subject: String, secret: String): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = encoder.encodeToString("""{"sub":"$subject"}""".toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
        return "$header.$claims." + encoder.encodeToString(mac.doFinal("$header.$claims".toByteArray()))
    }
}
