package app.usecase

import app.models.SalesIQAuth
import app.repository.SettingsRepository
import app.result.Result

/** Whether the visitor's auth is stored. */
class StorageFlagUseCase(private val settings: SettingsRepository) {
    operator fun invoke(): Result = Result.success(settings.isStorageFlagSet)
}

/** Whether caching is enabled. */
class CacheFlagUseCase(private val settings: SettingsRepository) {
    operator fun invoke(): Result = Result.success(settings.isCacheEnabled)
}

/** Whether the visitor has an authenticated session. */
class SessionFlagUseCase(private val settings: SettingsRepository) {
    operator fun invoke(): Result = Result.success(settings.isSessionFlagSet)
}

/** The stored auth, if any. */
class TokenUseCase(private val settings: SettingsRepository) {
    operator fun invoke(): Result = Result.success(settings.getAuth())
}

/** The user id the server gave the authenticated visitor, if any. */
class UserIdUseCase(private val settings: SettingsRepository) {
    operator fun invoke(): Result = Result.success(settings.userId)
}

/** Removes the stored auth when it is the given one. */
class LocalStoreUseCase(private val settings: SettingsRepository) {
    operator fun invoke(auth: SalesIQAuth) {
        if (settings.getAuth()?.token == auth.token) {
            settings.removeAuth()
        }
    }
}

/** The settings the auth calls are configured from. */
class ConfigUseCase(private val settings: SettingsRepository)
