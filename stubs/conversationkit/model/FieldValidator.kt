// Stand-in for the conversation kit's conversation field (outside SDK), written from its callers.
package model

import conversation.field.ValidationRules

/**
 * A customer editable conversation field: its id, its type, and what its values may be.
 */
data class FieldValidator(
    val id: String,
    val type: String,
    val regex: String? = null,
    val options: List<String> = emptyList(),
) {
    /**
     * Gives the error message for a value this field does not take, or null for a valid one.
     */
    internal fun validate(value: Any, rules: ValidationRules): String? = rules.check(this, value)
}
