package app.result2

/**
 * Outcome of an operation: either a value or an error.
 */
sealed class Result {
    /**
     * Success case holding the resulting value.
     * 
     * @param value The successful result value
     */
    data class Success<T>(val value: T) : Result()

    /**
     * Failure case holding the error information.
     * 
     * @param error The error value
     */
    data class Failure<T>(
        val error: Any?
    ) : Result()
}
