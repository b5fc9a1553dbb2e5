package unnamed

/**
 * All flags default to false and error to null. Only transactions is mutable.
 */
data class ContactHistoryViewState(
    val isPageLoading: Boolean = false,
    val isMoreHistoryLoading: Boolean = false,
    val isTransferActionClicked: Boolean = false,
    val isLoanActionClicked: Boolean = false,
    val isChargeActionClicked: Boolean = false,
    val isGiftActionClicked: Boolean = false,
    val isMoreActionClicked: Boolean = false,
    val isProfileClicked: Boolean = false,
    var transactions: List<ContactHistoryStateObject>? = null,
    val error: Throwable? = null,
    val isOnPause: Boolean = false
)
