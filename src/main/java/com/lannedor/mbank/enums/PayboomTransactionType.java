package com.lannedor.mbank.enums;

/**
 * Store names of PayBoom transactions, compared by name.
 */
public enum PayboomTransactionType {
    gift, GIFT_FLUTTER, VAMKADE, KALA_CARD, ONLINE_OPEN_DEPOSIT
}
