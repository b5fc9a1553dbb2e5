package unnamed;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.util.OperatorUtil;

/**
 * Mobile operators as the charge screens need them: names, colours, logos and server ids, by
 * operator key ("irancell", "hamrah_aval", "rightel", "talia") or by index in that order. Unknown
 * keys get Irancell's values, as in OperatorUtil.
 */
public class ColorMapper {

    private static final String[] OPERATORS = {OperatorUtil.IRANCELL, OperatorUtil.HAMRAH_AVAL, OperatorUtil.RIGHTEL, OperatorUtil.TALIA};

    /**
     * The operator key at an index of the operator list.
     */
    public static String getOperatorName(int index) {
        return OPERATORS[index];
    }

    /**
     * The display name of the operator.
     */
    public static String getOperatorName(String operator) {
        return OperatorUtil.getOperatorName(MBankApplication.appContext, operator);
    }

    /**
     * The index of the operator of a mobile number by its prefix, or defaultIndex.
     */
    public static int getOperatorNameByNumber(String number, int defaultIndex) {
        return OperatorUtil.getOperatorFromNumber(number, defaultIndex);
    }

    /**
     * The index of Irancell, the operator preselected in the operator list.
     */
    public static int getDefaultOperatorIndex(android.content.Context context) {
        return 0;
    }

    public static int getOperatorColor(String operator) {
        return OperatorUtil.getOperatorColor(operator);
    }

    public static int getColorRes(String operator) {
        return OperatorUtil.getOperatorColor(operator);
    }

    /**
     * The operator's round logo; the picture of a charge's confirmation and receipt.
     */
    public static int getOperatorLogo(String operator) {
        return OperatorUtil.getOperatorLogo(operator);
    }

    public static int getOperatorIcon(String operator) {
        return getOperatorLogo(operator);
    }

    public static int getColorIndex(String operator) {
        return getOperatorLogo(operator);
    }

    public static int getChargeImageRes(String operator) {
        return getOperatorLogo(operator);
    }

    public static int getInternetImageRes(String operator) {
        return getOperatorLogo(operator);
    }

    /**
     * The operator's symbol, the icon of charge and internet rows in the history.
     */
    public static int getChargeIconRes(String operator) {
        return OperatorUtil.getOperatorSymbol(operator);
    }

    public static int getInternetIconRes(String operator) {
        return OperatorUtil.getOperatorSymbol(operator);
    }

    public static String getVendorId(String operator) {
        return OperatorUtil.getOperatorVendorId(operator);
    }

    /**
     * The name of the operator's "amazing" charge ("" for Talia, which has none).
     */
    public static String getAmazingLabel(String operator) {
        return OperatorUtil.getOperatorAmazingName(MBankApplication.appContext, operator);
    }

    public static String getAmazingTitle(String operator) {
        return getAmazingLabel(operator);
    }

    public static String getColorName(String operator) {
        return getAmazingLabel(operator);
    }

    /**
     * The product category of internet packages; charge products use "1" (regular), "2" (PIN)
     * and "4" (amazing). Every operator and SIM type share the one category.
     */
    public static String getInternetCategoryId(String operator, String simType) {
        return "3";
    }
}
