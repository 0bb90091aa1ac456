package app.messaging.storage

import android.content.Context

object StorageFactory {
    /**
     * Each instance id names its own preferences file, so storages of different ids never share
     * keys.
     */
    fun create(instanceId: String, context: Context, type: StorageConfig): MessagingStorage = when (type) {
        is StorageConfig.Builder -> MessagingStorage(
            context.getSharedPreferences(instanceId, Context.MODE_PRIVATE),
            type.serializer
        )
    }
}
