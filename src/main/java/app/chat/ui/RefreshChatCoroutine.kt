/*
 * Makes the chat list's adapter, if there is one, redraw all of its items.
 */
package app.chat.ui

internal suspend fun ChatFragment.refreshChat() {
    val chatViewHolder = chatViewHolder
    chatViewHolder.chatList.adapter?.notifyDataSetChanged()
}
