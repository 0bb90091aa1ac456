package app.messaging.storage

import android.content.SharedPreferences

/**
 * Values by key in one preferences file, each kept as the text its serializer makes.
 */
class MessagingStorage internal constructor(
    private val preferences: SharedPreferences,
    private val serializer: Serializer,
) {
    /** A null value removes the key. */
    fun <T> store(key: String, value: T?, type: Class<T>) {
        val editor = preferences.edit()
        if (value == null) {
            editor.remove(key)
        } else {
            editor.putString(key, serializer.toJson(value, type))
        }
        editor.apply()
    }

    fun <T> retrieve(key: String, type: Class<T>): T? =
        preferences.getString(key, null)?.let { serializer.fromJson(it, type) }

    fun clear() {
        preferences.edit().clear().apply()
    }
}
