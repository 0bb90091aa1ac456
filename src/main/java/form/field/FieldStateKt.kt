/*
 * Extension functions on FieldState that set a range, report the current value, or attach
 * callbacks for select, dismiss, value change and focus across the TextField, EmailField and
 * SelectField variants. Each short public function forwards to a longer function further down.
 * Every function returns either this unchanged or a copy, so callers must keep the returned state.
 */
package form.field

fun FieldState.setRange(min: Int?, max: Int?): FieldState =
    updateRange(min, max)

fun FieldState.onAction(
    index: Int,
    name: String,
    action: (FieldValue, String) -> Unit,
): FieldState = dispatchAction(index, name, action)

fun FieldState.withOnSelect(onSelect: (List<SelectOption>) -> Unit): FieldState =
    wrapSelect(onSelect)

fun FieldState.withOnDismiss(onDismiss: () -> Unit): FieldState =
    wrapDismiss(onDismiss)

fun FieldState.withValueChange(
    index: Int,
    action: (FieldValue, String) -> Unit,
    name: String,
    onValue: (FieldStateData) -> Unit,
): FieldState = wrapValueChange(index, action, name, onValue)

fun FieldState.onFocusChange(onFocus: (Boolean) -> Unit): FieldState =
    applyFocusChange(onFocus)

fun FieldState.withValue(
    value: FieldValue?,
    function: (FieldStateData) -> Unit,
): FieldState = applyValue(value, function)

fun FieldState.updateRange(min: Int?, max: Int?): FieldState {
    // With both bounds null the state stays as it is, but one null bound still overwrites both, so
    // setRange(5, null) clears any earlier rangeEnd.
    if (min == null && max == null) return this
    // Data that already carries an error keeps its old range.
    if (data.error != null) return this

    return when (this) {
        is FieldState.TextField -> copy(data = data.copy(rangeStart = min, rangeEnd = max))
        is FieldState.EmailField -> copy(data = data.copy(rangeStart = min, rangeEnd = max))
        is FieldState.SelectField -> copy(data = data.copy(rangeStart = min, rangeEnd = max))
    }
}

fun FieldState.dispatchAction(
    index: Int,
    name: String,
    action: (FieldValue, String) -> Unit,
): FieldState {
    when (this) {
        is FieldState.TextField -> {
            // Only a TextField with non-empty text reports through action; EmailField and
            // SelectField never call it, and the state is returned unchanged in every case.
            if (!data.text.isNullOrEmpty()) {
                action(FieldValue(index, data.text), name)
            }
        }

        is FieldState.EmailField -> {}

        is FieldState.SelectField -> {}
    }
    return this
}

fun FieldState.wrapSelect(onSelect: (List<SelectOption>) -> Unit): FieldState {
    val fieldState =
        this as? FieldState.SelectField ?: return this
    // The new callback runs the caller's onSelect first and then the previously stored one, so
    // wrapping twice chains both with the newest first.
    return fieldState.copy(onSelect = { selectOptions ->
        onSelect(selectOptions)
        fieldState.onSelect(selectOptions)
    })
}

fun FieldState.wrapDismiss(onDismiss: () -> Unit): FieldState {
    val fieldState =
        this as? FieldState.SelectField ?: return this
    // Unlike wrapSelect, the stored onDismiss is replaced here, not chained.
    return fieldState.copy(onDismiss = {
        onDismiss()
    })
}

/**
 * In each branch the callback passes the transformed state to onValue, then calls the existing
 * onChanged, then reports a FieldValue built from the index and that variant's text, email or
 * first selected option.
 */
fun FieldState.wrapValueChange(
    index: Int,
    action: (FieldValue, String) -> Unit,
    name: String,
    onValue: (FieldStateData) -> Unit,
): FieldState = when (this) {
    is FieldState.TextField -> copy(
        onValueChange = { textState ->
            onValue(transform(textState))
            onChanged(textState)
            action(FieldValue(index, textState.text), name)
        }
    )

    is FieldState.EmailField -> copy(
        onValueChange = { emailState ->
            onValue(transform(emailState))
            onChanged(emailState)
            action(FieldValue(index, emailState.email), name)
        }
    )

    is FieldState.SelectField -> copy(
        onValueChange = { selectState ->
            onValue(transform(selectState))
            onChanged(selectState)
            action(FieldValue(index, selectState.selected.first().value), name)
        }
    )
}

/**
 * Any earlier focus callback is dropped and replaced by onFocus.
 */
fun FieldState.applyFocusChange(onFocus: (Boolean) -> Unit): FieldState =
    when (this) {
        is FieldState.TextField -> copy(onFocusChange = { focus ->
            onFocus(focus)
        })

        is FieldState.EmailField -> copy(onFocusChange = { focus ->
            onFocus(focus)
        })

        is FieldState.SelectField -> copy(onFocusChange = { focus ->
            onFocus(focus)
        })
    }

fun FieldState.applyValue(
    value: FieldValue?,
    function: (FieldStateData) -> Unit,
): FieldState {
    // When value or its inner value is null, the state is returned untouched and function is not
    // called.
    val newValue = value?.value ?: return this
    return when (this) {
        is FieldState.TextField -> copy(data = data.copy(text = newValue)).also {
            val newState = it.transform(it.data)
            function.invoke(newState)
        }

        is FieldState.EmailField -> copy(data = data.copy(email = newValue)).also {
            val newState = it.transform(it.data)
            function.invoke(newState)
        }

        is FieldState.SelectField -> {
            // The selection becomes every option whose value equals newValue, so no match gives an
            // empty list and duplicate values select several.
            copy(data = data.copy(selected = data.options.filter { opt -> opt.value == newValue }))
                .also {
                    val newState = it.transform(it.data)
                    function.invoke(newState)
                }
        }
    }
}
