/*
 * Resolves a mobile operator key string to drawables, color resources, a vendor id and display
 * names, derives an operator index from a phone number, and builds the dial string for a charge
 * pin. Each key lookup is a string switch over the four constants with a preset fallback. An
 * unknown key gets the fallback, and a null key throws NullPointerException from the switch.
 * Except in getOperatorAmazingName, the fallback equals the result for the first-declared
 * constant.
 */
package com.lannedor.mbank.util;

import android.content.Context;
import android.net.Uri;

import com.lannedor.mbank.R;

public class OperatorUtil {
    /**
     * Keys accepted by every lookup here; matching is exact and case-sensitive.
     */
    public static final String IRANCELL = "irancell";
    public static final String HAMRAH_AVAL = "hamrah_aval";
    public static final String RIGHTEL = "rightel";
    public static final String TALIA = "talia";

    public static int getOperatorSymbol(String operatorType) {
        int symbol = R.drawable.irancell;

        switch (operatorType) {
            case HAMRAH_AVAL:
                symbol = R.drawable.hamrah_aval;
                break;
            case IRANCELL:
                symbol = R.drawable.irancell;
                break;
            case RIGHTEL:
                symbol = R.drawable.rightel;
                break;
            case TALIA:
                symbol = R.drawable.talia;
                break;
        }
        return symbol;
    }

    public static int getOperatorLogo(String operatorType) {
        int symbol = R.drawable.irancell_circle_logo;

        switch (operatorType) {
            case HAMRAH_AVAL:
                symbol = R.drawable.mci_circle_logo;
                break;
            case IRANCELL:
                symbol = R.drawable.irancell_circle_logo;
                break;
            case RIGHTEL:
                symbol = R.drawable.rightel_circle_logo;
                break;
            case TALIA:
                symbol = R.drawable.talia_circle_logo;
                break;
        }
        return symbol;
    }

    /**
     * Ids "1" to "4" follow the order of the cases; an unknown key returns "2", the same as the
     * first-declared constant.
     */
    public static String getOperatorVendorId(String operatorType) {
        String vendorId = "2";

        switch (operatorType) {
            case HAMRAH_AVAL:
                vendorId = "1";
                break;
            case IRANCELL:
                vendorId = "2";
                break;
            case RIGHTEL:
                vendorId = "3";
                break;
            case TALIA:
                vendorId = "4";
                break;
        }
        return vendorId;
    }

    /**
     * Returns a color resource id, not a color int; callers must resolve it through resources.
     */
    public static int getOperatorColor(String operatorType) {
        int symbol = R.color.irancell_yellow;

        switch (operatorType) {
            case HAMRAH_AVAL:
                symbol = R.color.hamrah_aval;
                break;
            case IRANCELL:
                symbol = R.color.irancell_yellow;
                break;
            case RIGHTEL:
                symbol = R.color.rightel;
                break;
            case TALIA:
                symbol = R.color.talia;
                break;
        }
        return symbol;
    }

    public static int getOperatorHeaderColor(String operatorType) {
        int symbol = R.color.irancell_yellow_light_header;

        switch (operatorType) {
            case HAMRAH_AVAL:
                symbol = R.color.hamrah_aval_light_header;
                break;
            case IRANCELL:
                symbol = R.color.irancell_yellow_light_header;
                break;
            case RIGHTEL:
                symbol = R.color.rightel_light_header;
                break;
            case TALIA:
                symbol = R.color.talia_light_header;
                break;
        }
        return symbol;
    }

    /**
     * Returns an int index, not a key: prefix 091 gives 1, 0932 gives 3, any other 093 and 090
     * give 0, 092 gives 2, and anything else returns the second argument. Dashes are removed and a
     * +98 or 98 country prefix becomes a leading 0, so +98-912-1234567 becomes 09121234567 and
     * yields 1.
     */
    public static int getOperatorFromNumber(String mobileNumber, int default_irancell) {
        int operator = default_irancell;
        if (mobileNumber.contains("-"))
            mobileNumber = mobileNumber.replace("-", "");

        // The +98 check runs first; the rewritten string then starts with 0, so the 98 check below
        // cannot strip it a second time.
        if (mobileNumber.startsWith("+98")) {
            mobileNumber = mobileNumber.substring(3);
            mobileNumber = "0" + mobileNumber;
        }

        if (mobileNumber.startsWith("98")) {
            mobileNumber = mobileNumber.substring(2);
            mobileNumber = "0" + mobileNumber;
        }

        if (mobileNumber.startsWith("091")) {
            operator = 1;
        } else if (mobileNumber.startsWith("093")) {
            if (mobileNumber.startsWith("0932"))
                operator = 3;
            else
                operator = 0;
        } else if (mobileNumber.startsWith("090")) {
            operator = 0;
        } else if (mobileNumber.startsWith("092")) {
            operator = 2;
        }

        return operator;
    }

    /**
     * The result is start pattern + pin + end pattern, where the end pattern is # percent-encoded
     * by Uri.encode as %23. For example, a non-amazing pin 1234 for the first-declared constant
     * gives *141*1234%23. context is not read.
     */
    public static String usePin(Context context, String pinCode, String operatorType, boolean isAmazing) {
        String startPattern;
        String endPattern = Uri.encode("#");
        String irancellAmazingStartPattern = "*144*";
        String irancellNormalStartPattern = "*141*";
        String hamrahAvalAmazingStartPattern = "*142*";
        String hamrahAvalNormalStartPattern = "*140*";
        String rightelAmazingStartPattern = "*145*";
        String taliaNormalStartPattern = "*140*";

        startPattern = "";
        switch (operatorType) {

            case IRANCELL:
                if (isAmazing) {
                    startPattern = irancellAmazingStartPattern;
                } else {
                    startPattern = irancellNormalStartPattern;
                }
                break;

            // This case puts the encoded # into the start pattern as well, so pin 1234 gives
            // *140*%231234%23.
            case HAMRAH_AVAL:
                if (isAmazing) {
                    startPattern = hamrahAvalAmazingStartPattern + endPattern;
                } else {
                    startPattern = hamrahAvalNormalStartPattern + endPattern;
                }
                break;

            case RIGHTEL:
                if (isAmazing) {
                    startPattern = rightelAmazingStartPattern;
                } else {
                    startPattern = irancellNormalStartPattern;
                    // Right tel has a same pattern with irancell normal
                }
                break;

            // An amazing pin here, like any unknown key, leaves the start empty, so the result is
            // just the pin followed by %23.
            case TALIA:
                if (!isAmazing) {
                    startPattern = taliaNormalStartPattern;
                }
                break;
        }

        return startPattern + pinCode + endPattern;
    }

    /**
     * Unknown keys get the generic amazing-charge string; the last constant gets an empty string.
     */
    public static String getOperatorAmazingName(Context context, String operator) {
        String operatorAmazingName = context.getString(R.string.amazing_pin_charge);
        switch (operator) {
            case IRANCELL:
                operatorAmazingName = context.getString(R.string.amazing_irancell);
                break;

            case HAMRAH_AVAL:
                operatorAmazingName = context.getString(R.string.amazing_hamrah_aval);
                break;

            case RIGHTEL:
                operatorAmazingName = context.getString(R.string.amazing_rightel);
                break;

            case TALIA:
                operatorAmazingName = "";
                break;
        }
        return operatorAmazingName;
    }

    public static String getOperatorName(Context context, String operatorType) {


        String operatorName = context.getString(R.string.irancell);

        switch (operatorType) {

            case RIGHTEL:
                operatorName = context.getString(R.string.rightel);
                break;

            case HAMRAH_AVAL:
                operatorName = context.getString(R.string.hamrah_aval);
                break;

            case IRANCELL:
                operatorName = context.getString(R.string.irancell);
                break;

            case TALIA:
                operatorName = context.getString(R.string.talia);
                break;
        }

        return operatorName;
    }
}
