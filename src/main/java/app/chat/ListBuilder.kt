/*
 * Collects values into a read-only list: the block runs once at construction, add appends its
 * result, and addIfNotNull skips null receivers.
 */
package app.chat

internal class ListBuilder(block: ListBuilder.() -> Unit) {
    private val items = mutableListOf<Any>()

    init {
        block()
    }

    fun <T, R : Any> T.addIfNotNull(block: (T) -> R) {
        items.apply {
            if (this@addIfNotNull != null) {
                items.add(block(this@addIfNotNull))
            }
        }
    }

    fun add(block: () -> Any) {
        items.add(block())
    }

    fun build(): List<Any> = items.toList()
}
