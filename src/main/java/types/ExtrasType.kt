package types

/** What a message's local extras describe: for now only a file the visitor attaches. */
enum class ExtrasType { Attachment }
