/*
 * Card issuance stage codes, from NOT_START at -1 up to CANCELED at 8.
 */
package com.lannedor.mbank.enums

enum class IssuanceCardStatus (val value: Int) {
    NOT_START(-1), COMPLETING(0), IN_PROGRESS(1), PENDING(2), REJECTED(3), ACCEPTED(4), ISSUED_CARD(5)
    , HAS_FIRST_PASSWORD(6), HAS_SECOND_PASSWORD(7), CANCELED(8);
    companion object {
    }
}
