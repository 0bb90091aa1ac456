package com.zoho.livechat.android.modules.common.result

fun <T> Result<T>.toSalesIQResult(): SalesIQResult<T> =
    fold({ SalesIQResult.success(it) }, { SalesIQResult.failure(it) })

/** A success with [transform] applied to its data; an error stays as it is. */
@Suppress("UNCHECKED_CAST")
inline fun <T, R> SalesIQResult<T>.map(transform: (T) -> R): SalesIQResult<R> =
    if (isSuccess) SalesIQResult.success(transform(data as T)) else SalesIQResult.failure(error)
