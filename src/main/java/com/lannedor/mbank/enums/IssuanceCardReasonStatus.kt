/*
 * Card reissue reasons with numeric codes 1 to 5, each shown to users as a localized string.
 */
package com.lannedor.mbank.enums

import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.sina.R

enum class IssuanceCardReasonStatus(val value: Int) {
    EXPIRED_DATE(1), MISSING_CARD(2), CARD_THEFT(3), BROKEN_CARD(4), NEW(5);

    /**
     * Looks the label up through the application context on every call, so
     * MBankApplication.appContext must be set before any reason is printed or placed in a string
     * template.
     */
    override fun toString(): String {
        return when (this) {
            EXPIRED_DATE -> {
                MBankApplication.appContext.resources.getString(R.string.card_is_expired_date)
            }
            MISSING_CARD -> {
                MBankApplication.appContext.resources.getString(R.string.card_is_missing)
            }
            CARD_THEFT -> {
                MBankApplication.appContext.resources.getString(R.string.card_is_theft)
            }
            BROKEN_CARD -> {
                MBankApplication.appContext.resources.getString(R.string.card_is_broken)
            }
            NEW -> {
                MBankApplication.appContext.resources.getString(R.string.issue_new_card)
            }
        }
    }

    companion object {
    }
}
