package loadmore

/**
 * What a load-more row shows: its retry text and colours, and whether it loads, failed or rests.
 */
data class LoadMoreState(
    val text: String = "",
    val textColor: Int? = null,
    val loadMoreIndicatorColor: Int? = null,
    val loadMoreState: LoadMoreIndicatorState = LoadMoreIndicatorState.NONE,
) {
    enum class LoadMoreIndicatorState { NONE, LOADING, FAILED }
}
