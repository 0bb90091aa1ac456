package app.di

import android.content.Context
import app.coroutines.CoroutineDispatchers
import app.messaging.data.MessagingRepository
import app.messaging.data.MessagingStorageSerializer
import app.messaging.storage.MessagingStorage
import app.messaging.storage.StorageConfig
import app.messaging.storage.StorageFactory
import conversation.field.ConversationFieldApi
import core.ConversationKitSettings
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MessagingModule {
    /**
     * The storage config wraps the given serializer, so stored messaging data goes through it.
     */
    fun provideStorageType(messagingStorageSerializer: MessagingStorageSerializer): StorageConfig {
        return StorageConfig.Builder(messagingStorageSerializer)
    }

    /**
     * A fixed instance id means every call opens the same storage instance for this context.
     */
    fun provideStorage(context: Context, storageType: StorageConfig): MessagingStorage {
        return StorageFactory.create(
            instanceId = "zendesk.messaging.android",
            context = context,
            type = storageType
        )
    }

    /**
     * Builds a request config with only the builder defaults.
     */
    fun provideRequestConfig(): OkHttpClient {
        return OkHttpClient.Builder()
            .build()
    }

    /**
     * Repository storage work runs on the IO dispatcher.
     */
    fun provideMessagingRepository(
        dispatchers: CoroutineDispatchers,
        storage: MessagingStorage
    ) = MessagingRepository(
        ioDispatcher = dispatchers.io,
        storage = storage
    )

    /**
     * The field api calls the server at the settings' base URL through the request config's client.
     */
    internal fun provideConversationFieldApi(
        settings: ConversationKitSettings,
        requestConfig: OkHttpClient
    ): ConversationFieldApi = Retrofit.Builder()
        .baseUrl(settings.baseUrl)
        .client(requestConfig)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ConversationFieldApi::class.java)
}
