package response

/**
 * The outcome of an operation as the host app sees it: a value on success, an error otherwise.
 */
class OperationResult private constructor(val data: Any?, val error: ResourceError?) {
    val isSuccess: Boolean
        get() = error == null

    companion object {
        @JvmStatic
        fun success(data: Any?): OperationResult = OperationResult(data, null)

        @JvmStatic
        fun failure(error: ResourceError): OperationResult = OperationResult(null, error)
    }
}
