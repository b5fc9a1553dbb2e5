package unnamed

import com.lannedor.mbank.databaseModel.TransactionHistory
import com.lannedor.mbank.enums.HistoryType

/**
 * A row of a transaction list: a transaction, or a month or day header (history null, date set).
 */
class SearchItem {
    var history: TransactionHistory? = null
    var type: HistoryType? = null
    var date: Long = 0
}
