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
