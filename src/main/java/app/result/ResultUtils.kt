/*
 * Converts kotlin.Result into this package's Result, and this Result into OperationResult. Every
 * failure collapses to ResourceError.UNKNOWN, so its message, code and cause are dropped.
 */
package app.result

import android.util.Log
import com.zoho.livechat.android.utils.LiveChatUtil
import response.OperationResult
import response.ResourceError

fun <T> kotlin.Result<T>.toResult(): Result {
    return if (isSuccess) {
        Result.success(getOrNull())
    } else {
        val exception = exceptionOrNull() ?: Exception()
        LiveChatUtil.log("SalesIQResultException: " + Log.getStackTraceString(exception))
        Result.fromThrowable(exception)
    }
}

fun Result.toResponse(): OperationResult {
    return if (isSuccess) {
        OperationResult.success(getValueOrNull())
    } else {
        OperationResult.failure(ResourceError.UNKNOWN)
    }
}
