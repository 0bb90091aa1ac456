/*
 * Converts a conversation-kit User into the app's ZendeskUser.
 */
package app.result2

import zendesk.conversationkit.android.model.User

fun User.toZendeskUser(): ZendeskUser = ZendeskUser(i(), f())
