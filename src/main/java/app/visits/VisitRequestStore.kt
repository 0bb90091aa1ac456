package app.visits

/**
 * The acknowledgement key of the conversation whose open (add visit) request is in progress, so
 * that a second request is not sent meanwhile.
 */
object VisitRequestStore {
    @Volatile
    private var ongoingAddVisitRequestId: String? = null

    @JvmStatic
    fun getOngoingAddVisitRequestId(): String? = ongoingAddVisitRequestId

    @JvmStatic
    fun setOngoingAddVisitRequestId(id: String?) {
        ongoingAddVisitRequestId = id
    }

    @JvmStatic
    fun clearOngoingAddVisitRequestId() {
        ongoingAddVisitRequestId = null
    }
}
