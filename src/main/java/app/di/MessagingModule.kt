/*
 * Wires the messaging feature by hand, each provider taking the outputs of others as arguments:
 * the serializer-backed storage config feeds the storage, which together with the IO dispatcher
 * builds the repository. The plain OkHttp client and the kit settings' base URL build a Retrofit
 * field API. Messaging settings mapped from the DTO must exist before the colour theme can be made
 * from them.
 */
package app.di

import android.content.Context
import app.coroutines.CoroutineDispatchers
import app.result2.Credentials
import app.messaging.data.MessagingRepository
import app.messaging.data.MessagingStorageSerializer
import app.messaging.storage.MessagingStorage
import app.messaging.storage.StorageConfig
import app.messaging.storage.StorageFactory
import conversation.field.ConversationFieldApi
import core.ConversationKit
import core.ConversationKitSettings
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import settings.model.ColorScheme
import settings.model.ColorTheme
import settings.model.MessagingSettings
import settings.model.toColorTheme
import settings.model.toMessagingSettings
import zendesk.android.settings.internal.model.SettingsDto

class MessagingModule {
    /**
     * Wraps the serializer in a storage config builder, which provideStorage then passes to the
     * storage factory as its type.
     */
    fun provideStorageType(messagingStorageSerializer: MessagingStorageSerializer): StorageConfig {
        return StorageConfig.Builder(messagingStorageSerializer)
    }

    /**
     * Every call passes the same fixed instance id, together with the given context and config.
     */
    fun provideStorage(context: Context, storageType: StorageConfig): MessagingStorage {
        return StorageFactory.create(
            instanceId = "zendesk.messaging.android",
            context = context,
            type = storageType
        )
    }

    /**
     * A client with the OkHttp defaults and nothing added, later handed to
     * provideConversationFieldApi.
     */
    fun provideRequestConfig(): OkHttpClient {
        return OkHttpClient.Builder()
            .build()
    }

    /**
     * Hands the repository the IO dispatcher from the shared dispatchers, along with the storage.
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

    /**
     * The kit for the integration and server the credentials name.
     */
    fun provideConversationKit(credentials: Credentials): ConversationKit =
        ConversationKit(ConversationKitSettings(credentials.integrationId, credentials.baseUrl))

    /**
     * Maps the native-messaging part of the DTO, converting the light and dark themes and passing
     * both conversation flags through unchanged.
     */
    fun provideMessagingSettings(settings: SettingsDto): MessagingSettings =
        settings.nativeMessaging.toMessagingSettings(
            lightTheme = settings.lightTheme.toColorTheme(),
            darkTheme = settings.darkTheme.toColorTheme(),
            isMultiConvoEnabled = settings.isMultiConvoEnabled,
            canUserCreateMoreConversations = settings.canUserCreateMoreConversations
        )

    /**
     * The screens' theme from the settings; the host gives no colours of its own here.
     */
    fun provideColorTheme(context: Context, messagingSettings: MessagingSettings): ColorTheme =
        MessagingViewFactory().createView(context, messagingSettings, ColorScheme(), ColorScheme())
}
