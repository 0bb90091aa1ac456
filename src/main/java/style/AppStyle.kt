package style

import android.content.res.Resources
import android.graphics.Typeface
import android.util.TypedValue
import app.fab.LauncherManager
import app.preferences.ChatPreferences
import com.zoho.livechat.android.modules.common.ui.views.MobilistenToggleFAB
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * The component's look: the launcher's across activities (whether the anchored toggle button shows,
 * and where the windows sit) and the chat cards' measures and typefaces.
 */
object AppStyle {
    /** The screen's height: the image viewer shows its image over the whole screen. */
    @JvmStatic
    fun getImageHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /** The screen's width. */
    @JvmStatic
    fun getImageWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    /** The shade behind the image viewer's toolbar: the status bar and a toolbar (56dp) high. */
    @JvmStatic
    fun getOverlayHeight(): Int {
        val system = Resources.getSystem()
        val statusBarId = system.getIdentifier("status_bar_height", "dimen", "android")
        val statusBar = if (statusBarId != 0) system.getDimensionPixelSize(statusBarId) else 0
        return statusBar + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, system.displayMetrics).toInt()
    }

    /** The toggle button's last visibility; each new launcher window starts with it. */
    var launcherVisibility: MobilistenToggleFAB.FabsVisibility? = null
        private set

    @JvmStatic
    fun setLauncherVisibility(offset: Float, isVisible: Boolean, position: MobilistenToggleFAB.Position) {
        val visibility = MobilistenToggleFAB.FabsVisibility(offset, isVisible, position)
        launcherVisibility = visibility
        LauncherManager.getLauncherViews().values.forEach { it.binding?.view?.fabsVisibility = visibility }
    }

    /** Puts every launcher window back at its default place on the screen as it now is. */
    @JvmStatic
    fun restoreLauncherLayout() {
        LauncherManager.getLauncherViews().values.forEach { holder ->
            holder.quaternaryLayoutParams?.let { LauncherManager.placeAtDefault(it) }
            LauncherManager.updateLauncherViewLayout(holder)
        }
    }

    /** Device-independent pixels to pixels, rounded. */
    @JvmStatic
    fun dpToPx(dp: Float): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)

    /** The regular face of the cards' text. */
    @JvmStatic
    fun getRegularTypeface(): Typeface = Typeface.create("sans-serif", Typeface.NORMAL)

    /** The medium face of the cards' titles and buttons. */
    @JvmStatic
    fun getMediumTypeface(): Typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

    @JvmStatic
    fun getBoldTypeface(): Typeface = Typeface.create("sans-serif", Typeface.BOLD)

    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /** The face of secondary text (a list row's title and details). */
    @JvmStatic
    fun getSecondaryTypeface(): Typeface = getRegularTypeface()

    /** The face of primary text beside a control (an audio message's duration). */
    @JvmStatic
    fun getPrimaryTypeface(): Typeface = getMediumTypeface()

    private val preferences: ChatPreferences?
        get() = MobilistenInitProvider.e()?.let { ChatPreferences.getInstance(it) }

    /** The visitor's id the server gave on connecting. */
    @JvmStatic
    fun getVisitorId(): String? = preferences?.getVisitorWmsId()

    /** The style (topic) chosen for new conversations, when the host set one. */
    @JvmStatic
    fun getStyleId(): String? = preferences?.getString("style_id")?.data

    /** The visitor can chat (the channel's setting). */
    @JvmStatic
    fun isChatEnabled(): Boolean = com.zoho.livechat.android.utils.LiveChatUtil.isChatEnabled()

    /** Voice notes are on in the channel's settings. */
    @JvmStatic
    fun isVoiceNoteEnabled(): Boolean = com.zoho.livechat.android.utils.LiveChatUtil.isVoiceMessageEnabled()

    /** The form question being answered may be skipped. */
    @JvmStatic
    fun canSkip(): Boolean = app.session.ChatSessionStore.getOrCreateInstance().formMessage?.meta?.isSkippable == true
    /** Transcripts can be synced with the server: the app's screen (the server's tenant) is known. */
    @JvmStatic
    fun canSyncTranscript(): Boolean = !preferences?.getScreenName().isNullOrEmpty()
    /** Hears the chat window being shown or hidden. */
    fun interface ChatWindowListener {
        fun onChatWindowVisibilityChanged(isVisible: Boolean)
    }

    @Volatile
    private var chatWindowOpen = false

    @Volatile
    private var chatLoading = false

    @Volatile
    private var chatWindowListener: ChatWindowListener? = null

    /** Set by the host to hear the chat window being shown or hidden. */
    @JvmStatic
    fun setChatWindowListener(listener: ChatWindowListener?) {
        chatWindowListener = listener
    }

    @JvmStatic
    fun getChatWindowListener(): ChatWindowListener? = chatWindowListener

    /** Whether the device has a network connection now. */
    @JvmStatic
    fun isNetworkAvailable(): Boolean = network.NetworkMonitor.isConnected()

    /** The chat window is on screen (true) or left (false). */
    @JvmStatic
    fun setChatWindowOpen(open: Boolean) {
        chatWindowOpen = open
    }

    /** The chat window is loading its chat. */
    @JvmStatic
    fun setChatLoading(loading: Boolean) {
        chatLoading = loading
    }

    /** The visitor's chat [chatId] is the active one (or none is, when not [active]). */
    @JvmStatic
    fun setActiveChat(active: Boolean, chatId: String?) {
        state.ChatFlags.activeChatId = if (active) chatId else null
        state.ChatFlags.isActive = active
        // The chat window shows this chat: the conversation's open refreshes it.
        app.preferences2.ChatWindowState.setOpenedChat(if (active) chatId else null)
    }
    /** The chat's own preferences (the host's settings of the chat screen, such as the card actions' "timeout"). */
    @JvmStatic
    fun getPreferences(): android.content.SharedPreferences =
        MobilistenInitProvider.e()!!.getSharedPreferences("siq_chat_preferences", android.content.Context.MODE_PRIVATE)
    /** The input bar offers the attachment slot: file sharing is on in the channel's settings. */
    @JvmStatic
    val isNewInputEnabled: Boolean
        get() = com.zoho.livechat.android.utils.LiveChatUtil.isFileSharingEnabled()
    /** The cards' text typeface: the regular one. */
    @JvmStatic
    fun defaultTypeface(): Typeface = getRegularTypeface()

    /** The cards' action typeface: the medium one. */
    @JvmStatic
    fun mediumTypeface(): Typeface = getMediumTypeface()

    /** The chat's own preferences (see [getPreferences]). */
    @JvmStatic
    fun preferences(): android.content.SharedPreferences = getPreferences()
}
