// Stand-in for the conversation kit's client (outside SDK), written from its callers.
package core

/**
 * The kit for one integration; it keeps the conversation fields that go with the user's next
 * conversation.
 */
class ConversationKit(val settings: ConversationKitSettings) {
    private val fieldsUpdater = FieldsUpdater()

    fun fieldsUpdater(): FieldsUpdater = fieldsUpdater
}

/**
 * Holds the conversation fields; an update replaces the values of the ids it names and keeps the
 * others.
 */
class FieldsUpdater {
    private val values = LinkedHashMap<String, Any>()

    val fields: Map<String, Any>
        get() = values.toMap()

    fun update(fields: Map<String, Any>) {
        values.putAll(fields)
    }
}
