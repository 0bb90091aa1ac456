package com.zoho.livechat.android.ui.activities

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import app.chat.ui.ChatFragment
import app.ui.LiveChatActivity
import com.zoho.livechat.android.R

/**
 * The chat screen: its container holds the chat fragment, which gets the intent's extras (chid,
 * convID, question, department_id, …) as its arguments.
 */
class ChatActivity : LiveChatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.livechat_activity_chat)
        setTitle(R.string.livechat_chat_title)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.livechat_chat_container, ChatFragment().apply { arguments = intent.extras ?: Bundle() })
                .commitNow()
        }
    }

    /** The toolbar behind this screen's action bar (the theme's own); null while the window has none. */
    fun getToolbar(): Toolbar? = findViewById(androidx.appcompat.R.id.action_bar)
}
