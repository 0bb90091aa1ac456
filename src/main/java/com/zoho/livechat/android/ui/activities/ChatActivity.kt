package com.zoho.livechat.android.ui.activities

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import app.ui.LiveChatActivity
import com.zoho.livechat.android.R

/**
 * The chat screen. Its container will hold the chat fragment; until then it shows that no
 * conversation is open.
 */
class ChatActivity : LiveChatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.livechat_activity_chat)
        setTitle(R.string.livechat_chat_title)
    }

    // chat screen G2
    /** The toolbar behind this screen's action bar (the theme's own); null while the window has none. */
    fun getToolbar(): Toolbar? = findViewById(androidx.appcompat.R.id.action_bar)
}
