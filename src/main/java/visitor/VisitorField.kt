package visitor

import app.preferences.ChatPreferences

/** A detail of the visitor the chat can fill in, with the preference it is kept under. */
enum class VisitorField(val preferenceKey: String) {
    VisitorName(ChatPreferences.KEY_VISITOR_NAME),
    VisitorEmail(ChatPreferences.KEY_VISITOR_EMAIL),
    VisitorPhone(ChatPreferences.KEY_VISITOR_PHONE)
}
