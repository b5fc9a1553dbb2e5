/*
 * Serializable search selection: a type, a display name, and optional extra text and id. Each type
 * maps to a fixed integer value.
 */
package com.lannedor.mbank.transaction.history.chips

import java.io.Serializable

class SearchSelection : Serializable {
    lateinit var type: Type
    lateinit var name: String
    var extraText: String? = null
    var extraId: Int? = null

    enum class Type(val value: Int) {
        Category(1), Tag(2), People(3), Transaction(4), Text(5), AccountCard(6),
        AccountDeposit(7)
    }
}
