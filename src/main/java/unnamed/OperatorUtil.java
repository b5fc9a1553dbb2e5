package unnamed;

import com.lannedor.mbank.MBankApplication;

import android.content.Context;

/**
 * Operators of mobile numbers for the charge screens. Operator codes are the indexes of the
 * operator list: 0 irancell, 1 hamrah_aval, 2 rightel, 3 talia. SIM types are "prepaid",
 * "postpaid" and "td_lte".
 */
public class OperatorUtil {

    private static final String[] OPERATORS = {"irancell", "hamrah_aval", "rightel", "talia"};

    /**
     * The operator code of a mobile number by its prefix, or defaultCode when no prefix matches.
     */
    public static int getOperatorCode(String number, int defaultCode) {
        return com.lannedor.mbank.util.OperatorUtil.getOperatorFromNumber(number, defaultCode);
    }

    /**
     * The operator code of a mobile number; Irancell when no prefix matches.
     */
    public static int getOperatorIdByMobileNumber(String number) {
        return getOperatorCode(number, 0);
    }

    /**
     * The operator code of an operator key; Irancell for an unknown key.
     */
    public static int getOperatorId(String operator) {
        for (int i = 0; i < OPERATORS.length; i++) {
            if (OPERATORS[i].equals(operator)) return i;
        }
        return 0;
    }

    public static int getOperatorIcon(String operator) {
        return ColorMapper.getOperatorIcon(operator);
    }

    /**
     * The display name of an operator key; Irancell's for an unknown key or none (the charge page
     * asks this before any number is typed), as getOperatorId gives.
     */
    public static String getNameOfOperatorFromCode(String operator) {
        return ColorMapper.getOperatorName(OPERATORS[getOperatorId(operator)]);
    }

    public static String getOperatorName(Context context, String number) {
        return com.lannedor.mbank.util.OperatorUtil.getOperatorName(context, OPERATORS[getOperatorIdByMobileNumber(number)]);
    }

    /**
     * The display name of the operator of a mobile number.
     */
    public static String getOperatorNameByMobileNumber(String number) {
        return getOperatorName(MBankApplication.appContext, number);
    }

    /**
     * A number can be checked once it is a full mobile number: 11 digits starting with 09, after
     * removing spaces, dashes and the +98 / 98 prefix.
     */
    public static boolean isNumberValidForDetectSimType(String number) {
        if (number == null) return false;
        String n = number.replace(" ", "").replace("-", "");
        if (n.startsWith("+98")) n = "0" + n.substring(3);
        else if (n.startsWith("98")) n = "0" + n.substring(2);
        return n.length() == 11 && n.startsWith("09") && n.matches("[0-9]+");
    }

    /**
     * The number alone does not tell a postpaid SIM, so every number is taken as prepaid.
     */
    public static String getSimType(String number) {
        return "prepaid";
    }

    public static String getSimTypeValid(String number) {
        return getSimType(number);
    }

    /**
     * The display name of a SIM type.
     */
    public static String getSimTypeName(String simType) {
        if ("postpaid".equals(simType)) return "دائمی";
        if ("td_lte".equals(simType)) return "TD-LTE";
        return "اعتباری";
    }

    /**
     * The display name of the operator of an operator code; empty for -1 (none detected).
     */
    public static String getSimTypeName(int operatorCode) {
        if (operatorCode < 0 || operatorCode >= OPERATORS.length) return "";
        return ColorMapper.getOperatorName(OPERATORS[operatorCode]);
    }
}
