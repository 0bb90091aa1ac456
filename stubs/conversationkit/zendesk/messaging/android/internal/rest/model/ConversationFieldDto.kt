// Stand-in for the SDK's REST model of a custom ticket field (outside SDK), written from its callers.
package zendesk.messaging.android.internal.rest.model

import com.google.gson.annotations.SerializedName

/**
 * One customer editable field as the server lists it.
 */
data class ConversationFieldDto(
    val id: String,
    val type: String,
    @SerializedName("regexp_for_validation") val regexpForValidation: String? = null,
    @SerializedName("custom_field_options") val customFieldOptions: List<OptionDto>? = null,
) {
    data class OptionDto(val name: String?, val value: String)
}
