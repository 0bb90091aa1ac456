package livechat.ui.view

import android.view.View

// the chat screen's short forms of the visibility helpers and of StringUtils.isValid

fun View?.show() = setVisible()

fun View?.gone() = setGone()

/** Not null, and not an empty text, collection or map. */
fun Any?.isValid(): Boolean = StringUtils.isValid(this)
