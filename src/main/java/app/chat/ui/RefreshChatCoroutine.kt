package app.chat.ui

internal suspend fun ChatFragment.refreshChat() {
    val chatViewHolder = chatViewHolder()
    chatPresenter().refresh(chatViewHolder.chatList)
}
