package com.zoho.livechat.android.modules.common.domain.entities

/** A chat form. */
class Form {
    /** The form's message, kept in ChatSessionStore while a form runs. */
    data class Message(val meta: Meta? = null) {
        data class Meta(val inputCard: InputCard? = null) {
            /** The field the form asks the visitor for. */
            data class InputCard(val type: FieldType? = null) {
                enum class FieldType { VisitorName, VisitorEmail, VisitorPhone, Text }
            }
        }
    }
}
