/*
 * Sugar ORM record for one card statement line, built from a StatementBeanClient for a given
 * kalaCardId.
 */
package com.lannedor.mbank.databaseModel

import com.lannedor.mbank.network.response.StatementBeanClient
import com.orm.SugarRecord

class KalaCardStatement : SugarRecord {

    var kalaCardId: Long = 0
    var amount: Long = 0
    var description: String? = null
    var transactionDate: Long = 0

    constructor()

    constructor(kalaCardId: Long, beanClient: StatementBeanClient) {
        this.kalaCardId = kalaCardId
        // The !! throws NullPointerException if the bean lacks transferAmount or date, so no
        // object is built.
        this.amount = beanClient.transferAmount!!
        this.description = beanClient.description
        this.transactionDate = beanClient.date!!.toLong()
    }

}
