package app.call

/** What a call request to the server does: invite the operator to a call, or cancel the invitation. */
enum class CallType(val value: String) {
    INVITE("invite"),
    CANCEL("cancel")
}
