package app.chat

import retrofit2.HttpException

/**
 * Checks if the throwable is a 403 HTTP error.
 */
internal fun Throwable.isForbidden(): Boolean {
    // Only retrofit HttpException counts. Any other throwable, including IO errors, is false.
    return this is HttpException && this.code() == 403
}

/**
 * Checks if the throwable is a 401 HTTP error.
 */
internal fun Throwable.isUnauthorized(): Boolean {
    return this is HttpException && this.code() == 401
}
