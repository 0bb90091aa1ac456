package res

/** The ids of the chat screen's options (the options dialog rows), read by name. */
object IdRes {
    @JvmField
    var action_close_chat: Int = R.id.action_close_chat

    @JvmField
    var action_camera: Int = R.id.action_camera

    @JvmField
    var action_gallery: Int = R.id.action_gallery
}
