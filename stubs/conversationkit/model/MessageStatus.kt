// Stand-in for the conversation kit's message statuses (outside SDK), written from its callers.
package model

enum class MessageStatus {
    PENDING,
    SENT,
    FAILED,
}
