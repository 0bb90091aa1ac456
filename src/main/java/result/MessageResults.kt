package result

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.result.toSalesIQResult

/** The names the messages side gives SalesIQResult. */
typealias DataResult<T> = SalesIQResult<T>
typealias ResultWrapper<T> = SalesIQResult<T>

fun <T> Result<T>.toResult(): SalesIQResult<T> = toSalesIQResult()

fun <T> SalesIQResult<T>.getOrNull(): T? = data

fun <T> SalesIQResult<T>.getValueOrNull(): T? = data

@get:JvmName("valueOrNullProperty")
val <T> SalesIQResult<T>.valueOrNull: T?
    get() = data

val <T> SalesIQResult<T>.value: T?
    get() = data

/** A success carrying [value] instead; a failure stays as it is. */
@Suppress("UNCHECKED_CAST")
fun <T, R> SalesIQResult<T>.cast(value: R): SalesIQResult<R> =
    if (isSuccess) SalesIQResult.success(value) else this as SalesIQResult<R>
