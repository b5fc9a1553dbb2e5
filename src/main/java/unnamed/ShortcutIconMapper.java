package unnamed;

import com.lannedor.mbank.sina.R;

/**
 * The icon of a shortcut to a screen: the icon of that screen's tile in TileBuilder. Unknown ids
 * get no icon (0).
 */
public class ShortcutIconMapper {

    public static int getIconRes(int fragmentId) {
        switch (fragmentId) {
            case 1002: return R.drawable.account_balance;
            case 1003: return R.drawable.money_transfer;
            case 1004: return R.drawable.bill;
            case 1005: return R.drawable.ic_payment_method;
            case 1006: return R.drawable.charge;
            case 1014: return R.drawable.calendar;
            case 1018: return R.drawable.installment;
            case 1028: return R.drawable.cheque_management;
            case 1029: return R.drawable.branch_map;
            case 1031: return R.drawable.cartable_logo;
            case 1032: return R.drawable.ussd;
            case 1034: return R.drawable.ic_basket;
            case 1045: return R.drawable.bank_services;
            case 1047: return R.drawable.ic_download2;
            case 1048: return R.drawable.coin_large;
            case 1049: return R.drawable.ic_car;
            case 1066: return R.drawable.giftcard;
            case 1068: return R.drawable.wallet;
            default: return 0;
        }
    }
}
