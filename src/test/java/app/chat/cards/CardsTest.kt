/*
 * Drives each kind of card message through ListHost.show, which binds it with MessageTextBinder as
 * the newest row. The adapter's listener records every answer as a four-item list: shown text,
 * message type, sent value and option id. Each test acts on the bound holder's views, sometimes
 * through a dialog or a fragment screen the card opens, and then compares what reached answers.
 * Some tests change the chat's status or the adapter's messages and call relayout to see the rows
 * bound again. One test runs a local chat server to see a feedback rating posted.
 */
package app.chat.cards

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.adapter.MessageTextBinder
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.activities.ArticlesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The chat list binds each card message with its holder; the answers reach the screen's listener. */
@RunWith(RobolectricTestRunner::class)
class CardsTest : ListHost() {
    /**
     * Builds a message with the given type and input card, a fixed id m1 and a prompt text. Tests
     * that show two of these in turn rely on show replacing the adapter each time.
     */
    private fun card(type: Message.MessageType, inputCard: Message.Meta.InputCard) =
        Message(id = "m1", messageType = type, content = "Your answer?", meta = Message.Meta(inputCard = inputCard))

    /**
     * Runs the main-looper tasks queued for the next 300 ms. It is used where a card posts delayed
     * work, such as the star rating's answer or the opening delay of a screen.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))

    @Test
    fun emailIsSentOnceValid() {
        // Shown as the only and newest message of an open chat, the card is expected to take
        // input, which is why its input container is visible.
        val holder = show(card(Message.MessageType.WidgetInputEmail, Message.Meta.InputCard(placeholder = "Email"))) as EmailInputViewHolder
        assertEquals(View.VISIBLE, holder.inputContainer.visibility)
        // Text that is not an address must show the invalid-email error and send nothing. The
        // valid address then sends its text and value, with a null option id.
        holder.inputField.setText("not an address")
        holder.submitButton.performClick()
        assertEquals(View.VISIBLE, holder.errorText.visibility)
        assertEquals(activity.getString(R.string.siq_invalid_email), holder.errorText.text.toString())
        assertTrue(answers.isEmpty())
        holder.inputField.setText("ann@example.com")
        holder.submitButton.performClick()
        assertEquals(listOf("ann@example.com", Message.MessageType.WidgetInputEmail, "ann@example.com", null), answers.single())
    }

    @Test
    fun emailWithSpacesAroundIsSentTrimmed() {
        val holder = show(card(Message.MessageType.WidgetInputEmail, Message.Meta.InputCard(placeholder = "Email"))) as EmailInputViewHolder
        // Leading and trailing spaces are expected to be trimmed before validation, so the error
        // stays hidden and the trimmed address is both shown and sent.
        holder.inputField.setText(" ann@example.com ")
        holder.submitButton.performClick()
        assertEquals(View.GONE, holder.errorText.visibility)
        assertEquals(listOf("ann@example.com", Message.MessageType.WidgetInputEmail, "ann@example.com", null), answers.single())
    }

    @Test
    fun nameIsSentOnceNotBlank() {
        // The prefilled value is only spaces, so a submit without typing must give the
        // invalid-name error. The next entry is trimmed to Ann before it is sent.
        val holder = show(card(Message.MessageType.WidgetInputName, Message.Meta.InputCard(value = "  "))) as NameInputCard
        holder.submitLayout.performClick()
        assertEquals(activity.getString(R.string.siq_invalid_name), holder.errorText.text.toString())
        holder.inputField.setText(" Ann ")
        holder.submitLayout.performClick()
        assertEquals(listOf("Ann", Message.MessageType.WidgetInputName, "Ann", null), answers.single())
    }

    @Test
    fun passwordIsSentMasked() {
        // Submitting an empty field gives the empty-password error. After typing, the visibility
        // toggle is tapped before submitting, yet the answer is still expected to show eight
        // asterisks while its value carries the typed password.
        val holder = show(card(Message.MessageType.WidgetInputPassword, Message.Meta.InputCard())) as PasswordInputCard
        holder.submitLayout.performClick()
        assertEquals(activity.getString(R.string.siq_empty_password), holder.errorText.text.toString())
        holder.inputField.setText("s3cret")
        holder.passwordToggle.performClick()
        holder.submitLayout.performClick()
        assertEquals(listOf("********", Message.MessageType.WidgetInputName, "s3cret", null), answers.single())
    }

    @Test
    fun endChatButtonOnlyWhileChatIsOpen() {
        // An end-chat message needs no input card. Its text comes from a string resource, and a
        // tap reaches the card action listener's onActionClick, which is recorded as end.
        val holder = show(Message(id = "m2", messageType = Message.MessageType.ChatEndButton)) as ChatEndButtonHolder
        assertEquals(activity.getString(R.string.siq_end_chat_text), holder.messageTextView.text.toString())
        holder.actionButton.performClick()
        assertEquals(listOf(listOf<Any?>("end")), answers)
        // Once the chat's status is set to 4 and handed to the adapter, the row is bound again and
        // its button must be hidden. With the chat from ListHost, the button was shown and
        // working.
        chat.status = 4
        (list.adapter as MessageTextBinder).setChat(chat)
        assertEquals(View.GONE, (relayout() as ChatEndButtonHolder).actionButton.visibility)
    }

    @Test
    fun starRatingSendsTheTappedStar() {
        // A level of 5 shows the options at indices 0 to 4 and hides index 5. Tapping index 3
        // sends star 4 as both text and value, after idle lets the posted answer run.
        val holder = show(card(Message.MessageType.WidgetStarRating, Message.Meta.InputCard(level = 5))) as RatingWidgetHolder
        assertEquals(View.VISIBLE, holder.optionLayouts[4].visibility)
        assertEquals(View.GONE, holder.optionLayouts[5].visibility)
        holder.optionLayouts[3].performClick()
        idle()
        assertEquals(listOf("4", Message.MessageType.WidgetStarRating, "4", null), answers.single())
    }

    @Test
    fun sliderSendsTheValueAndTheRange() {
        val values = listOf("10", "20", "30", "40")
        // Slider values are labels addressed by index. The default, 30, is shown first, and moving
        // the single slider to 1f sends the label at index 1, which is 20.
        val single = show(card(Message.MessageType.WidgetSlider, Message.Meta.InputCard(values = values, defaultValue = "30"))) as SliderWidgetHolder
        assertEquals("30", single.valueLabel.text.toString())
        single.singleSlider.value = 1f
        single.submitLayout.performClick()
        val range = show(card(Message.MessageType.WidgetRangeSlider, Message.Meta.InputCard(values = values))) as SliderWidgetHolder
        // A range from 1f to 3f is shown as the two labels joined by a dash, 20 - 40. Its value is
        // a JSON array of the index strings 1 and 3.
        range.rangeSlider.values = listOf(1f, 3f)
        range.submitLayout.performClick()
        assertEquals(listOf(listOf("20", Message.MessageType.WidgetSlider, "20", null),
            listOf("20 - 40", Message.MessageType.WidgetRangeSlider, "[\"1\",\"3\"]", null)), answers)
    }

    @Test
    fun phoneNumberIsSentWithThePickedCountry() {
        // The prefilled value starts with the given country code, so the field shows only 555 once
        // the code is split off. A submit then rejects 555 as an invalid phone number.
        val holder = show(card(Message.MessageType.WidgetInputTelephone, Message.Meta.InputCard(countryCode = "+1", value = "+1555"))) as PhoneInputViewHolder
        assertEquals("+1", holder.countryCodeText.text.toString())
        assertEquals("555", holder.inputField.text.toString())
        holder.submitButton.performClick()
        assertEquals(activity.getString(R.string.siq_invalid_phone), holder.errorText.text.toString())
        // The picker opens as a dialog. Searching for the country name narrows its list to one
        // row, which must be measured and laid out before its holder exists to be clicked.
        holder.countryPickerLayout.performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.countrySearchField).setText("united kingdom")
        val countries = dialog.findViewById<RecyclerView>(R.id.countryCodeList)
        countries.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        countries.layout(0, 0, 800, 800)
        assertEquals(1, countries.adapter!!.itemCount)
        countries.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // After the pick, the answer joins the picked code and the typed number with a space.
        holder.inputField.setText("2079460000")
        holder.submitButton.performClick()
        assertEquals(listOf("+44 2079460000", Message.MessageType.WidgetInputTelephone, "+44 2079460000", null), answers.single())
    }

    @Test
    fun prefilledPhoneWithoutCodeIsSentWithTheDefaultCode() {
        // The network country ISO set on the shadow telephony service is expected to give the
        // default code when the prefilled number has none; here that yields +44.
        shadowOf(activity.getSystemService(android.telephony.TelephonyManager::class.java)).setNetworkCountryIso("gb")
        val holder = show(card(Message.MessageType.WidgetInputTelephone, Message.Meta.InputCard(value = "2079460000"))) as PhoneInputViewHolder
        assertEquals("+44", holder.countryCodeText.text.toString())
        holder.submitButton.performClick()
        assertEquals(listOf("+44 2079460000", Message.MessageType.WidgetInputTelephone, "+44 2079460000", null), answers.single())
    }

    /**
     * Options are JSON objects with text and id, shared by the picker, action sheet, form and
     * selection tests. Which field is sent as the value differs by card type, as the assertions
     * show.
     */
    private val options = com.google.gson.JsonParser.parseString("""[{"text":"Small","id":"s"},{"text":"Large","id":"l"}]""")

    /** The buttons of the screen the card opened, after its opening delay. */
    private fun openedScreen(): ViewGroup {
        // idle lets the card's delayed opening run before the newest fragment is taken as the
        // opened screen.
        idle()
        return activity.supportFragmentManager.fragments.last().requireView() as ViewGroup
    }

    /**
     * Finds a direct child button with exactly this text. first throws if none matches, which
     * fails the test.
     */
    private fun ViewGroup.button(text: String) = (0 until childCount).map { getChildAt(it) }.first { it is android.widget.Button && it.text == text }

    @Test
    fun pickerSendsThePickedOption() {
        // The button card shows its label and opens a screen of options. The picked option comes
        // back as a single selection, with its text as the value and its id as the option id.
        val holder = show(card(Message.MessageType.WidgetButton, Message.Meta.InputCard(label = "Size", options = options))) as ButtonWidgetHolder
        assertEquals("Size", holder.labelView.text.toString())
        holder.actionButton.performClick()
        openedScreen().button("Large").performClick()
        idle()
        assertEquals(listOf("Large", Message.MessageType.WidgetSingleSelection, "Large", "l"), answers.single())
        // After the answer only chat fragments should remain, so the opened screen must have
        // closed itself.
        assertTrue(activity.supportFragmentManager.fragments.all { it is app.chat.ui.ChatFragment })
    }

    @Test
    fun actionSheetSendsTheTappedAction() {
        // Unlike the picker, the action sheet sends the option id as its value and leaves the
        // option id null.
        val holder = show(card(Message.MessageType.WidgetActionSheet, Message.Meta.InputCard(options = options))) as InputCardViewHolder
        holder.inputLayout.performClick()
        openedScreen().button("Small").performClick()
        assertEquals(listOf("Small", Message.MessageType.WidgetActionSheet, "s", null), answers.single())
    }

    @Test
    fun formSendsItsFields() {
        // The form opens a screen with one field per option, and the first EditText is the Small
        // field. The answer puts each option's text and entry on its own line, while the value
        // maps each id to its entry, empty for fields left untouched.
        val holder = show(card(Message.MessageType.WidgetForm, Message.Meta.InputCard(options = options))) as CardViewHolder
        holder.actionContainer.performClick()
        val form = openedScreen()
        (form.getChildAt(0) as EditText).setText("2")
        form.button(activity.getString(R.string.siq_submit)).performClick()
        assertEquals(listOf("Small: 2\nLarge: ", Message.MessageType.WidgetForm, """{"s":"2","l":""}""", null), answers.single())
    }

    @Test
    fun newestCardWithoutInputCardStillShows() {
        // Cards of an open chat that came without meta: the button is left out, the others keep their default labels.
        val button = show(Message(id = "w1", messageType = Message.MessageType.WidgetButton, content = "Pick one")) as ButtonWidgetHolder
        assertEquals(View.GONE, button.actionButton.visibility)
        val form = show(Message(id = "w2", messageType = Message.MessageType.WidgetForm, content = "Your details")) as CardViewHolder
        assertEquals(activity.getString(R.string.siq_fill_form), form.actionLabel.text.toString())
        val sheet = show(Message(id = "w3", messageType = Message.MessageType.WidgetActionSheet, content = "Anything else?")) as InputCardViewHolder
        assertEquals(activity.getString(R.string.siq_reply), sheet.inputLabel.text.toString())
    }

    /**
     * Reaches the clickable view of an option row, two levels inside each child of the options
     * container; this depends on how the row layout is nested.
     */
    private fun InputCardViewHolder2.option(index: Int) =
        ((optionsContainer.getChildAt(index) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0)

    @Test
    fun singleSelectionSendsTheTappedOption() {
        val holder = show(card(Message.MessageType.WidgetSingleSelection, Message.Meta.InputCard(options = options))) as InputCardViewHolder2
        // Single selection answers on the tap itself, so no submit button is shown.
        assertEquals(View.GONE, holder.submitButton.visibility)
        holder.option(1).performClick()
        assertEquals(listOf("Large", Message.MessageType.WidgetSingleSelection, "Large", "l"), answers.single())
    }

    @Test
    fun multipleSelectionNeedsItsMinimum() {
        // Plain string options carry no ids, so the value sent is a JSON array of the texts.
        val texts = com.google.gson.JsonParser.parseString("""["Tea","Milk","Sugar"]""")
        // The list reuses a row that showed options with ids.
        val holder = show(card(Message.MessageType.WidgetMultiSelect, Message.Meta.InputCard(options = options))) as InputCardViewHolder2
        // isLastMessage is set by hand because this bind goes around show, and only the newest
        // card is expected to take input.
        holder.bindMessage(chat, card(Message.MessageType.WidgetMultiSelect, Message.Meta.InputCard(options = texts, minimumSelection = 2)).apply { isLastMessage = true })
        // With one pick out of the two required, submit shows a toast and sends nothing. Adding
        // Sugar reaches the minimum, and the picks are sent in list order.
        holder.option(0).performClick()
        holder.submitButton.performClick()
        assertEquals("Pick at least 2 options", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        holder.option(2).performClick()
        holder.submitButton.performClick()
        assertEquals(listOf("Tea, Sugar", Message.MessageType.WidgetMultiSelect, "[\"Tea\",\"Sugar\"]", null), answers.single())
    }

    @Test
    fun dropdownSendsThePickedOptions() {
        // Dropdown options use label and value keys. With isMultiple and a minimum of 1, sending
        // before any pick shows a toast.
        val colours = com.google.gson.JsonParser.parseString("""[{"label":"Red","value":"r"},{"label":"Blue","value":"b"}]""")
        val holder = show(card(Message.MessageType.WidgetInputDropdown, Message.Meta.InputCard(placeholder = "Colour", options = colours, isMultiple = true, minimumSelection = 1))) as DropdownInputViewHolder
        assertEquals("Colour", holder.placeholderView.text.toString())
        holder.dropdownTrigger.performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // The dialog's messagePrompt view serves as its send control.
        val send = dialog.findViewById<TextView>(R.id.messagePrompt)
        send.performClick()
        assertEquals("Pick at least 1 option", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        val rows = laidOutOptions(dialog)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        send.performClick()
        // The value is a JSON array of the picked options, each with its value and label. The
        // shown text is made of their labels.
        assertEquals(listOf("Blue", Message.MessageType.WidgetInputDropdown, """[{"value":"b","label":"Blue"}]""", null), answers.single())
    }

    /** The options dialog's list, laid out so its rows exist. */
    private fun laidOutOptions(dialog: android.app.Dialog): RecyclerView {
        // Measuring and laying out at 800 by 800 makes the recycler create its row holders;
        // without this, findViewHolderForAdapterPosition returns null.
        val rows = dialog.findViewById<RecyclerView>(R.id.options_list)
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 800, 800)
        return rows
    }

    @Test
    fun dropdownListsAnOptionWithoutLabel() {
        // A null label is expected to show as empty text rather than break binding, and the other
        // option stays selectable.
        val colours = com.google.gson.JsonParser.parseString("""[{"label":null,"value":"x"},{"label":"Blue","value":"b"}]""")
        val holder = show(card(Message.MessageType.WidgetInputDropdown, Message.Meta.InputCard(placeholder = "Colour", options = colours))) as DropdownInputViewHolder
        holder.dropdownTrigger.performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val rows = laidOutOptions(dialog)
        val row = { i: Int -> rows.findViewHolderForAdapterPosition(i) as DropdownInputViewHolder.OptionsAdapter.OptionViewHolder }
        assertEquals("", row(0).labelView.text.toString())
        assertEquals("Blue", row(1).labelView.text.toString())
        row(1).itemView.performClick()
        dialog.findViewById<TextView>(R.id.messagePrompt).performClick()
        assertEquals("Blue", answers.single()[0])
    }

    @Test
    fun dropdownCheckboxReplacesThePreselectedOption() {
        // Red arrives preselected. Checking Blue's checkbox in a single-choice dropdown is
        // expected to replace Red, so only Blue is sent.
        val colours = com.google.gson.JsonParser.parseString("""[{"label":"Red","value":"r","selected":true},{"label":"Blue","value":"b"}]""")
        val holder = show(card(Message.MessageType.WidgetInputDropdown, Message.Meta.InputCard(placeholder = "Colour", options = colours))) as DropdownInputViewHolder
        holder.dropdownTrigger.performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val rows = laidOutOptions(dialog)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.checkBox).performClick()
        dialog.findViewById<TextView>(R.id.messagePrompt).performClick()
        assertEquals("Blue", answers.single()[0])
    }

    @Test
    fun feedbackSummaryShowsTheRatingOrAsksForOne() {
        // With a rating in the attachment, the card shows the happy rating text for 3 and hides
        // the prompt to rate.
        val rated = show(Message(id = "f1", messageType = Message.MessageType.Feedback, attachment = Message.Attachment(rating = 3))) as FeedbackCardHolder
        assertEquals(activity.getString(R.string.siq_rating_happy), rated.messageTextView.text.toString())
        assertEquals(View.GONE, rated.feedbackText.visibility)

        // A local chat server on a free port receives the rating. The host is started again and
        // the base URL is pointed at the server before the unrated card is shown.
        val chatServer = server.ChatServer("cards-secret")
        val port = chatServer.start(0)
        try {
            start.Host.start()
            app.repository.SettingsRepository.getInstance().baseUrl = "http://127.0.0.1:$port/"
            // Without a rating, the text names the chat's attender, so attenderName is set before
            // show.
            chat.attenderName = "Ann"
            val unrated = show(Message(id = "f2", messageType = Message.MessageType.Feedback)) as FeedbackCardHolder
            assertEquals("Thank you for chatting with Ann", unrated.messageTextView.text.toString())
            unrated.feedbackText.performClick()
            val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            // The dialog item at position 1 is expected to be stored on the server as rating 2 for
            // chat1.
            dialog.listView.performItemClick(null, 1, 1)
            // The rating reaches the server asynchronously, so the test polls every 20 ms for up
            // to a minute before asserting.
            val deadline = System.currentTimeMillis() + 60_000
            while (chatServer.feedback().ratingOf("chat1") == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
            assertEquals(2, chatServer.feedback().ratingOf("chat1")!!.get("rating").asInt)
        } finally {
            // The server is stopped even when an assertion fails, so its port does not stay open
            // for later tests.
            chatServer.stop()
        }
    }

    @Test
    fun onlyTheNewestCardOfAnOpenChatTakesInputAndKeepsWhatWasTyped() {
        // Typed text must survive a rebind: setChat makes the adapter bind the row again, and the
        // field must still hold An.
        val first = card(Message.MessageType.WidgetInputName, Message.Meta.InputCard())
        val holder = show(first) as NameInputCard
        holder.inputField.setText("An")
        val adapter = list.adapter as MessageTextBinder
        adapter.setChat(chat)
        assertEquals("An", (relayout() as NameInputCard).inputField.text.toString())

        // Once a newer text message is added, the card moves to position 1 and must hide its
        // input, since only the newest card of an open chat takes input.
        adapter.updateMessages(listOf(Message(id = "m2", messageType = Message.MessageType.Text, content = "Hi"), first))
        relayout()
        assertEquals(View.GONE, (list.findViewHolderForAdapterPosition(1) as NameInputCard).inputContainer.visibility)
        // Back as the only message, the card still hides its input once the chat's status is 4.
        adapter.replaceMessages(listOf(first))
        chat.status = 4
        adapter.setChat(chat)
        assertEquals(View.GONE, (relayout() as NameInputCard).inputContainer.visibility)
    }

    @Test
    fun typingDotsPulseWhileShown() {
        // The typing row is expected to start its pulse animation when bound and to hide its text
        // view.
        val holder = show(Message(id = "t1", messageType = Message.MessageType.Typing)) as TypingIndicatorHolder
        assertTrue(holder.pulseAnimator.isRunning)
        assertEquals(View.GONE, holder.messageTextView.visibility)
    }

    @Test
    fun statusLineLinkOpensTheBrowser() {
        // A bare address in an info message is expected to become a URLSpan. Clicking it starts an
        // activity whose data is that address.
        val holder = show(Message(id = "i1", messageType = Message.MessageType.InfoMessage, content = "See https://example.com/help")) as LinkTextHolder
        val text = holder.messageText.text as android.text.Spanned
        val link = text.getSpans(0, text.length, android.text.style.URLSpan::class.java).single()
        link.onClick(holder.messageText)
        assertEquals("https://example.com/help", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun newestCardsLinkWithOwnTextStaysTappable() {
        val message = card(Message.MessageType.WidgetInputEmail, Message.Meta.InputCard(placeholder = "Email"))
        // The HTML anchor in the card's prompt must keep its href as a span, not collapse into
        // plain text.
        val holder = show(message.copy(content = "Mail us, or <a href=\"https://example.com/help\">read the help</a>")) as EmailInputViewHolder
        val text = holder.messageTextView.text as android.text.Spanned
        assertEquals(listOf("https://example.com/help"), text.getSpans(0, text.length, android.text.style.URLSpan::class.java).map { it.url })
    }

    @Test
    fun statusLinesLinkWithOwnTextStaysTappable() {
        // As with the card prompt, the anchor's href must survive as the single URLSpan.
        val holder = show(Message(id = "i2", messageType = Message.MessageType.InfoMessage, content = "See <a href=\"https://example.com/help\">the help</a>")) as LinkTextHolder
        val text = holder.messageText.text as android.text.Spanned
        assertEquals(listOf("https://example.com/help"), text.getSpans(0, text.length, android.text.style.URLSpan::class.java).map { it.url })
    }

    @Test
    fun sharedArticleOpensItsScreen() {
        // The title arrives with an HTML entity and is expected to be shown decoded. A tap opens
        // the articles screen with the resource id as the article_id extra.
        val meta = Message.Meta(resourceId = "a1", resourceTitle = "Pay &amp; ship")
        val holder = show(Message(id = "r1", messageType = Message.MessageType.Article, meta = meta)) as ResourceItemHolder
        assertEquals("Pay & ship", holder.titleView.text.toString())
        holder.itemView.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ArticlesActivity::class.java.name, opened.component!!.className)
        assertEquals("a1", opened.getStringExtra("article_id"))
    }
}
