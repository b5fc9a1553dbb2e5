/*
 * Data holder pairing a type string with an optional transaction, a page and a mutable loading
 * flag.
 */
package unnamed

import com.lannedor.mbank.databaseModel.TransactionHistory

data class ContactHistoryStateObject(
        val type: String,
        val transaction: TransactionHistory?,
        val page : Int?,
        var isLoading : Boolean?
)
