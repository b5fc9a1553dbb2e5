/*
 * Predicate that is true for a transaction whose built key is null or empty, usable in filter
 * calls.
 */
package com.lannedor.mbank.util.transaction

import com.lannedor.mbank.databaseModel.TransactionHistory

object TransactionBlankFilter : (TransactionHistory) -> Boolean {
    override fun invoke(it: TransactionHistory): Boolean {
        return TransactionUtil.buildTransactionKey(it).isNullOrEmpty()
    }
}
