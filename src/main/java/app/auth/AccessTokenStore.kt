package app.auth

import app.repository.SettingsRepository

/** The signed-in visitor's access token: the stored JWT. */
object AccessTokenStore {
    @JvmStatic
    fun getAccessToken(): String? = SettingsRepository.getInstance().getAuth()?.token
}
