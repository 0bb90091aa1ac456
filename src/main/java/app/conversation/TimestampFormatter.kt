package app.conversation

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * Formats message times: the time alone for today, the date and time for other days.
 */
class TimestampFormatter(
    locale: Locale = Locale.getDefault(),
    private val currentTimeProvider: () -> LocalDateTime = { LocalDateTime.now() },
) {
    private val time = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(locale)
    private val dateTime = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT).withLocale(locale)

    fun format(dateTime: LocalDateTime): String =
        if (dateTime.toLocalDate() == currentTimeProvider().toLocalDate()) formatTime(dateTime) else formatDateTime(dateTime)

    fun formatTime(dateTime: LocalDateTime): String = time.format(dateTime)

    fun formatDateTime(dateTime: LocalDateTime): String = this.dateTime.format(dateTime)
}
