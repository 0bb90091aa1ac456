package app.messaging.storage

/**
 * Turns stored values into text and back.
 */
interface Serializer {
    /** Gives null when the text does not hold a value of the type. */
    fun <T> fromJson(source: String, type: Class<T>): T?

    fun <T> toJson(data: T, type: Class<T>): String
}
