package unnamed

import com.lannedor.mbank.enums.TransactionStatus

/**
 * The type and status filter of the history search: the transaction type ids and the statuses
 * to show.
 */
class FilterQuery(val typeSelections: List<Int>, val statusSelections: List<TransactionStatus>)
