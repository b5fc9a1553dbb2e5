/*
 * Static helpers that keep payment state in the default SharedPreferences: a pending invoice
 * response stored as Gson JSON, an invoice amount, and a card UID byte array. Each setter writes
 * with apply. Each getter reads the same key back and returns null, 0 or an empty array when
 * nothing was stored.
 */
package com.veldetor.payboom;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veldetor.payboom.models.SendInvoiceResponse;
import com.google.gson.Gson;

public class SharedData {
    private static final String SIMORQ_UNUSED_CHARGE = "SimorqUnusedCharge";
    private static final String SIMORQ_INVOICE_AMOUNT = "SimorqInvoiceAmount";
    private static final String CARD_UID = "CardUid";

    public static void setSimorqUnusedCharge(Context context, SendInvoiceResponse sendInvoiceResponse) {
        // A null response stores a null string, which SharedPreferences treats as removing the
        // key, so the getter then returns null.
        String json = sendInvoiceResponse == null ? null : new Gson().toJson(sendInvoiceResponse);
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(SIMORQ_UNUSED_CHARGE, json);
        editor.apply();
    }

    /**
     * Reads the key that setSimorqUnusedCharge writes and turns the JSON back into a response
     * object.
     */
    public static SendInvoiceResponse getSimorqUnusedPaymentRef(Context context) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        String json = spf.getString(SIMORQ_UNUSED_CHARGE, null);

        if (json != null)
            return new Gson().fromJson(json, SendInvoiceResponse.class);
        else
            return null;
    }

    public static void setSimorqInvoiceAmount(Context context, long amount) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = spf.edit();
        editor.putLong(SIMORQ_INVOICE_AMOUNT, amount);
        editor.apply();
    }

    public static long getSimorqInvoiceAmount(Context context) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no amount was ever saved.
        return spf.getLong(SIMORQ_INVOICE_AMOUNT, 0);
    }

    /**
     * SharedPreferences has no byte-array type, so the array is stored as a size entry plus one
     * int per byte. For example, {0x0A, (byte)0xF0} writes size 2, _0=10 and _1=-16, because the
     * byte is sign-extended. A null context skips the write; cardUid must not be null.
     */
    public static void setCardUid(Context context, byte[] cardUid) {

        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(CARD_UID + "_size", cardUid.length);

            for (int i = 0; i < cardUid.length; i++) {
                editor.putInt(CARD_UID + "_" + i, cardUid[i]);
            }

            editor.apply();
        }
    }

    public static byte[] getCardUid(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // With no saved size the length is 0, so an empty array comes back rather than null.
        // Entries left over from an earlier, longer UID are ignored because reading stops at the
        // stored size.
        byte[] uid = new byte[prefs.getInt(CARD_UID + "_size", 0)];

        for (int i = 0; i < uid.length; i++) {
            // The cast back to byte undoes the sign extension, so -16 becomes 0xF0 again.
            uid[i] = (byte) prefs.getInt(CARD_UID + "_" + i, 0);
        }

        return uid;
    }
}
