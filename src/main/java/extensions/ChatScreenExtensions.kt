package extensions

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract
import livechat.ui.view.StringUtils

/** A value that is there: not null, and not an empty text, collection or map. */
@OptIn(ExperimentalContracts::class)
fun Any?.hasValue(): Boolean {
    contract { returns(true) implies (this@hasValue != null) }
    return !StringUtils.isEmptyValue(this)
}

/** A text with at least one character. */
@OptIn(ExperimentalContracts::class)
fun CharSequence?.hasText(): Boolean {
    contract { returns(true) implies (this@hasText != null) }
    return !isNullOrEmpty()
}

/** True only for true; null counts as false. */
fun Boolean?.isTrue(): Boolean = this == true

/** The links, mail addresses and phone numbers in the text; null for a text without any of them. */
fun String?.getTextMetadata(): com.zoho.livechat.android.modules.messages.domain.entities.Message.TextMetadata? {
    if (this.isNullOrEmpty()) return null
    fun find(pattern: java.util.regex.Pattern): List<String> {
        val matcher = pattern.matcher(this)
        val found = ArrayList<String>()
        while (matcher.find()) found.add(matcher.group())
        return found
    }
    val emails = find(android.util.Patterns.EMAIL_ADDRESS)
    // A mail address also reads as a link (its domain): those are not counted as links.
    val urls = find(android.util.Patterns.WEB_URL).filter { url -> emails.none { it.contains(url) } }
    val phoneNumbers = find(android.util.Patterns.PHONE).filter { number -> number.count { it.isDigit() } >= 7 }
    if (urls.isEmpty() && emails.isEmpty() && phoneNumbers.isEmpty()) return null
    return com.zoho.livechat.android.modules.messages.domain.entities.Message.TextMetadata(urls, emails, phoneNumbers)
}
