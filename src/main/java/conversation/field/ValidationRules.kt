package conversation.field

import model.FieldValidator

/**
 * The checks a conversation field value must pass for its field type; each gives an error message,
 * or null when the value is valid.
 */
internal class ValidationRules {

    fun check(field: FieldValidator, value: Any): String? {
        val valid = when (field.type) {
            "text", "textarea" -> value is String
            "integer" -> value is Int || value is Long || (value is String && value.toLongOrNull() != null)
            "decimal" -> value is Number || (value is String && value.toDoubleOrNull() != null)
            "checkbox" -> value is Boolean
            "tagger" -> value is String && value in field.options
            "regexp" -> value is String && field.regex != null && Regex(field.regex).matches(value)
            else -> return "Conversation Field: ${field.id} has the unsupported type ${field.type}"
        }
        return if (valid) null else "Conversation Field: ${field.id} does not take the ${field.type} value $value"
    }
}
