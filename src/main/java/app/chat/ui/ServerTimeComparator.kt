package app.chat.ui

import com.zoho.livechat.android.modules.messages.domain.entities.Message

// Orders messages by server time, newest first.
class ServerTimeComparator : Comparator<Message?> {
    override fun compare(first: Message?, second: Message?): Int {
        // Arguments are swapped to sort descending; compareValues puts null server times last
        // here.
        return compareValues(second?.serverTime, first?.serverTime)
    }
}
