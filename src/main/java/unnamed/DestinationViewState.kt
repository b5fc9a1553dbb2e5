package unnamed

/**
 * One state of DestinationBasedFragment: the people found for the search, whether the number
 * fields show, and the destination chosen (null for none).
 */
class DestinationViewState(
    private val searchState: SearchState?,
    val isDestinationVisible: Boolean,
    private val destinationInfo: DestinationInfo?
) {
    fun getSearchState(): SearchState? = searchState

    fun getDestinationInfo(): DestinationInfo? = destinationInfo
}
