package app.model

/** What the visitor can do with a message. */
enum class MessageAction { Read, Edit, Delete, Reply, Copy, Retry }
