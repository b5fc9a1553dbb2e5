/*
 * Reads a bill id from its right end. The second-to-last character is the service digit that picks
 * the organization, and the three characters before it form a subject number that matters only for
 * service 0. The service digit yields a localized organization name, an icon resource or a
 * BillType. The first two methods parse both parts from the length, so ids shorter than five
 * characters throw StringIndexOutOfBoundsException and non-digits there throw
 * NumberFormatException, even when subject goes unused.
 */
package com.lannedor.mbank.util;

import android.content.Context;

import com.lannedor.mbank.R;
import com.lannedor.mbank.common.BankInfoManager;
import com.lannedor.mbank.enums.BillType;

public class OrganizationUtil {

    public static String getOrganFromBillId(Context context, String mBillId) {
        // Example: for 1234567890123 the service is 2, the character at index 11, and the subject
        // is 901, characters 8 to 10, which gives the electricity string.
        int service = Integer.parseInt(String.valueOf(mBillId.charAt(mBillId.length() - 2)));
        int subject = Integer.parseInt(mBillId.substring(mBillId.length() - 5, mBillId.length() - 2));
        String organ = "";
        switch (service) {
            case 1:
                organ = context.getResources().getString(R.string.water);
                break;
            case 2:
                organ = context.getResources().getString(R.string.electricity);
                break;
            case 3:
                organ = context.getResources().getString(R.string.gas);
                break;
            case 4:
                organ = context.getResources().getString(R.string.telephone);
                break;
            case 5:
                organ = context.getResources().getString(R.string.mobile);
                break;
            case 6:
                organ = context.getResources().getString(R.string.municipal);
                break;
            case 8:
                organ = context.getResources().getString(R.string.tax_organization);
                break;
            case 9:
                organ = context.getResources().getString(R.string.traffic_control_police_fine);
                break;
            // Service 0 names an organization only when the default bank id matches the bank bean
            // looked up with the fixed key and the subject is 899 or 900. Otherwise the result is
            // empty, as it is for service 7.
            case 0:
                if (BankInfoManager.DEFAULT_BANK_ID.equals(BankInfoManager.getInstance().getBankBean("636949").getBankId())){
                    switch (subject) {
                        case 900:
                        case 899:
                            organ = context.getResources().getString(R.string.bime_hekmat_saba);
                    }
                }
                break;

        }
        return organ;
    }

    public static int getOrganIconId(String mBillId) {
        int service = Integer.parseInt(String.valueOf(mBillId.charAt(mBillId.length() - 2)));
        int subject = Integer.parseInt(mBillId.substring(mBillId.length() - 5, mBillId.length() - 2));

        int iconId = R.drawable.unknown_logo;

        switch (service) {
            case 1:
                iconId = R.drawable.bill_water;
                break;
            case 2:
                iconId = R.drawable.bill_electricity;
                break;
            case 3:
                iconId = R.drawable.bill_gas;
                break;
            case 4:
                iconId = R.drawable.bill_tel;
                break;
            // When the bank and subject test passes, the break exits with its own icon; otherwise
            // control falls into case 5, and service 0 gets the mobile icon.
            case 0:
                if (BankInfoManager.DEFAULT_BANK_ID.equals(BankInfoManager.getInstance().getBankBean("636949").getBankId())
                        && (subject == 900 || subject == 899)) {
                    iconId = R.drawable.bill_hekmat_bimeh;
                    break;
                }
                // falls through
            case 5:
                iconId = R.drawable.mobile_bill_header;
                break;
            case 9:
                iconId = R.drawable.bill_fine;
                break;
            default:
                iconId = R.drawable.unknown_logo;
        }

        return iconId;
    }

    /**
     * Only services 1 to 4 have a BillType; every other digit, including 0 and 5, maps to UNKNOWN.
     * Only the service character is parsed, so any id of two or more characters with a digit there
     * works.
     */
    public static BillType getBillType(String mBillId) {
        int service = Integer.parseInt(String.valueOf(mBillId.charAt(mBillId.length() - 2)));

        BillType billType = BillType.UNKNOWN;

        switch (service) {

            case 1:
                billType = BillType.WATER;
                break;
            case 2:
                billType = BillType.ELECTRIC;
                break;
            case 3:
                billType = BillType.GAS;
                break;
            case 4:
                billType = BillType.TELEPHONE;
                break;
            default:
                billType = BillType.UNKNOWN;
        }

        return billType;
    }

    public static int getUnknownOrganIconId() {
        return R.drawable.unknown_logo;
    }
}
