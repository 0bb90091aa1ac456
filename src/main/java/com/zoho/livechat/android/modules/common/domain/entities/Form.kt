package com.zoho.livechat.android.modules.common.domain.entities

import android.app.Application
import com.google.gson.annotations.SerializedName

/** A chat form. */
class Form {
    /** The form's message, kept in ChatSessionStore while a form runs. */
    data class Message(
        val meta: Meta? = null,
        val text: String? = null,
        val stringResourceId: Int? = null,
        @SerializedName("display_name") val displayName: String? = null
    ) {
        data class Meta(
            val inputCard: InputCard? = null,
            val suggestions: List<String>? = null,
            @SerializedName("field_name") val fieldName: String? = null,
            @SerializedName("skippable") val isSkippable: Boolean? = null
        ) {
            /** The field the form asks the visitor for. */
            data class InputCard(val type: FieldType? = null) {
                enum class FieldType {
                    VisitorName, VisitorEmail, VisitorPhone, Text, Campaign;

                    companion object {
                        /** The key a requested card type is kept under. */
                        fun toKey(type: FieldType): String = type.name
                    }
                }
            }
        }

        companion object {
            /** The form question's meta as a chat message's meta: its suggestions and field. */
            fun toMessageMeta(
                meta: Meta,
                application: Application,
                conversationId: String?
            ): com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta =
                com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta(
                    suggestions = meta.suggestions,
                    fieldName = meta.fieldName,
                    isSkippable = meta.isSkippable
                )

            /** As [toMessageMeta], for a caller that has a [context] at hand. */
            fun toMessageMeta(
                meta: Meta,
                context: android.content.Context,
                conversationId: String?
            ): com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta =
                toMessageMeta(meta, context.applicationContext as Application, conversationId)
        }
    }

    /** How a channel asks its form: in the conversation, a question at a time, as chat messages. */
    enum class Type {
        @SerializedName("conversation")
        Conversation
    }
}
