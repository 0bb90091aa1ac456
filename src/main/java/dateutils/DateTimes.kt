package dateutils

import java.time.LocalDateTime
import java.time.ZoneId

/** Milliseconds since the epoch of this local time in the device's zone. */
fun LocalDateTime.toEpochMillis(): Long = atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
