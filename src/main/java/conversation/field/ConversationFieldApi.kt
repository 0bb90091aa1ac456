/*
 * Retrofit endpoint that fetches the custom ticket field definitions available for embeddable
 * messaging.
 */
package conversation.field

import retrofit2.http.GET
import zendesk.messaging.android.internal.rest.model.ConversationFieldDto

internal interface ConversationFieldApi {

    @GET("/embeddable/messaging/custom_ticket_fields")
    suspend fun fetchCustomFields(): List<ConversationFieldDto>
}
