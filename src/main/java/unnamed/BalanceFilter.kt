/*
 * Mutable holder of a loading flag and optional start and end values.
 */
package unnamed

data class BalanceFilter(
    var showLoading: Boolean = false,
    var startDate: Long? = null,
    var endDate: Long? = null
)
