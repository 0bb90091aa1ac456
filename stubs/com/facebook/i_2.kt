// Replacement for the outside analytics SDK's server response: its error and its JSON body.
package com.facebook

import org.json.JSONObject

class i_2(private val error: String?, private val jsonObject: JSONObject?) {
    /** The error, or null when the server answered with success. */
    fun b(): String? = error

    /** The body of the answer, when it was a JSON object. */
    fun d(): JSONObject? = jsonObject
}
