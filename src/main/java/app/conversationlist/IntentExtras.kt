/*
 * Exposes the credentials string and notification flag as Intent properties stored in extras, and
 * keeps module-level variables shared across builders.
 */
package app.conversationlist

import android.content.Intent
import app.result2.Credentials
import extras.IntentExtra

internal var Intent.credentials: String? by IntentExtra.StringExtraKey("CREDENTIALS")

internal var Intent.isFromNotification: Boolean by IntentExtra.BooleanExtraKey("NOTIFICATION", false)

// Values remembered from the most recently built intent.
internal var prevCredentials: Credentials? = null

internal var prevPaginationOffset: Int = 0
