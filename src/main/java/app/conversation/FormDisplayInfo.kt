package app.conversation

/**
 * What a form shown in the conversation holds while the user fills it in.
 */
data class FormDisplayInfo(
    val formId: String,
    val fieldValues: Map<String, String> = emptyMap(),
)
