package app.messaging.storage

/**
 * How a storage keeps its values; Builder keeps each value as text made by its serializer.
 */
sealed class StorageConfig {
    class Builder(val serializer: Serializer) : StorageConfig()
}
