package app.chat.ui

import app.forms.FormFragment
import app.preferences.ChatPreferences
import app.session.ChatSession
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.ChatServer
import start.Host
import start.chatFragment
import start.send
import start.shownTexts
import start.startVisitor

/** The channel's pre-chat form on the chat screen: asked on the first message, answered from the input. */
@RunWith(RobolectricTestRunner::class)
class PreChatFormScreenTest {
    private val server = ChatServer("form-secret")

    @Before
    fun start() {
        // The channel's settings also name the form the session runs.
        server.settings.put(ChatSession.KEY_FORM_ID, "form-1")
        server.messages.putFormConfiguration("online", question("May I have your name?", "name"))
        server.messages.putForm("form-1", listOf(question("Your email?", "email")))
    }

    private fun question(text: String, field: String) = JsonObject().apply {
        addProperty("text", text)
        add("meta", JsonObject().apply { addProperty("field_name", field) })
    }

    private val controller = Robolectric.buildActivity(ChatActivity::class.java)

    @After
    fun stop() {
        controller.pause().stop().destroy()
        server.stop()
    }

    @Test
    fun firstMessageAsksTheFormThenOpensTheConversation() {
        Host.startVisitor(server, "form-secret")
        val screen = controller.setup().get()
        screen.send("Hello there") { "May I have your name?" in screen.shownTexts() }
        assertTrue(screen.shownTexts().toString(), "May I have your name?" in screen.shownTexts())
        // The answer goes to the server, which asks the form's next question.
        screen.send("Ann") { "Your email?" in screen.shownTexts() }
        assertTrue(screen.shownTexts().toString(), "Your email?" in screen.shownTexts())
        assertTrue(server.conversations().conversations().isEmpty())
        // The last answer completes the form: the conversation opens with the first message.
        screen.send("ann@example.com") { server.conversations().conversations().isNotEmpty() }
        val opened = server.conversations().conversations().values.single()
        assertEquals("Hello there", opened.get("question").asString)
        assertEquals("dep-1", opened.getAsJsonObject("department").get("id").asString)
    }

    @Test
    fun completedFormStillShowsEachQuestionBeforeItsAnswer() {
        Host.startVisitor(server, "form-secret")
        val screen = controller.setup().get()
        screen.send("Hello there") { "May I have your name?" in screen.shownTexts() }
        screen.send("Ann") { "Your email?" in screen.shownTexts() }
        screen.send("ann@example.com") { server.conversations().conversations().isNotEmpty() }
        // Once the conversation has its ids, the chat holds the form's questions between the answers.
        val asked = listOf("Hello there", "May I have your name?", "Ann", "Your email?", "ann@example.com")
        val shown = { screen.shownTexts().reversed().filter { it in asked } }
        Host.settle { screen.chatFragment.chat?.chid != "temp_chid" && shown() == asked }
        // The screen reloads the chat under its new ids a moment after it takes them.
        Host.settle()
        assertEquals(asked, shown())
    }

    @Test
    fun withNoOperatorOnlineTheOfflineFormEndsInALeftMessage() {
        server.settings.put("chat_waiting_time", 60)
        server.conversations().setOperatorsOnline(false)
        server.messages.putFormConfiguration("offline", question("We are away. Your name?", "name"))
        Host.startVisitor(server, "form-secret", """[{"id":"dep-1","name":"Sales","online":false}]""")
        val screen = controller.setup().get()
        screen.send("Call me back") { "We are away. Your name?" in screen.shownTexts() }
        assertTrue(screen.shownTexts().toString(), "May I have your name?" !in screen.shownTexts())
        screen.send("Ann") { "Your email?" in screen.shownTexts() }
        screen.send("ann@example.com") { screen.chatFragment.chat?.status == 3 }
        val left = server.conversations().conversations().values.single()
        assertEquals("Call me back", left.get("question").asString)
        assertTrue(left.has("missed_time"))
    }

    /** Taps the newest form question's offered [answer] (a suggestion or the skip). */
    private fun ChatActivity.tapOffered(answer: String) {
        val list = findViewById<ViewGroup>(R.id.siq_chat_list)
        fun offered(): View? {
            shownTexts(list)
            return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<ViewGroup>(R.id.card_suggestions) }
                .flatMap { row -> (0 until row.childCount).map { row.getChildAt(it) } }
                .firstOrNull { it.findViewById<TextView>(R.id.phraseText).text.toString() == answer }
        }
        Host.settle { offered() != null }
        offered()!!.findViewById<View>(R.id.phraseClickable).performClick()
    }

    @Test
    fun departmentSuggestionAnswersTheFormAndASkippableQuestionIsSkipped() {
        server.messages.putFormConfiguration("online", question("Which team?", "department").apply {
            getAsJsonObject("meta").add("suggestions", JsonParser.parseString("[\"Sales\", \"Support\"]"))
        })
        server.messages.putForm("form-1", listOf(question("Your email?", "email").apply { getAsJsonObject("meta").addProperty("skippable", true) }))
        Host.startVisitor(server, "form-secret", """[{"id":"dep-1","name":"Sales","online":true},{"id":"dep-2","name":"Support","online":true}]""")
        val screen = controller.setup().get()
        screen.send("Hello there") { "Which team?" in screen.shownTexts() }
        // The department's name picks it and answers the question; the server asks the next one.
        screen.tapOffered("Support")
        Host.settle { "Your email?" in screen.shownTexts() }
        assertEquals("dep-2", screen.chatFragment.chat!!.deptid)
        // The form lets the visitor skip it: the skip completes the form, which opens the conversation.
        screen.tapOffered("Skip")
        Host.settle { server.conversations().conversations().isNotEmpty() }
        assertEquals("Hello there", server.conversations().conversations().values.single().get("question").asString)
    }

    @Test
    fun inlineFormCardOpensTheFormWithItsFields() {
        Host.startVisitor(server, "form-secret")
        val screen = controller.setup().get()
        screen.send("Hello there") { "May I have your name?" in screen.shownTexts() }
        val fragment = screen.chatFragment
        val list = screen.findViewById<ViewGroup>(R.id.siq_chat_list)
        val button = { shownTexts(list); (0 until list.childCount).firstNotNullOfOrNull { list.getChildAt(it).findViewById<View>(R.id.cardActionContainer) } }
        Host.settle { button() != null }
        button()!!.performClick()
        Host.settle { screen.supportFragmentManager.findFragmentByTag(FormFragment::class.java.name) != null }
        // The form gets the department's form as the inline form message carries it.
        val data = screen.supportFragmentManager.findFragmentByTag(FormFragment::class.java.name)!!.requireArguments().getString("data")
        assertEquals("name", JsonParser.parseString(data).asJsonObject.get("fieldName").asString)
        // Submitting the form hands its chat back to the screen, which loads it under the chat's key.
        val chat = fragment.chat!!
        assertEquals(null, fragment.ackKey)
        val page = screen.supportFragmentManager.findFragmentByTag(FormFragment::class.java.name)!!.requireView() as ViewGroup
        // Its field is the card's question; the typed answer goes to the server, which asks the next question.
        val field = page.getChildAt(page.childCount - 2) as android.widget.EditText
        assertEquals("May I have your name?", field.hint.toString())
        field.setText("Lucía Gil")
        page.getChildAt(page.childCount - 1).performClick()
        Host.settle { fragment.ackKey != null && "Your email?" in screen.shownTexts() }
        assertEquals(chat.convID, fragment.ackKey)
        assertEquals(chat.chid, fragment.chat!!.chid)
        assertEquals(listOf("Lucía Gil"), server.messages.formAnswerTexts())
        assertTrue(screen.shownTexts().toString(), "Your email?" in screen.shownTexts())
    }

    @Test
    fun storedEmailIsKeptAsTheDraftWhenTheFormAsksForIt() {
        Host.startVisitor(server, "form-secret")
        ChatPreferences.getInstance(RuntimeEnvironment.getApplication()).putString(ChatPreferences.KEY_VISITOR_EMAIL, "ann@example.com")
        server.messages.putForm("form-1", listOf(question("Your email?", "email").apply {
            getAsJsonObject("meta").add("inputCard", JsonObject().apply { addProperty("type", "VisitorEmail") })
        }))
        val screen = controller.setup().get()
        screen.send("Hello there") { "May I have your name?" in screen.shownTexts() }
        screen.send("Ann") { "Your email?" in screen.shownTexts() }
        val chid = screen.chatFragment.chat!!.chid
        // The visitor steps away (the blank input is kept as the draft) and comes back to the form's question.
        controller.pause()
        Host.settle()
        controller.resume()
        Host.settle { LiveChatUtil.getChat(chid)?.draft == "ann@example.com" }
        assertEquals("ann@example.com", LiveChatUtil.getChat(chid)!!.draft)
    }
}
