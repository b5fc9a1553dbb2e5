/*
 * Builds a JSON-ready snapshot of an AccountCard. The constructor copies the account fields, then
 * toJson serializes the object with Gson under the @SerializedName keys. currency and defaultCard
 * are not copied and keep their defaults.
 */
package com.lannedor.mbank.databaseModel

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.lannedor.mbank.view.dialogs.CardColorDialog

class DepositCard(accountCard: AccountCard) {
    @SerializedName("depositNumber")
    var depositNumber: String? = null


    @SerializedName("title")
    var title: String? = null


    @SerializedName("lastBalance")
    var lastBalance: Long = 0
        /**
         * The setter is private to this class, so the init copy is the only place here that
         * assigns the balance.
         */
        private set



    @SerializedName("lastBlockedAmount")
    var lastBlockedAmount: Long = 0


    @SerializedName("pan")
    private var pan: String? = null


    @SerializedName("expireDate")
    private var expireDate: String? = null



    @SerializedName("lastUpdated")
    var lastUpdated: Long = 0


    @SerializedName("cvv2")
    private var cvv2: String? = null


    @SerializedName("currency")
    var currency: String? = null


    @SerializedName("multiSignature")
    var multiSignature: Boolean = false


    @SerializedName("defaultCard")
    var defaultCard: Boolean = false


    @SerializedName("accountColor")
    var accountColor: Int = 0
        get() = if (field == 0 || (CardColorDialog.isInvalidColor(field))) {
           -1
        } else {
            field
        }

    init {
        this.depositNumber = accountCard.depositNumber
        this.title = accountCard.title
        this.lastBalance = accountCard.lastBalance
        this.lastBlockedAmount = accountCard.lastBlockedAmount
        this.pan = accountCard.pan
        this.expireDate = accountCard.expireDate
        this.lastUpdated = accountCard.lastUpdated
        this.cvv2 = accountCard.cvv2
        this.multiSignature = accountCard.multiSignature
        this.accountColor = accountCard.accountColor
    }

    fun toJson(): String = Gson().toJson(this)
}
