/*
 * Holds one untyped value that is either a success payload or a failure. The private constructor
 * leaves the companion factories as the only way to build one. failure always logs the cause, and
 * fromThrowable logs unless shouldLog is false, before wrapping it in a Failure with code -1.
 */
package app.result

import com.zoho.livechat.android.utils.LiveChatUtil

class Result private constructor(val value: Any?) {
    class Failure(
        val message: String?,
        val code: Int? = null,
        val cause: Throwable? = null
    ) {
        override fun toString(): String {
            return "Error Code: $code\n\tErrorMessage: $message\n\tCause: ${cause?.stackTraceToString()}"
        }
    }

    /**
     * A failed result keeps its original failure, and only a successful one takes newValue.
     */
    fun withValue(newValue: Any?): Result =
        if (isSuccess) Result(newValue) else Result(value)

    fun getValueOrNull(): Any? =
        value.takeUnless { it is Failure || it is Error }

    /**
     * A stored Error yields null here, because only Failure is cast.
     */
    fun getFailure(): Failure? =
        value as? Failure

    // A stored Failure or Error marks the result as unsuccessful
    val isSuccess: Boolean
        get() = value !is Failure && value !is Error

    companion object {
        fun failure(error: Failure): Result {
            val result = Result(error)
            LiveChatUtil.log(error.cause)
            return result
        }

        fun success(value: Any? = Unit): Result =
            Result(value)

        fun fromThrowable(throwable: Throwable, shouldLog: Boolean = true): Result {
            if (shouldLog) LiveChatUtil.log(throwable)
            return Result(
                Failure(
                    message = throwable.message?.trim(),
                    code = -1,
                    cause = throwable
                )
            )
        }
    }
}
