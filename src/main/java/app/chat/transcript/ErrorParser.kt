/*
 * Reads the integer code and string message from a response body's nested "error" object, and
 * returns -1 or an empty string when a field is missing, null or of another type.
 */
package app.chat.transcript

import org.json.JSONObject

object ErrorParser {
    
    @JvmStatic
    fun getErrorCode(response: String): Int {
        val error = parseError(response)
        // For {"error":{"code":401}} this gives 401, but a code sent as "401" or 4.01 fails the
        // Int check and gives -1.
        return if (error?.has("code") == true && !error.isNull("code") && error.get("code") is Int) {
            error.getInt("code")
        } else {
            -1
        }
    }
    
    @JvmStatic
    fun getErrorMessage(response: String): String {
        val error = parseError(response)
        return if (error?.has("message") == true && !error.isNull("message") && error.get("message") is String) {
            error.getString("message")
        } else {
            ""
        }
    }
    
    fun parseError(response: String): JSONObject? {
        if (response.isNotEmpty()) {
            // A non-empty body that isn't valid JSON makes this constructor throw, and that
            // exception reaches the caller of getErrorCode or getErrorMessage.
            val json = JSONObject(response)
            if (json.has("error") && !json.isNull("error") && json.get("error") is JSONObject) {
                return json.getJSONObject("error")
            }
        }
        return null
    }
}
