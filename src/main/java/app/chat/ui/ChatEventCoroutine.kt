/*
 * Dispatches one local broadcast intent to the chat screen. run reads the "message" extra and
 * calls the handler for the first keyword that matches. That handler updates the given
 * ChatFragment's chat, ids, timers, toolbar, adapter and dialogs. Keywords are tested in a fixed
 * order, and the status-4 guard sits after the refresh, list, app-status, trigger, deletion,
 * keyboard and feedback branches, so those still run for such a chat while the later ones do not.
 * Several chat lookups are moved to Dispatchers.IO with withContext, and their results are written
 * back to the fragment after the switch returns. The translation notice opens a dialog whose
 * buttons send a ChatStatusRequest.
 */
package app.chat.ui

import android.content.DialogInterface
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import style.AppStyle
import app.chat.transcript.ChatStatusRequest
import app.color.ColorUtils
import app.dialogs.AlertDialogHelper
import app.resources2.AttrResources
import app.resources2.StringRes
import usecases.SyncMessagesUseCase.SyncType
import livechat.ui.view.StringUtils
import helpers.ViewUtils
import app.conversation.WaitingChatStore
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.modules.conversations.data.local.entities.WaitingChatDetails
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds one received intent and the fragment it acts on. Every handler reads extras from that same
 * intent, so an instance serves one run call.
 */
internal class ChatEventCoroutine(private val intent: Intent, private val fragment: ChatFragment) {
    suspend fun run() {

        // received is null when the intent has no "message" extra. Kotlin's nullable-receiver
        // equals(..., ignoreCase = true) returns false for null, so a null message falls through
        // every branch without throwing.
        val received = intent.getStringExtra("message")

        if (received != null && received.equals("refreshchat", ignoreCase = true)) {
            val recChatId = intent.getStringExtra("chid")
            val recAnnounceId = intent.getStringExtra("conversation_id")
            // onflag keeps the status from before the refresh. handleRefreshChatWithChid compares
            // it with the reloaded chat and redraws the whole list only when the status changed.
            val onflag = fragment.chat?.status
            // A refresh that names neither a chat id nor a conversation id has nothing to match,
            // so it is dropped.
            if (!StringUtils.isNotNull(recChatId) && !StringUtils.isNotNull(recAnnounceId)) {
                return
            }
            handleRefreshChatWithChid(recChatId, recAnnounceId, onflag)
            return
        }

        if (StringUtils.isNotNull(received)
            && received.equals("refreshchatlist", ignoreCase = true)
        ) {
            fragment.resetChatViewState()
            fragment.refreshMessages()
            return
        }

        if (received.equals("appstatus", ignoreCase = true)) {
            fragment.updateStatusMessage()
            return
        }

        // Unlike the other keywords, triggered_chat is compared case-sensitively.
        if (received != null && received == "triggered_chat") {
            handleTriggeredChat()
            return
        }

        if (received.equals("validate_conversation_for_deletion", ignoreCase = true)) {
            // The validation is launched in the fragment's lifecycleScope instead of being
            // awaited. run returns at once, and the job is cancelled with the fragment's
            // lifecycle.
            fragment.lifecycleScope.launch {
                fragment.validateConversationForDeletion()
            }
            return
        }

        if (received.equals("show_keyboard_in_chat_window", ignoreCase = true)) {
            fragment.showKeyboardInChat()
            return
        }

        // The server took the visitor's rating (FeedbackRemoteDataSource): the rated feedback card is acted on.
        if (received.equals("feedback_rated", ignoreCase = true)) {
            // The card arrives as JSON in the feedback_card extra. The shared Gson instance parses
            // it into a Message before it is handed to the fragment.
            fragment.onMessageAction(app.network.JsonHelper.getGson().fromJson(intent.getStringExtra("feedback_card"), Message::class.java))
            return
        }

        // Once the held chat has status 4, every keyword below is ignored, including closeui, the
        // timers, typing and reconnection.
        if (fragment.chat != null && fragment.chat!!.status == 4) {
            return
        }

        if (received.equals("closeui", ignoreCase = true)) {
            try {
                fragment.activity?.finish()
            } catch (t: Throwable) {
                LiveChatUtil.log(t)
            }
            return
        }

        if (received.equals("setTitle", ignoreCase = true)) {
            fragment.setTitle()
            return
        }

        if (received.equals("chattimerstart", ignoreCase = true)) {
            val start = StringUtils.toLong(intent.getStringExtra("endtimerstart"))
            // toIntOrZero turns a missing or non-numeric endtimertime into 0 before the response
            // timer starts.
            val total = StringUtils.toIntOrZero(intent.getStringExtra("endtimertime"))
            val recChatId = intent.getStringExtra("chid")
            fragment.startResponseTimer(start, total)
            // After the timer starts, a refreshchat message for the same chid is re-posted on the
            // receivelivechat action through LocalBroadcastManager. It is sent only when the
            // application manager and its application are available.
            val localIntent = Intent("receivelivechat").apply {
                putExtra("message", "refreshchat")
                putExtra("chid", recChatId)
            }
            val application = ZohoLiveChat.getApplicationManager()?.application
            application?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(localIntent) }
            return
        }

        if (received.equals("endchattimer", ignoreCase = true)) {
            handleEndChatTimer()
            return
        }

        if (received.equals("ontyping", ignoreCase = true)) {
            handleTyping()
            return
        }

        if (received.equals("wmsconnect", ignoreCase = true)) {
            handleWmsConnect()
            return
        }

        if (received.equals("networkstatus", ignoreCase = true)) {
            handleNetworkStatus()
            return
        }

        if (received != null && received.equals("wms_status_change", ignoreCase = true)) {
            fragment.chatViewHolder.refresh()
            return
        }
    }

    /**
     * Reloads the fragment's chat in up to three lookups: by chat id, by conversation id, then
     * again by chat id when it matches the held chat. It pushes the result into the view model and
     * adapter. Then it applies at most one of the extras in this priority: endchat, sentmail,
     * StartWaitingTimer, then EndWaitingTimer or show_connected_to_banner.
     */
    private suspend fun handleRefreshChatWithChid(
        recChatId: String?,
        recAnnounceId: String?,
        onflag: Int?
    ) {
        // Besides the open chat, a chat without an id yet is refreshed while it is temporary or triggered
        if ((StringUtils.isNotNull(fragment.chatId) &&
                fragment.chatId == recChatId ||
                fragment.chatId == null &&
                (fragment.chat?.chid.equals("temp_chid", ignoreCase = true) ||
                    fragment.chat?.isTriggeredChat == true) &&
                !LiveChatUtil.isFormContextStarted()) &&
            !intent.hasExtra("sentmail")
        ) {
            // The condition groups as (chat id set and equal) or (no chat id, chat temporary or
            // triggered, form context not started), and any sentmail extra skips it. For example,
            // chatId null with chid temp_chid loads recChatId. A null lookup keeps the current
            // chat, but the current chat id is still set to recChatId.
            val foundChat = withContext(Dispatchers.IO) { LiveChatUtil.getChat(recChatId) }
            if (foundChat != null) {
                fragment.chat = foundChat
            }
            LiveChatUtil.setCurrentChatID(recChatId)

            // The fragment's chatId is then taken from the loaded chat, so a temporary chat picks
            // up its real chid.
            if (StringUtils.isNotNull(fragment.chat) && StringUtils.isNotNull(fragment.chat?.chid)) {
                val fallbackChatId = fragment.chat?.chid
                fragment.chatId = fallbackChatId
            }
        } else {
            fragment.activity?.invalidateOptionsMenu()
        }

        // The conversation id matches either the acknowledgement key exactly or the chat's convID
        // ignoring case. Otherwise the options menu is rebuilt, as in the first pass.
        if (!recAnnounceId.isNullOrEmpty() &&
            (StringUtils.isNotNull(fragment.ackKey) && fragment.ackKey == recAnnounceId ||
                StringUtils.isNotNull(fragment.chat) &&
                fragment.chat?.convID.equals(recAnnounceId, ignoreCase = true))
        ) {
            val convoChat = withContext(Dispatchers.IO) {
                LiveChatUtil.getChatFromConvID(recAnnounceId)
            }
            convoChat?.let { fragment.chat = it }
            if (StringUtils.isNotNull(fragment.chat) && StringUtils.isNotNull(fragment.chat?.chid)) {
                fragment.chatId = fragment.chat?.chid
            }
        } else {
            fragment.activity?.invalidateOptionsMenu()
        }

        if (StringUtils.isNotNull(fragment.chat) && recChatId.equals(fragment.chat?.chid, ignoreCase = true)) {
            // This lookup runs only when recChatId equals the held chat's chid, so the title is
            // set from the freshest stored chat.
            val refreshedChat = withContext(Dispatchers.IO) { LiveChatUtil.getChat(recChatId) }
            refreshedChat?.let { fragment.chat = it }
            fragment.setTitle()
        }

        if (StringUtils.isNotNull(fragment.chat)) {
            // The view model is pointed at the held chat's conversation and chid. A full
            // notifyDataSetChanged happens only when the status differs from onflag; for example,
            // status 2 before and 3 after redraws the list.
            fragment.chatViewModel.setAndRefreshCurrentConversationData(
                fragment.chat!!.convID,
                fragment.chat!!.chid
            )
            fragment.adapter?.setChat(fragment.chat)
            if (onflag != fragment.chat?.status) {
                fragment.adapter?.notifyDataSetChanged()
            }
        }

        // The extras below act only on the chat this refresh names. endchat wins over sentmail,
        // which wins over the waiting-timer extras, and the method returns here.
        if (StringUtils.isNotNull(fragment.chat) && recChatId.equals(fragment.chat?.chid, ignoreCase = true)) {
            if (intent.hasExtra("endchat")) {
                fragment.chatViewModel.resetMessageActionState()
                // Hides the timer and chat views and clears the messages. It cancels the end, chat
                // and waiting timers, so none of them keeps running for the ended chat, and hides
                // the keyboard.
                fragment.chatViewHolder.getTimerView().visibility = View.GONE
                fragment.hideChatViews()
                fragment.clearMessages()
                fragment.resetTimer()
                fragment.endTimer?.cancel()
                fragment.getChatTimer()?.cancel()
                fragment.waitingTimer?.cancel()
                LiveChatUtil.hideKeyboard(fragment.chatViewHolder.getMessageInput())
                fragment.updateQueueLayout()
                fragment.adapter?.notifyDataSetChanged()
                // The input bar is set for the ended chat (the bar that starts a new one).
                fragment.refreshMessages()
                // The options close: the ended chat's menu has other items.
                fragment.activity?.closeOptionsMenu()
                fragment.getOpenDialog()?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
            } else if (intent.hasExtra("sentmail")) {
                // sentmail true shows the sent toast and false shows the not-sent one. In both
                // cases the chat view state is reset.
                if (intent.getBooleanExtra("sentmail", false)) {
                    Toast.makeText(fragment.context, StringRes.mailSent, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(
                        fragment.context,
                        StringRes.mailNotSent,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                fragment.resetChatViewState()
            } else if (intent.hasExtra("StartWaitingTimer")) {
                val targetChat = fragment.chat
                if (targetChat != null) {
                    // A countdown starts only when the chat has a positive start time and the
                    // configured waiting time parses to a positive number. For example, a start
                    // time of 0 skips it. If the queue can't be shown, the banner is hidden and
                    // any waiting timer stopped.
                    if (targetChat.waitingTimerStartTime > 0 && LiveChatUtil.getInteger(LiveChatUtil.getChatWaitingTime()) > 0) {
                        fragment.startCountdown(
                            targetChat.waitingTimerStartTime,
                            LiveChatUtil.getInteger(LiveChatUtil.getChatWaitingTime()).toLong()
                        )
                    } else if (!targetChat.canShowQueue()) {
                        fragment.chatViewHolder.getBannerView().visibility = View.GONE
                        fragment.waitingTimer?.cancel()
                    }
                }
                fragment.updateQueueLayout()
            } else if (intent.hasExtra("EndWaitingTimer") ||
                intent.hasExtra("show_connected_to_banner")
            ) {
                // EndWaitingTimer cancels endTimer. The queue layout is redrawn for either extra,
                // and the connected banner also needs a non-empty attender_name.
                if (intent.hasExtra("EndWaitingTimer")) {
                    fragment.endTimer?.cancel()
                }
                fragment.updateQueueLayout()
                if (intent.hasExtra("show_connected_to_banner") &&
                    StringUtils.isNotNull(intent.getStringExtra("attender_name"))
                ) {
                    fragment.showConnectedBanner(
                        true,
                        intent.getStringExtra("attender_name")
                    )
                }
            } else {
                fragment.updateQueueLayout()
            }

            // istranslated is checked after whichever branch ran above and opens the translation
            // dialog.
            if (intent.getBooleanExtra("istranslated", false)) {
                showTranslatedNotice()
            }
            return
        }

        // This is reached only when recChatId doesn't match the held chat. An offlinecase extra
        // reloads the chat on the current thread, and the chat becomes null if the lookup returns
        // null.
        if (intent.hasExtra("offlinecase")) {
            fragment.chat = LiveChatUtil.getChat(recChatId)
            fragment.updateQueueLayout()
        }
    }

    /**
     * Resolves a triggered chat against the waiting entry stored under the fragment's ackKey. A
     * failed update for this key stops the waiting job. has_to_wait stores the bot's id, name and
     * intelligent flag, then starts waiting. A plain trigger without an acknowledgement key
     * restores the waiting chat; any other trigger restores the chat for the intent's key.
     */
    private suspend fun handleTriggeredChat() {
        val triggerAttenderId = intent.getStringExtra("bot_id")
        val triggerAttenderName = intent.getStringExtra("bot_name")
        val isIntelligentTrigger = intent.getBooleanExtra("is_intelligent_trigger", false)

        LiveChatUtil.log(
            "AnnonId 1 ChatFragment received " + triggerAttenderId + " " +
                    WaitingChatStore.getWaitingChatDetails(fragment.ackKey) +
                    " " + intent.extras?.toString()
        )

        if (intent.getBooleanExtra("update_as_failed", false) &&
            intent.getStringExtra("acknowledgement_key") == fragment.ackKey
        ) {
            fragment.waitingJob?.cancel()
            return
        }

        if (intent.getBooleanExtra("has_to_wait", false)) {
            val details = WaitingChatDetails(
                triggerAttenderId,
                triggerAttenderName,
                isIntelligentTrigger
            )
            WaitingChatStore.setWaitingChatDetails(fragment.ackKey, details)
            fragment.handleWaitingChat()
        } else if (!intent.getBooleanExtra("must_force_load_triggered_chat", false) &&
            intent.getStringExtra("acknowledgement_key").isNullOrEmpty()
        ) {
            val details = WaitingChatStore.getWaitingChatDetails(fragment.ackKey)
            // If the stored attenderId is "b1" and bot_id is "b1", the chat is restored; a
            // different bot_id restores only when is_intelligent_trigger is true. With no stored
            // entry, a missing bot_id also matches. On a restore, input is re-enabled and the send
            // button made opaque.
            if (details?.attenderId == triggerAttenderId || isIntelligentTrigger) {
                WaitingChatStore.setWaitingChatDetails(fragment.ackKey, null)
                fragment.restoreChat(fragment.ackKey)
                fragment.waitingJob?.cancel()
                fragment.chatViewHolder.getMessageInput()?.isEnabled = true
                fragment.chatViewHolder.getSendButton().alpha = 1.0f
            }
        } else {
            fragment.restoreChat(intent.getStringExtra("acknowledgement_key"))
        }
    }

    private suspend fun handleEndChatTimer() {
        // The && pairs group before ||, so a match on either the chat id or the acknowledgement
        // key is enough.
        if (fragment.chatId != null &&
            fragment.chatId == intent.getStringExtra("chat_id") ||
            fragment.ackKey != null &&
            fragment.ackKey == intent.getStringExtra("acknowledgement_key")
        ) {
            fragment.chatViewHolder.getTimerView().visibility = View.GONE
            fragment.getChatTimer()?.cancel()

            val chatId = fragment.chatId
            if (chatId != null && chatId.isNotEmpty() &&
                fragment.chatId == intent.getStringExtra("chat_id")
            ) {
                // The chat is reloaded by id only when the id matched. Otherwise the
                // acknowledgement key is used as a conversation id for the lookup, on the current
                // thread.
                fragment.chat = withContext(Dispatchers.IO) { LiveChatUtil.getChat(fragment.chatId) }
            } else {
                fragment.chat = LiveChatUtil.getChatFromConvID(
                    intent.getStringExtra("acknowledgement_key")
                )
            }
            // The response timer restarts from the reloaded chat's stored start and end times,
            // each 0 when missing or unparsable.
            fragment.startResponseTimer(
                StringUtils.orZero(fragment.chat?.timerStartTime),
                StringUtils.toIntOrZero(fragment.chat?.timerEndTime)
            )
            fragment.resetChatViewState()
        }
    }

    /**
     * Shows the typing subtitle only when typing is true, the chid matches the chat's rchatid
     * ignoring case, and the status is neither 3 nor 4. Every other case clears the subtitle, so a
     * typing=false broadcast also ends the indicator.
     */
    private suspend fun handleTyping() {
        val triggerChatId = intent.getStringExtra("chid")
        val typingVal = intent.getBooleanExtra("typing", false)

        if (StringUtils.isNotNull(fragment.chat) && triggerChatId != null &&
            triggerChatId.equals(fragment.chat?.rchatid, ignoreCase = true) && typingVal &&
            fragment.chat?.status != 4 && fragment.chat?.status != 3
        ) {
            fragment.toolbar?.let { ViewUtils.setSubtitle(it, it.context.getString(StringRes.typingIndicator)) }
        } else {
            fragment.toolbar?.subtitle = null
        }
    }

    /**
     * Disables input and clears the subtitle, then resets and refreshes the views. When transcript
     * sync is enabled and the chat has a visitor id or status 7, the view model is asked for a
     * Reconnection sync.
     */
    private suspend fun handleWmsConnect() {
        fragment.setChatEnabled(false)
        fragment.updateInputLayout()
        fragment.toolbar?.subtitle = null
        fragment.resetChatViewState()
        val holder = fragment.chatViewHolder
        holder.refresh()

        if (AppStyle.canSyncTranscript()) {
            if (StringUtils.isNotNull(fragment.chat?.visitorid) ||
                fragment.chat?.status == 7
            ) {
                fragment.chatViewModel.syncMessagesTranscript(
                    fragment.chat!!.convID,
                    fragment.chat!!.visitorid,
                    fragment.chat!!.chid!!,
                    fragment.chat!!.rchatid,
                    type = SyncType.Reconnection
                )
            }

            // The latest value of messagesStateFlow is rendered, or nothing when it is null.
            val currentList = fragment.chatViewModel.messagesStateFlow.value
            currentList?.let { fragment.renderMessages(it) }
        }
    }

    /**
     * Same flow as handleWmsConnect, but without disabling input; the sync goes through
     * syncTranscript.
     */
    private suspend fun handleNetworkStatus() {
        fragment.refreshMessages()
        fragment.chatViewHolder.refresh()

        if (AppStyle.canSyncTranscript()) {
            if (StringUtils.isNotNull(fragment.chat?.visitorid) ||
                fragment.chat?.status == 7
            ) {
                syncTranscript(fragment.chat?.visitorid, !fragment.chatViewModel.isInitialTranscriptCallCompleted)
            }

            val currentList = fragment.chatViewModel.messagesStateFlow.value
            currentList?.let { fragment.renderMessages(it) }
        }
    }

    /**
     * Starts a Reconnection sync for the held chat's conversation, chid and rchatid, using the
     * given visitor id.
     */
    private fun syncTranscript(visitorId: String?, isInitialCall: Boolean) {
        fragment.chatViewModel.syncMessagesTranscript(
            fragment.chat?.convID,
            visitorId,
            fragment.chat!!.chid!!,
            fragment.chat?.rchatid,
            type = SyncType.Reconnection
        )
    }

    private fun showTranslatedNotice() {
        val sourceLang = intent.getStringExtra("lang")
        val consentLabel =
            LiveChatUtil.getGoogleTranslateConsentConfig() == 2

        val message = SpannableString(fragment.getString(StringRes.translatedNotice))
        val linkText = fragment.getString(StringRes.translationPolicyLink)

        var finalMessage = message
        val consentPolicyUrl = LiveChatUtil.getGoogleTranslateConsentPolicyUrl()
        if (!TextUtils.isEmpty(consentPolicyUrl)) {
            // With a policy URL, the link text is appended after one space, and both spans run
            // from message.length + 1 to the end, covering only the link. For example, a
            // 20-character notice and a 6-character link give a 27-character string with spans
            // over 21..27.
            finalMessage = SpannableString("$message $linkText").apply {
                setSpan(
                    LinkSpan(consentPolicyUrl, fragment),
                    message.length + 1,
                    this.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(ColorUtils.getAccentColor(fragment.activity)),
                    message.length + 1,
                    this.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }

        val positiveLabel = if (consentLabel) {
            fragment.getString(StringRes.translationConsentAllow)
        } else {
            fragment.getString(StringRes.translationOk)
        }

        // In non-consent mode this OK click sends nothing, because onTranscriptConfirmed only
        // sends when consent was asked.
        val positiveClick = DialogInterface.OnClickListener { dialog, which ->
            onTranscriptConfirmed(consentLabel, fragment, sourceLang, dialog, which)
        }
        val neutralLabel = if (consentLabel) fragment.getString(StringRes.translationConsentDeny) else null
        val negativeClick = DialogInterface.OnClickListener { dialog, which ->
            onTranscriptDeclined(fragment, sourceLang, dialog, which)
        }

        // The deny label and negative listener are passed only in consent mode; otherwise both are
        // null. The dialog is kept in fragment.dialog2.
        val alertDialog = AlertDialogHelper.showAlert(
            fragment.activity,
            fragment.getString(StringRes.translatedDialogTitle),
            finalMessage,
            positiveLabel,
            positiveClick,
            negativeButtonText = neutralLabel,
            negativeButtonListener = negativeClick.takeIf { consentLabel },
            buttonColor = ColorUtils.getColor(
                fragment.activity,
                AttrResources.chatAccent
            ),
            isCancelable = false
        )
        fragment.dialog2 = alertDialog
    }

    /**
     * These are the button handlers; they receive the fragment and language as parameters instead
     * of reading instance state.
     */
    private companion object {
        // The consent is only sent when the dialog asked for it
        fun onTranscriptConfirmed(
            consentRequired: Boolean,
            fragment: ChatFragment,
            lang: String?,
            dialog: DialogInterface,
            which: Int
        ) {
            if (consentRequired) {
                ChatStatusRequest(fragment.chat?.visitorid, lang, true).send()
            }
        }

        /**
         * A denial is reported for the held chat's visitor id with false as the consent flag. It
         * is wired to a button only in consent mode.
         */
        fun onTranscriptDeclined(
            fragment: ChatFragment,
            lang: String?,
            dialog: DialogInterface,
            which: Int
        ) {
            ChatStatusRequest(fragment.chat?.visitorid, lang, false).send()
        }
    }
}
