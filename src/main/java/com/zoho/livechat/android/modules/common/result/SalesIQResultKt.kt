package com.zoho.livechat.android.modules.common.result

fun <T> Result<T>.toSalesIQResult(): SalesIQResult<T> =
    fold({ SalesIQResult.success(it) }, { SalesIQResult.failure(it) })

/** A success with [transform] applied to its data; an error stays as it is. */
@Suppress("UNCHECKED_CAST")
inline fun <T, R> SalesIQResult<T>.map(transform: (T) -> R): SalesIQResult<R> =
    if (isSuccess) SalesIQResult.success(transform(data as T)) else SalesIQResult.failure(error)

/** Runs [action] with the data of a success; the result is returned as it is. */
@Suppress("UNCHECKED_CAST")
inline fun <T> SalesIQResult<T>.onSuccess(action: (T) -> Unit): SalesIQResult<T> {
    if (isSuccess) action(data as T)
    return this
}

/** Runs [action] with the error of a failure (one without a server code has a null code). */
inline fun <T> SalesIQResult<T>.onFailure(action: (SalesIQResult.Error) -> Unit): SalesIQResult<T> {
    if (!isSuccess) action(error as? SalesIQResult.Error ?: SalesIQResult.Error(error?.message, null))
    return this
}
