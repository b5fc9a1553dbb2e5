package unnamed;

import android.content.Context;

import com.lannedor.mbank.util.OperatorUtil;

/**
 * Operator and SIM type values of the charge screens, by operator key ("irancell", "hamrah_aval",
 * "rightel", "talia"). Unknown keys get Irancell's values, as in OperatorUtil.
 */
public class ChargeUtil {

    /**
     * The index of the operator preselected in the operator list.
     */
    public static int getOperatorIndex(Context context) {
        return ColorMapper.getDefaultOperatorIndex(context);
    }

    /**
     * The operator index of a mobile number by its prefix, or defaultIndex.
     */
    public static int getOperatorIndex(String number, int defaultIndex) {
        return OperatorUtil.getOperatorFromNumber(number, defaultIndex);
    }

    public static String getOperatorName(Context context, String operator) {
        return OperatorUtil.getOperatorName(context, operator);
    }

    public static String getOperatorTitle(Context context, String operator) {
        return OperatorUtil.getOperatorName(context, operator);
    }

    /**
     * The name of the operator's amazing charge.
     */
    public static String getOperatorLabel(Context context, String operator) {
        return OperatorUtil.getOperatorAmazingName(context, operator);
    }

    public static String getAmazingChargeTitle(Context context, String operator) {
        return OperatorUtil.getOperatorAmazingName(context, operator);
    }

    /**
     * The USSD code that charges the SIM with a charge PIN.
     */
    public static String buildUssdCode(Context context, String pin, String operator, boolean amazing) {
        return OperatorUtil.usePin(context, pin, operator, amazing);
    }

    /**
     * The text of a charge PIN receipt's button that charges the SIM with the PIN.
     */
    public static String getChargeButtonText(Context context, String operator) {
        return context.getString(com.lannedor.mbank.sina.R.string.charge) + " " + OperatorUtil.getOperatorName(context, operator);
    }

    /**
     * The operator's logo, the picture of a charge's confirmation and receipt.
     */
    public static int getOperatorCode(String operator) {
        return OperatorUtil.getOperatorLogo(operator);
    }

    public static int getOperatorIcon(String operator) {
        return OperatorUtil.getOperatorLogo(operator);
    }

    public static int getOperatorParams(String operator) {
        return OperatorUtil.getOperatorLogo(operator);
    }

    public static int getOperatorType(String operator) {
        return OperatorUtil.getOperatorLogo(operator);
    }

    public static int getOperatorColor(String operator) {
        return OperatorUtil.getOperatorColor(operator);
    }

    public static int getColorRes(String operator) {
        return OperatorUtil.getOperatorColor(operator);
    }

    /**
     * The operator's light colour, the background of option buttons.
     */
    public static int getBackgroundRes(String operator) {
        return OperatorUtil.getOperatorHeaderColor(operator);
    }

    public static String getVendorId(String operator) {
        return OperatorUtil.getOperatorVendorId(operator);
    }

    public static boolean isNumberValidForDetectSimType(String number) {
        return unnamed.OperatorUtil.isNumberValidForDetectSimType(number);
    }

    public static String getSimType(String number) {
        return unnamed.OperatorUtil.getSimType(number);
    }

    public static String getSimTypeName(Context context, String simType) {
        return unnamed.OperatorUtil.getSimTypeName(simType);
    }

    public static String getSimTypeNameByNumber(Context context, String number) {
        return unnamed.OperatorUtil.getSimTypeName(getSimType(number));
    }
}
