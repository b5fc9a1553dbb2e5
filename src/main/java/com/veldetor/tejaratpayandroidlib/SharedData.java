/*
 * Keeps payment state in the app's default SharedPreferences: a SendInvoiceResponse stored as Gson
 * JSON, an invoice amount and a card UID byte array. Writes use apply, so they are queued rather
 * than written at once. Getters return null, 0 or an empty array when nothing was stored.
 */
package com.veldetor.tejaratpayandroidlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veldetor.tejaratpayandroidlib.models.SendInvoiceResponse;
import com.google.gson.Gson;

public class SharedData {

    private static final String SIMORQ_UNUSED_CHARGE = "SimorqUnusedCharge";
    private static final String SIMORQ_INVOICE_AMOUNT = "SimorqInvoiceAmount";
    private static final String CARD_UID = "CardUid";

    /**
     * Stores the unused charge; null clears it
     * */
    public static void setSimorqUnusedCharge(Context context, SendInvoiceResponse unusedCharge) {
        String value = null;
        if (unusedCharge != null) value = new Gson().toJson(unusedCharge);
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sp.putString(SIMORQ_UNUSED_CHARGE, value);
        sp.apply();
    }

    public static SendInvoiceResponse getSimorqUnusedPaymentRef(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SendInvoiceResponse unusedCharge = null;
        // Yields null both when nothing was stored and after setSimorqUnusedCharge was passed
        // null.
        String value = sp.getString(SIMORQ_UNUSED_CHARGE, null);
        if (value != null)
        unusedCharge = new Gson().fromJson(value, SendInvoiceResponse.class);
        return unusedCharge;
    }

    public static void setSimorqInvoiceAmount(Context context, long amount) {
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sp.putLong(SIMORQ_INVOICE_AMOUNT, amount);
        sp.apply();
    }

    public static long getSimorqInvoiceAmount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(SIMORQ_INVOICE_AMOUNT, 0);
    }

    public static void setCardUid(Context context, byte[] uid) {
        if (context != null) {
            SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // Preferences have no byte-array type, so the length goes under "CardUid_size" and
            // each byte under "CardUid_<index>" as a signed int. For example, byte 0xF3 is stored
            // as -13.
            sp.putInt(CARD_UID +"_size", uid.length);
            for(int i = 0; i < uid.length; i++)
                sp.putInt(CARD_UID +"_"+i, uid[i]);
            sp.apply();
        }
    }

    public static byte[] getCardUid(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int size = sp.getInt(CARD_UID +"_size", 0);
        byte[] uid = new byte[size];
        for(int i=0;i<size;i++)
            uid[i] = (byte) sp.getInt(CARD_UID +"_"+i,0);
        return uid;
    }

}
