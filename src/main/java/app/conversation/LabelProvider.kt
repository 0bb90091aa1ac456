package app.conversation

import android.content.Context
import com.zoho.livechat.android.R

/**
 * The words shown beside messages and dividers, from the app's strings.
 */
class LabelProvider(private val context: Context) {
    fun sendingLabel(): String = context.getString(R.string.kit_message_sending)

    fun failedLabel(): String = context.getString(R.string.kit_message_failed)

    fun sentJustNowLabel(): String = context.getString(R.string.kit_message_sent_just_now)

    fun sentAtLabel(time: String): String = context.getString(R.string.kit_message_sent_at, time)

    fun formFailedLabel(): String = context.getString(R.string.kit_form_failed)

    fun justNowLabel(): String = context.getString(R.string.kit_message_just_now)

    fun newMessagesLabel(): String = context.getString(R.string.kit_new_messages)
}
