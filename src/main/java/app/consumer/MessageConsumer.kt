package app.consumer

// Receives each value that a collected flow emits.
fun interface MessageConsumer {
    fun accept(value: Any)
}
