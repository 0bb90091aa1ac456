package com.zoho.livechat.android.modules.common.domain.entities

/** A chat form. Minimal for now: only the types that the code in the build names. */
class Form {
    /** The form's message, kept in ChatSessionStore while a form runs. */
    class Message
}
