/*
 * Runs the preference read classes over the stores of a started component, the session store and a
 * local ChatServer. Host.start wires the server in and returns what
 * CommonPreferencesRepository.getInstance needs. stop shuts the server and clears the session
 * singleton, so session state does not carry into the next test. Every read returns a Result, so
 * the checks go through getValueOrNull, isSuccess or getFailure.
 */
package app.preferences

import app.repository.SettingsRepository
import app.resources2.SettingsModel
import app.result.Result
import app.session.ChatSessionStore
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.conversations.data.local.entities.SalesIQConversationAttributes
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import commonrepository.CommonRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preferencerepository.CommonPreferencesRepository
import requests.CommonRequest
import server.ChatServer
import start.Host

// Nothing in the program calls these reads yet: they run over the started component's stores.
@RunWith(RobolectricTestRunner::class)
class PreferenceReadsTest {
    private val server = ChatServer("prefs-secret")
    private lateinit var repository: CommonPreferencesRepository
    /**
     * A getter, so screenName is read at each use, after start has run, rather than when the test
     * object is built.
     */
    private val visitorPath get() = "visitor/v2/${SettingsRepository.getInstance().screenName}/visitors/"

    @Before
    fun start() {
        repository = CommonPreferencesRepository.getInstance(Host.start(server))
    }

    @After
    fun stop() {
        server.stop()
        ChatSessionStore.clearInstance()
    }

    @Test
    fun readsComeFromThePreferencesTheSessionAndTheServer() = runBlocking {
        // The status is written through AnalyticsTracker, and the draft through StringPreferences,
        // into the same store that the readers below use.
        AnalyticsTracker(repository).putString(PreferenceKey.OngoingConversationContextAppStatus, "online").getFlow()
        StringPreferences(repository).save("draft", "hello")
        assertEquals("online", StatusPreferences(repository).getStatus().getValueOrNull())
        val primary = PrimaryPreferences(repository)
        assertEquals("hello", primary.getById("draft").getValueOrNull())
        // getPrimary holds keyed values such as the app status but not the free-form "draft"
        // entry, while getAll holds both.
        assertEquals("online", (primary.getPrimary().getValueOrNull() as Map<*, *>)[PreferenceKey.OngoingConversationContextAppStatus])
        assertFalse((primary.getPrimary().getValueOrNull() as Map<*, *>).containsKey("draft"))
        assertEquals("hello", (primary.getAll().getValueOrNull() as Map<*, *>)["draft"])
        // getByKey(SettingsModel) returns the stored values as a JsonObject, keyed by each
        // PreferenceKey's key string.
        val json = KeyedPreferences(repository).getByKey(SettingsModel).getValueOrNull() as JsonObject
        assertEquals("online", json.get(PreferenceKey.OngoingConversationContextAppStatus.key).asString)

        val session = ChatSessionStore.getOrCreateInstance()
        val channel = Channel(Channel.CallConfigurations(appName = "Desk"))
        // ChannelPreferences hands back the session's channel instance itself, as assertSame
        // requires.
        session.channel = channel
        assertSame(channel, ChannelPreferences(repository).getChannel().getValueOrNull())

        val billing = SalesIQConversationAttributes(name = "Billing")
        val fallback = SalesIQConversationAttributes(name = "Visitor")
        session.getConversationAttributes()["42"] = billing
        val conversations = ConversationPreferences(repository)
        // A known id returns the session's entry and an unknown id returns the given fallback.
        // getByName finds an entry by its name, and getByLongId turns 42L into the "42" key.
        assertSame(billing, conversations.getByIdWithAttributes("42", fallback).getValueOrNull())
        assertSame(fallback, conversations.getByIdWithAttributes("43", fallback).getValueOrNull())
        assertSame(billing, conversations.getByName("Billing").getValueOrNull())
        assertSame(billing, conversations.getByLongId(42L).getValueOrNull())

        // Registering the visitor on the server lets the fetch for that visitor path succeed and
        // return its user_id.
        server.visitors()["visitor-7"] = "token"
        val visitor = DebugLogger(CommonRepository.getInstance()).fetch(CommonRequest(visitorPath + "visitor-7")) as Result
        assertEquals("visitor-7", (visitor.getValueOrNull() as JsonObject).get("user_id").asString)
    }

    @Test
    fun missingArgumentsAndRefusedFetchesFail() = runBlocking {
        val conversations = ConversationPreferences(repository)
        // Null arguments give a failed Result rather than an exception.
        assertFalse(conversations.getByName(null).isSuccess)
        assertFalse(conversations.getByLongId(null).isSuccess)
        assertFalse(KeyedPreferences(repository).getByKey(null).isSuccess)
        val logger = DebugLogger(CommonRepository.getInstance())
        assertFalse((logger.fetch(null) as Result).isSuccess)
        val refused = logger.fetch(CommonRequest(visitorPath + "visitor-8")) as Result
        // A visitor the server does not know is refused, and the failure carries code 404.
        assertEquals(404, refused.getFailure()?.code)
    }
}
