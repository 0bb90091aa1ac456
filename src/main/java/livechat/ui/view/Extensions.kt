package livechat.ui.view

/** True for any value but null. */
fun Any?.isNotNull(): Boolean = this != null
