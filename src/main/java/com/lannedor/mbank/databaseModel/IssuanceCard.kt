/*
 * Sugar ORM record for one issuance card, with string constants naming its table and columns.
 */
package com.lannedor.mbank.databaseModel

import com.orm.SugarRecord

class IssuanceCard : SugarRecord() {

    var issuanceId: Int = 0;
    var message: String? = null;
    var status: Int? = 0;
    var statusMessage: String? = null;
    var pan: String? = null;
    var actionKey: String? = null;
    var depositNumber: String? = null;


    /**
     * ID_COLUMN names the id that SugarRecord supplies; the other names are the upper-case forms
     * of issuanceId, status, depositNumber and pan.
     */
    companion object {
        const val TABLE_NAME = "ISSUANCE_CARD"
        const val ID_COLUMN = "ID"
        const val ISSUANCE_ID_COLUMN = "ISSUANCE_ID"
        const val STATUS_COLUMN = "STATUS"
        const val DEPOSIT_NUMBER_COLUMN = "DEPOSIT_NUMBER"
        const val PAN_COLUMN = "PAN"
    }

}
