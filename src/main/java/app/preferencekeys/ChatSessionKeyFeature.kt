package app.preferencekeys

import app.sessionkeys.ChatSessionKey

/** The name a chat session key is stored under. */
val ChatSessionKey.feature: String
    get() = key
