/*
 * Checks that the field coordinator checks a map of custom ticket field values against the field
 * definitions served by a local ChatServer. The valid values go into the kit's fields updater, and
 * every failure is reported in one FieldList event. Each call to validate builds the real chain:
 * the messaging module's API, a repository, a validator with default rules, then the coordinator,
 * whose event callback appends to events. Stopping the server before validating makes the
 * definition fetch fail.
 */
package conversation.field

import app.di.MessagingModule
import core.ConversationKit
import core.ConversationKitSettings
import event.Event
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ChatServer

@RunWith(RobolectricTestRunner::class)
class ConversationFieldCoordinatorTest {
    /**
     * The server gets two definitions: a tagger "plan" whose only option is "pro", and an integer
     * "seats".
     */
    private val chat = ChatServer("field-secret").apply {
        kit().load("""{"customTicketFields":[{"id":"plan","type":"tagger","custom_field_options":[{"name":"Pro","value":"pro"}]},
            {"id":"seats","type":"integer"}]}""")
    }
    /**
     * The value returned by chat.start(0) becomes the port in the kit's base URL, so the kit talks
     * to this test's server.
     */
    private val kit = ConversationKit(ConversationKitSettings("integration-1", "http://127.0.0.1:${chat.start(0)}/"))
    private val events = mutableListOf<Event.FieldList>()

    @After
    fun stop() = chat.stop()

    private fun validate(fields: Map<String, Any>) = runBlocking {
        val module = MessagingModule()
        val api = module.provideConversationFieldApi(kit.settings, module.provideRequestConfig())
        val validator = ConversationFieldValidator(ValidationRules(), ConversationFieldRepository(api))
        ConversationFieldCoordinator(validator, kit) { events.add(it) }.validateFields(fields)
    }

    @Test
    fun validFieldsAreUpdatedAndInvalidOnesReported() {
        // "plan" matches its option, "seats" is not an integer, and "colour" has no definition.
        validate(mapOf("plan" to "pro", "seats" to "many", "colour" to "red"))
        // Only the passing value reaches the updater.
        assertEquals(mapOf("plan" to "pro"), kit.fieldsUpdater().fields)
        val failed = events.single().errors.map { (it as ConversationFieldException.FieldValidationFailed).id }
        // Failures are listed in the order of the input map, which keeps insertion order.
        assertEquals(listOf("seats", "colour"), failed)
    }

    @Test
    fun failedFetchIsReportedAndLeavesEveryField() {
        // Stopping the server first makes the definition request fail.
        chat.stop()
        validate(mapOf("seats" to "many"))
        assertTrue(events.single().errors.single() is ConversationFieldException.FieldRetrievalFailed)
        // When the definitions cannot be fetched, the input is passed to the updater unchecked,
        // not dropped.
        assertEquals(mapOf("seats" to "many"), kit.fieldsUpdater().fields)
    }
}
