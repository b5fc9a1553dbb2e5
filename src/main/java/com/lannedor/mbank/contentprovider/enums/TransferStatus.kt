/*
 * Maps each transfer outcome to the app's TransactionStatus and gives it a localized display label
 * through toString. Several constants collapse together: SUCCESS and ACCEPT both become DONE, and
 * IN_Progress and PENDING both become PENDING.
 */
package com.lannedor.mbank.contentprovider.enums

import com.lannedor.mbank.enums.TransactionStatus
import kotlin.jvm.JvmStatic

enum class TransferStatus {
    SUCCESS,
    FAIL,
    IN_Progress,
    PENDING,
    ACCEPT,
    REJECT,
    RETURN;

    companion object {

        @JvmStatic
        fun convertStatus(status: TransferStatus): TransactionStatus {
            return status.toTransactionStatus()
        }

        /**
         * The extension is declared inside the companion, so Kotlin callers need the companion in
         * scope to use it.
         */
        fun TransferStatus.toTransactionStatus(): TransactionStatus {
            return when (this) {
                SUCCESS -> TransactionStatus.DONE
                FAIL -> TransactionStatus.GENERAL_ERROR
                IN_Progress -> TransactionStatus.PENDING
                PENDING -> TransactionStatus.PENDING
                ACCEPT -> TransactionStatus.DONE
                REJECT -> TransactionStatus.REJECTED
                RETURN -> TransactionStatus.NOT_EXECUTE
                else -> TransactionStatus.DONE
            }
        }
    }

    /**
     * Returns a display label instead of the constant name, so SUCCESS and ACCEPT print the same
     * text. Use name for the identifier.
     */
    override fun toString(): String {
        val status: String
        when (this) {
            SUCCESS, ACCEPT -> status = "موفق"

            FAIL -> status = "نا موفق"

            IN_Progress -> status = "در حال انجام"

            PENDING -> status = "در انتظار"

            REJECT -> status = "ناموفق"

            RETURN -> status = "برگشت مبلغ"
        }
        return status
    }
}
