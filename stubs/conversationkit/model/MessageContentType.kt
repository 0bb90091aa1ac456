// Stand-in for the conversation kit's message content types (outside SDK), written from its callers.
package model

enum class MessageContentType {
    TEXT,
    IMAGE,
    FILE,
    FILE_UPLOAD,
    FORM,
    FORM_RESPONSE,
    CAROUSEL,
    LIST,
    LOCATION,
    UNSUPPORTED,
}
