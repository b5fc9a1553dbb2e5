/*
 * Stand-in for the Simorq NFC card library (ir.stts.rcllibrary; not served by Maven Central), written
 * from this project's calls. There is no NFC hardware: no card is read, and every call answers
 * null (no valid card) unless a test has put a card on the reader with presentedCard.
 */
package ir.stts.rcllibrary.Simorq;

import android.content.Context;
import android.nfc.Tag;

public class SimorqTejarat {
    /** The card a test holds to the reader; null when there is none. */
    public static volatile SimorqCard presentedCard;

    public SimorqTejarat(Context context, Tag tag, String host, String deviceId, String transactionType) {
    }

    public SimorqCard isValidCard() {
        return presentedCard;
    }

    public SimorqCard ReadBalance(String token) {
        return presentedCard;
    }

    public SimorqCard Credit(long amount, String token, byte[] uid, String paymentRef) {
        return presentedCard;
    }
}
