/*
 * Builds storage for the conversations-list screen, serialized through Moshi, and returns it only
 * wrapped as a cache clearer whose clearing runs on a dispatcher that defaults to IO.
 */
package conversations.cache

import android.content.Context
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import app.messaging.storage.StorageConfig
import app.messaging.storage.StorageFactory

internal class ConversationsListStorageFactory(
    private val context: Context,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Each call builds a new Moshi instance, serializer and storage handle under the same fixed
     * name.
     */
    fun createStorage(): CacheClearer {
        val moshi = Moshi.Builder().build()
        val serializer = MoshiSerializer(moshi)
        val storage = StorageFactory.create(
            "zendesk.messaging.android.internal.conversationslistscreen",
            context,
            StorageConfig.Builder(serializer)
        )
        return StorageCacheClearer(ioDispatcher = dispatcher, storage = storage)
    }
}
