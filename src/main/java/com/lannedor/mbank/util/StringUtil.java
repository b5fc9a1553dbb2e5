/*
 * Static helpers for an Android banking app. They format money amounts, convert between ASCII and
 * Persian or Arabic-Indic digits, lay out card numbers, validate and slice sheba (IBAN) numbers,
 * split SMS replies, and map enum values to resource strings. The flag from SettingManager's
 * isTokenEnabled is read on every call and picks toman or rial. That flag links display and input:
 * formatDecimalNumber divides by ten when it is set, and getLongNumber multiplies by ten. Most
 * label methods read resources through the static appContext, so the application must have set it
 * before any of them run.
 */
package com.lannedor.mbank.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.lannedor.mbank.R;
import com.lannedor.mbank.common.AppLog;
import com.lannedor.mbank.common.BankInfoManager;
import unnamed.SettingManager;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.ChequeStatus;
import com.lannedor.mbank.enums.KartablStatus;
import com.lannedor.mbank.enums.LoanType;
import com.lannedor.mbank.enums.NotificationType;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.enums.TransferChequeStatus;
import com.lannedor.mbank.enums.TransferChequeType;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
import static com.lannedor.mbank.MBankApplication.appContext;
import static com.lannedor.mbank.network.BaseModel.BaseRequest.smsSeparator;

/**
 * Holds only static methods and no fields, so callers share no state through it apart from
 * SettingManager and the application context it reads.
 */
public class StringUtil {

    /**
     * Unsigned shortcut, so a negative amount shows without any sign.
     */
    public static SpannableString getFormatAmount(long amount) {
        return getFormatAmount(amount, false);
    }

    /**
     * Builds the display text by putting the digits from formatDecimalNumber into a rial or toman
     * holder resource. It then shrinks the unit word to 70% size. The sign is computed before
     * Math.abs, so zero counts as positive and gets "+" when signs are on.
     */
    public static SpannableString getFormatAmount(long amount, boolean singed) {
        boolean useToman = SettingManager.getInstance().isTokenEnabled();
        String sign = "";

        if (singed) {
            // Only the sign character carries the direction; the digits below always come from the
            // absolute value.
            sign = amount >= 0 ? "+" : "-";
        }
        amount = Math.abs(amount);

        String resultAmount;
        // The signed holders take two arguments, the formatted digits and then the sign, in that
        // order.
        if (singed) {
            resultAmount = String.format(useToman ? appContext.getString(R.string.toman_singed_amount_holder) : appContext.getString(R.string.rial_singed_amount_holder),
                    formatDecimalNumber(amount), sign);
        } else {
            resultAmount = String.format(useToman ? appContext.getString(R.string.toman_amount_holder) : appContext.getString(R.string.rial_amount_holder),
                    formatDecimalNumber(amount));
        }

        SpannableString ss = new SpannableString(resultAmount);
        // The unit word must occur in the formatted text; the span starts at its first occurrence.
        int indexOfRial = resultAmount.indexOf(useToman ? appContext.getString(R.string.toman) : appContext.getString(R.string.rial));
        // The span is five characters long in toman mode and four in rial mode, measured from the
        // unit word's start.
        ss.setSpan(new RelativeSizeSpan(0.7f), indexOfRial, useToman ? indexOfRial + 5 : indexOfRial + 4, SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    public static SpannableString getFormatAmount(String amount) {
        // Non-numeric text throws NumberFormatException from Long.parseLong.
        return getFormatAmount(Long.parseLong(amount));
    }

    /**
     * Left-pads with zeros to the given width, so "123" with size 6 becomes "000123". When the
     * input is already as long as size or longer, diff is zero or negative and the text comes back
     * unchanged.
     */
    public static String addZeroesToDepositNumber(String depositNumber, int size) {
        String deposit = depositNumber;
        int diff = size - deposit.length();
        for (int zeroes = 0; zeroes < diff; zeroes++) {
            deposit = "0" + deposit;
        }
        return deposit;
    }

    /**
     * Turns a rial amount into grouped display digits. In toman mode, values of 10 or more are
     * divided by ten with integer division, so 12345 becomes 1234 and prints "1,234". Smaller
     * values are divided as floats, so 5 prints "0.5". Without toman, 1234567 prints "1,234,567".
     */
    public static String formatDecimalNumber(long number) {
        float result = 0;
        // Negative numbers fail this test and take the float path, so in toman mode -25 becomes
        // -2.5.
        boolean longSymbol = number >= 10;

        if (SettingManager.getInstance().isTokenEnabled()) {
            if (longSymbol)
                number /= 10;
            else
                result = number / 10f;
        } else
            result = number;

        // NumberFormat for Locale.US keeps ASCII digits and a '.' decimal point whatever the
        // device locale is, so the output can be parsed again by getLongNumber.
        final DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        final DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

        // Large values go through double rather than float, so amounts of 10 or more keep every
        // digit instead of being rounded to float precision.
        return formatter.format(longSymbol ? (double) number : result);
    }

    /**
     * Splits a 16-digit PAN into four dash-separated groups. Text that already holds a dash is
     * returned as is.
     */
    public static String getFormattedPan(String pan) {
        if (!pan.contains("-")) {
            StringBuilder stringBuilder = new StringBuilder(pan);
            // Each later position counts the dashes already inserted: 4, then 9 (4 digits + dash +
            // 4), then 14. So "1234567812345678" becomes "1234-5678-1234-5678". The input needs at
            // least 12 characters, or an insert throws StringIndexOutOfBoundsException.
            stringBuilder.insert(4, '-');
            stringBuilder.insert(9, '-');
            stringBuilder.insert(14, '-');
            pan = stringBuilder.toString();
        }
        return pan;
    }

    /**
     * Spaces card digits into groups of four with two spaces between groups. The checks let it
     * work on partial input as the user types, so "12345" becomes "1234  5" and exactly four
     * digits get no spaces.
     */
    public static String getFormattedCardNumber(String cardNumber) {
        StringBuilder stringBuilder = new StringBuilder(cardNumber);
        if (stringBuilder.length() > 4)
            stringBuilder.insert(4, "  ");
        // Position 10 is 4 digits + 2 spaces + 4 digits, and 16 adds another 2 + 4. The length
        // tests run on the already-grown builder.
        if (stringBuilder.length() > 10)
            stringBuilder.insert(10, "  ");
        if (stringBuilder.length() > 16)
            stringBuilder.insert(16, "  ");
        return stringBuilder.toString();
    }

    /**
     * Accepts digits with optional comma grouping, which is what formatDecimalNumber produces. Any
     * other character makes Long.parseLong throw NumberFormatException.
     */
    public static Long getLongNumber(String number) {
        Long response = null;
        if (!StringUtil.isNullOrEmptyString(number)) {
            if (number.contains(",")) {
                response = Long.parseLong(number.replace(",", ""));
            } else {
                response = Long.parseLong(number);
            }
        }
        // Input is read in the currency shown on screen, and toman mode multiplies by 10 to return
        // rials. This reverses formatDecimalNumber, so "1,234" becomes 12340. Empty or null text
        // gives null.
        return response == null ? null : response * (SettingManager.getInstance().isTokenEnabled() ? 10 : 1);
    }

    public static boolean isNullOrEmptyString(String str) {
        return (str == null || str.isEmpty());
    }

    /**
     * Replaces each ASCII digit with its Extended Arabic-Indic form (U+06F0 to U+06F9), so '7'
     * becomes U+06F7. Other characters stay as they are.
     */
    public static String convertToPersianNumbers(CharSequence cs) {
        StringBuilder sb = new StringBuilder(cs);
        for (int i = 0; i < sb.length(); i += 1) {
            char c = sb.charAt(i);
            if (c >= '0' && c <= '9') {
                c += 0x6f0 - '0';
                // The replacement is always one char, so index i stays aligned with the original
                // text.
                sb.replace(i, i + 1, c + "");
            }
        }
        return sb.toString();
    }

    /**
     * Reverses both Extended Arabic-Indic (U+06F0 to U+06F9) and Arabic-Indic (U+0660 to U+0669)
     * digits to ASCII, so input typed with either keyboard ends up with '0' to '9'.
     */
    public static String convertToEnglishNumbers(String str) {
        StringBuilder sb = new StringBuilder(str);
        for (int i = 0; i < sb.length(); i += 1) {
            char c = sb.charAt(i);

            if (c >= 0x6f0 && c <= 0x6f9) {
                c += '0' - 0x6f0;
                sb.replace(i, i + 1, c + "");
            } else if (c >= 0x660 && c <= 0x669) {
                c += '0' - 0x660;
                sb.replace(i, i + 1, c + "");
            }
        }
        return sb.toString();
    }

    /**
     * Returns three characters after the two leading check digits. It starts at index 4 when the
     * text contains "IR" anywhere and at index 2 otherwise, so "IR12017..." and "12017..." both
     * give "017".
     */
    public static String getShebaId(String sheba) {
        int startIndex = sheba.contains("IR") ? 4 : 2;
        return sheba.substring(startIndex, startIndex + 3);
    }

    public static String removeIRFromSheba(String sheba) {
        // Null becomes an empty string. When "IR" appears anywhere, the first two characters are
        // dropped, whatever they are.
        sheba = sheba == null ? "" : (sheba.contains("IR") ? sheba.substring(2) : sheba);
        return sheba;
    }

    /**
     * Accepts either a 26-character value with a two-character prefix or the bare digit string.
     * After the prefix is cut, the value must be all ASCII digits; the length is not checked
     * again. Empty input fails the regex and returns false. A null input throws.
     */
    public static boolean isShebaValid(String sheba) {

        boolean ret = false;

        String shababN = sheba;

        if (shababN.length() == 26) {
            // The first two characters are cut without checking that they are "IR"; the code
            // always adds "IR" back below.
            shababN = sheba.substring(2);
        }

        if (shababN.matches("\\d+")) {
            // IBAN check: move the first four characters to the end, map letters to digits, expect mod 97 == 1
            String iban = "IR" + shababN;
            // With 24 digits, the 22 digits after the check digits move to the front and "IR" plus
            // the two check digits go to the end. The letters then become 18 and 27 under the
            // standard A=10 mapping, giving one long number for BigInteger.
            iban = iban.substring(4, iban.length()) + iban.substring(0, 4);
            iban = iban.replace("I", "18");
            iban = iban.replace("R", "27");
            BigInteger bi = new BigInteger(iban);
            if (!bi.mod(new BigInteger("97")).toString().equals("1")) {
                AppLog.logI("sheba validator", "invalid sheba");
            } else {
                AppLog.logI("sheba validator", "valid sheba");
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Fills the resource template's placeholder with count, for example to say how many digits a
     * field needs.
     */
    public static String getDigitCountError(int count) {
        return String.format(appContext.getString(R.string.digit_count_not_enough_error), count);
    }

    /**
     * Drops the last five characters and multiplies what is left by 1000. So "1250012345" gives
     * 12500 × 1000 = 12,500,000. A five-character input leaves an empty prefix, which becomes "0"
     * and returns 0. Input shorter than five characters makes substring throw.
     */
    public static long getAmountFromPayId(String cut) {
        String payId = cut.substring(0, cut.length() - 5);
        if (payId.equals("")) payId = "0";
        return Long.parseLong(payId) * 1000;
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters. It returns "" only when the provider
     * has no MD5. getBytes() uses the platform default charset.
     */
    public static String encryptByMD5(String str) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte thedigest[] = md.digest();
            StringBuffer sb = new StringBuffer();
            for (byte aThedigest : thedigest) {
                // Masking with 0xff turns a signed byte such as -1 into 255, so it prints "ff"
                // rather than a sign-extended value.
                sb.append(String.format("%02x", aThedigest & 0xff));
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up a string resource by its name. getIdentifier returns 0 for an unknown name, and the
     * getString call then throws. That exception is caught, so an unknown name yields "".
     */
    public static String getStringResourceByName(Context context, String aString) {
        String packageName = context.getPackageName();
        String result = "";
        try {
            int resId = context.getResources().getIdentifier(aString, "string", packageName);
            result = context.getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps only ASCII digits, so "IR12-34" gives "1234". Persian or Arabic-Indic digits are
     * removed too, so convert them with convertToEnglishNumbers first if they must count.
     */
    public static String getDigitFromText(String textWithDigit) {
        return textWithDigit.replaceAll("[^0-9]", "");
    }

    /**
     * Only codes 2, 4 and 5 are mapped; any other code returns an empty string.
     * getPeriodPersianName uses the same codes.
     */
    public static String getPeriodName(int periodCode) {
        String result = "";
        switch (periodCode) {
            case 2:
                result = "MONTHLY";
                break;
            case 4:
                result = "WEEKLY";
                break;
            case 5:
                result = "DAILY";
                break;
        }
        return result;
    }

    public static String getPeriodPersianName(int periodCode) {
        String result = "";
        switch (periodCode) {
            case 2:
                result = appContext.getString(R.string.month);
                break;
            case 4:
                result = appContext.getString(R.string.week);
                break;
            case 5:
                result = appContext.getString(R.string.day);
                break;
        }
        return result;
    }

    /**
     * Several statuses share a label: LOAN_PAID and AUTO_PAID, and the four error statuses. A
     * status with no case returns "", and a null status throws NullPointerException at the switch.
     */
    public static String getTransactionStatusPersianName(TransactionStatus status) {
        String result = "";
        switch (status) {
            case DONE:
                result = appContext.getString(R.string.paid);
                break;
            case PAID:
                result = appContext.getString(R.string.manual_paid);
                break;
            case LOAN_PAID:
            case AUTO_PAID:
                result = appContext.getString(R.string.loan_paid);
                break;
            case NOT_EXECUTE:
                result = appContext.getString(R.string.in_payment_queue);
                break;
            case AUTO_EXECUTE:
                result = appContext.getString(R.string.auto_payment);
                break;
            case READY_TO_EXECUTE:
                result = appContext.getString(R.string.ready_to_pay);
                break;
            case PENDING:
                result = appContext.getString(R.string.pending);
                break;
            case SKIPPED:
                result = appContext.getString(R.string.skipped);
                break;
            case CANCELED:
                result = appContext.getString(R.string.canceled);
                break;
            case GENERAL_ERROR:
            case PASSWORD_ERROR:
            case TIME_OUT:
            case UNKNOWN:
                result = appContext.getString(R.string.error_title);
                break;
        }


        return result;
    }

    /**
     * Unlike the label method above, LOAN_PAID and AUTO_PAID get separate messages here.
     * READY_TO_EXECUTE and the error statuses have no case and return "".
     */
    public static String getPayEventError(TransactionStatus status) {
        String result = "";
        switch (status) {
            case DONE:
                result = appContext.getString(R.string.paid_error);
                break;
            case PAID:
                result = appContext.getString(R.string.manual_paid_error);
                break;
            case LOAN_PAID:
                result = appContext.getString(R.string.loan_paid_error);
                break;
            case AUTO_PAID:
                result = appContext.getString(R.string.auto_paid_error);
                break;
            case NOT_EXECUTE:
                result = appContext.getString(R.string.in_payment_queue_error);
                break;
            case AUTO_EXECUTE:
                result = appContext.getString(R.string.auto_payment_error);
                break;
            case PENDING:
                result = appContext.getString(R.string.pending_error);
                break;
            case SKIPPED:
                result = appContext.getString(R.string.skipped_error);
                break;
            case CANCELED:
                result = appContext.getString(R.string.cancel_error);
                break;
        }
        return result;
    }

    /**
     * Unmatched loan types fall back to the same label as GHARZOLHASANE.
     */
    public static String getLoanTypeName(LoanType loanType) {
        String result = "";
        switch (loanType) {
            case MOZAREBE:
                result = appContext.getString(R.string.mozarebe);
                break;
            case MOSHAREKATE_MADANI:
                result = appContext.getString(R.string.mosharekat_madani);
                break;
            case MOSHAREKATE_HOGHOGHY:
                result = appContext.getString(R.string.mosharekat_hoghoghy);
                break;
            case FOROOSHE_AGHSATY:
                result = appContext.getString(R.string.forooshe_aghsaty);
                break;
            case EJARE_BE_SHARTE_TAMLIK:
                result = appContext.getString(R.string.ejare_be_sharte_tamlik);
                break;
            case SALAF:
                result = appContext.getString(R.string.salaf);
                break;
            case JOALE:
                result = appContext.getString(R.string.joale);
                break;
            case SARMAYEGOZARIE_MOSTAGH:
                result = appContext.getString(R.string.sarmayegozarie_mostagh);
                break;
            case GHARZOLHASANE:
                result = appContext.getString(R.string.gharzolhasane);
                break;
            case ZEMAN:
                result = appContext.getString(R.string.zeman);
                break;
            case KHARIDE_DEYN:
                result = appContext.getString(R.string.kharide_deyn);
                break;
            case MOZARE_EH:
                result = appContext.getString(R.string.mozare_eh);
                break;
            case MOSAGHAT:
                result = appContext.getString(R.string.mosaghat);
                break;
            case KHADAMATE_ETEBARY:
                result = appContext.getString(R.string.khadamate_etebary);
                break;
            case MOZAREBE_AAM:
                result = appContext.getString(R.string.mozarebe_aam);
                break;
            case MOSHAREKAT_AAM:
                result = appContext.getString(R.string.mosharekat_aam);
                break;
            case ESTESNA:
                result = appContext.getString(R.string.estesna);
                break;
            case MORABEHE:
                result = appContext.getString(R.string.morabehe);
                break;
            default:
                result = appContext.getString(R.string.gharzolhasane);
        }
        return result;
    }

    /**
     * Unmatched statuses fall back to the used_cheque label, the same as USED.
     */
    public static String getChequeStatusName(ChequeStatus status) {
        String result = "";
        switch (status) {
            case USED:
                result = appContext.getString(R.string.used_cheque);
                break;
            case CASH:
                result = appContext.getString(R.string.cache_cheque);
                break;
            case REJECT:
                result = appContext.getString(R.string.reject_cheque);
                break;
            case RETURN:
                result = appContext.getString(R.string.return_cheque);
                break;
            case PAY:
                result = appContext.getString(R.string.pay_cheque);
                break;
            case HOLD:
                result = appContext.getString(R.string.block_cheque);
                break;
            case INVALID:
                result = appContext.getString(R.string.invalid_cheque);
                break;
            case REGISTER:
                result = appContext.getString(R.string.register_cheque);
                break;
            default:
                result = appContext.getString(R.string.used_cheque);
                break;
        }
        return result;
    }

    /**
     * Types not listed fall back to the used_cheque resource.
     */
    public static String getTransferChequeTypeName(TransferChequeType type) {
        String result = "";
        switch (type) {
            case CURRENT_CHEQUE:
                result = appContext.getString(R.string.current_cheque);
                break;
            case BANK_DRAFT_CHEQUE:
                result = appContext.getString(R.string.bank_draft_cheque);
                break;
            case TRAVELS_CHEQUE:
                result = appContext.getString(R.string.guarantee_cheque);
                break;
            case OTHERS_CHEQUE:
                result = appContext.getString(R.string.other_cheque);
                break;
            case BANK_CHEQUE:
                result = appContext.getString(R.string.bank_cheque);
                break;
            case IRAN_CHEQUE:
                result = appContext.getString(R.string.iran_cheque);
                break;
            default:
                result = appContext.getString(R.string.used_cheque);
                break;
        }
        return result;
    }

    /**
     * Statuses not listed fall back to the used_cheque resource.
     */
    public static String getTransferChequeStatusName(TransferChequeStatus status) {
        String result = "";
        switch (status) {
            case IN_WAY:
                result = appContext.getString(R.string.transfer_in_way_cheque);
                break;
            case CASH:
                result = appContext.getString(R.string.transfer_cash_cheque);
                break;
            case REJECT:
                result = appContext.getString(R.string.transfer_reject_cheque);
                break;
            case RETURN:
                result = appContext.getString(R.string.transfer_return_cheque);
                break;
            case SEND_TO_CLER:
                result = appContext.getString(R.string.transfer_send_to_cler_cheque);
                break;
            case RETURN_REJECT:
                result = appContext.getString(R.string.transfer_return_reject_cheque);
                break;
            case WITHOUT_ACTION:
                result = appContext.getString(R.string.transfer_no_action_cheque);
                break;
            case RETURN_WITHOUT_ACTION:
                result = appContext.getString(R.string.transfer_return_no_action_cheque);
                break;
            default:
                result = appContext.getString(R.string.used_cheque);
        }
        return result;
    }

    /**
     * The same labels feed getSmsNotificationBody. Operations not listed get the generic
     * sms_transaction label.
     */
    public static String getSmsTypeName(SmsOperation oprationType) {
        String result = "";
        switch (oprationType) {
            case CARD_BALANCE:
                result = appContext.getString(R.string.sms_card_balance);
                break;
            case DEPOSIT_BALANCE:
                result = appContext.getString(R.string.sms_deposit_balance);
                break;
            case CARD_STATEMENT:
                result = appContext.getString(R.string.sms_card_statement);
                break;
            case DEPOSIT_STATEMENT:
                result = appContext.getString(R.string.sms_deposit_statement);
                break;
            case CARD_TO_PAN_TRANSFER:
                result = appContext.getString(R.string.sms_card_card_transfer);
                break;
            case CARD_TO_DEPOSIT_TRANSFER:
                result = appContext.getString(R.string.sms_card_deposit_transfer);
                break;
            case DEPOSIT_TRANSFER:
                result = appContext.getString(R.string.sms_deposit_deposit_transfer);
                break;
            case PAY_BILL_BY_DEPOSIT:
                result = appContext.getString(R.string.sms_deposit_bill_payment);
                break;
            case PAY_BILL_BY_CARD:
                result = appContext.getString(R.string.sms_card_bill_payment);
                break;
            case CARD_TOPUP:
                result = appContext.getString(R.string.sms_card_topup);
                break;
            case DEPOSIT_TOPUP:
                result = appContext.getString(R.string.sms_deposit_topup);
                break;
            case CARD_LOAN:
                result = appContext.getString(R.string.sms_card_loan);
                break;
            case DEPOSIT_LOAN:
                result = appContext.getString(R.string.sms_deposit_loan);
                break;
            default:
                result = appContext.getString(R.string.sms_transaction);
                break;
        }
        return result;
    }

    /**
     * Statuses not listed fall back to the used_cheque resource.
     */
    public static String getKartablStatusName(KartablStatus kartablStatus) {
        String result = "";
        switch (kartablStatus) {
            case WAITING_OR_CREATED:
                result = appContext.getString(R.string.kartabl_waiting_or_create);
                break;
            case CANCELLED:
                result = appContext.getString(R.string.kartabl_cancelled);
                break;
            case APPROVED:
                result = appContext.getString(R.string.kartabl_approved);
                break;
            case DENIED:
                result = appContext.getString(R.string.kartabl_denied);
                break;
            case EXECUTE_ORDERED:
                result = appContext.getString(R.string.kartabl_executed);
                break;
            case IN_PROGRESS:
                result = appContext.getString(R.string.kartabl_in_progress);
                break;
            case SUCCESSFUL:
                result = appContext.getString(R.string.kartabl_successful);
                break;
            case UNSUCCESSFUL:
                result = appContext.getString(R.string.kartabl_unsuccessful);
                break;
            case EXPIRED:
                result = appContext.getString(R.string.kartabl_expired);
                break;
            default:
                result = appContext.getString(R.string.used_cheque);

        }
        return result;
    }

    /**
     * Switching on a String calls hashCode, so null throws NullPointerException. Any unknown type
     * shows the normal-transfer label.
     */
    public static String getKartablTypeName(String kartabType) {
        String result = "";
        switch (kartabType) {
            case "NORMAL_TRANSFER":
                result = appContext.getString(R.string.kartabl_normal_transfer);
                break;
            case "ACH_NORMAL_TRANSFER":
                result = appContext.getString(R.string.kartabl_ach_transfer);
                break;
            case "RTGS_NORMAL_TRANSFER":
                result = appContext.getString(R.string.kartabl_rtgs_transfer);
                break;
            default:
                result = appContext.getString(R.string.kartabl_normal_transfer);

        }
        return result;

    }

    /**
     * Only AMT_RECEIVE has text; every other type returns "".
     */
    public static String getTransactionNotificationBody(NotificationType type) {
        String result = "";
        switch (type) {
            case AMT_RECEIVE:
                result = appContext.getString(R.string.atm_receive_notification_title);
                break;
        }
        return result;
    }

    /**
     * On success, the operation label fills the resource template. On failure the text is "label :
     * errorMsg", and a null errorMsg prints as "null".
     */
    public static String getSmsNotificationBody(SmsOperation type, boolean success, String errorMsg) {
        return success ? String.format(appContext.getString(R.string.sms_notification_body), getSmsTypeName(type)) :
                getSmsTypeName(type) + " : " + errorMsg;
    }

    /**
     * Relies on getSMSErrorCode to decide whether the reply has fields. When it does, the message
     * is field 2, so such a reply needs at least three fields or the index throws. A null result
     * returns null, and text with no separator returns unchanged.
     */
    public static String getSMSErrorMsg(String result) {
        String errorCode = getSMSErrorCode(result);
        String errorMsg;
        if (errorCode != null) {
            errorMsg = result.split(String.valueOf(smsSeparator))[2];
        } else {
            errorMsg = result;
        }
        return errorMsg;
    }

    /**
     * Splits the reply on smsSeparator and returns field 1. For example, with separator '#',
     * "x#12#msg" gives "12". String.split drops trailing empty fields, so "x#" leaves one field
     * and index 1 throws.
     */
    public static String getSMSErrorCode(String result) {
        String errorCode;
        if (result != null && result.contains(String.valueOf(smsSeparator))) {
            errorCode = result.split(String.valueOf(smsSeparator))[1];
        } else {
            errorCode = null;
        }
        return errorCode;
    }

    /**
     * Compares by reference, so null or any other account type gives "".
     */
    public static String getTargetTypeDestination(AccountType accountType) {
        String targetType;
        if (accountType == AccountType.DEPOSIT) {
            targetType = "DEPOSIT";
        } else if (accountType == AccountType.CARD_SHETAB || accountType == AccountType.CARD) {
            targetType = "PAN";
        } else {
            targetType = "";
        }
        return targetType;
    }

    /**
     * Builds shareable text that starts with the stored "U_N_K" preference, or "" if it is
     * missing, followed by fixed Persian labels. A card needs at least 16 characters: the first
     * six look up the bank name, and four four-digit groups are joined with dashes. Otherwise the
     * input must be "account,sheba", or split(...)[1] throws.
     */
    public static String getShareText(String accORcard, boolean isCard) {
        if (isCard) {
            return SharedPreferencesUtil.loadString("U_N_K", "") + "\nشماره کارت " +
                    BankInfoManager.getInstance().getBankPersianName(accORcard.substring(0, 6)) + " : \n" +
                    accORcard.substring(0, 4) + "-" + accORcard.substring(4, 8) + "-" +
                    accORcard.substring(8, 12) + "-" + accORcard.substring(12, 16) + "\nتوسط " + appContext.getString(R.string.bank_name);
        } else {
            return SharedPreferencesUtil.loadString("U_N_K", "") + "\nشماره حساب : \n" +
                    accORcard.split(",")[0] + "\nشبا : \n" +
                    accORcard.split(",")[1] + "\nتوسط " + appContext.getString(R.string.bank_name);
        }
    }

    /**
     * Three lines: the stored "U_N_K" value, the deposit text, then the bank name resource.
     */
    public static String getDepositShareText(String deposit) {
        return SharedPreferencesUtil.loadString("U_N_K", "") + "\n" + deposit + "\n" + appContext.getString(R.string.bank_name);
    }

    /**
     * Reads positions 2 to 4, the same slice getShebaId takes when the text has no "IR", so the
     * input here should come without the country prefix. The result depends on the bank bean
     * BankInfoManager finds for that id.
     */
    public static boolean isForThisBank(String iban) {
        return BankInfoManager.getInstance().getBankBeanByShebaId(iban.substring(2, 5)).getBankId().equals(BankInfoManager.DEFAULT_BANK_ID);
    }

    /**
     * An empty string returns false because the + needs at least one character; null throws.
     */
    public static boolean isStringDigital(String test) {
        // matches() must cover the whole string: only digits, '/', ':', '_' and '-' (a numeric
        // "d/m/y-h:m:s" date) return true; a letter or a space returns false.
        if (test.matches("([0-9/:_-])+")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same mapping as convertToEnglishNumbers, but built in a char array of the same length, so
     * every index keeps its place. U+0663 and U+06F3 both become '3'.
     */
    public static String arabicToDecimal(final String arabicDigits) {
        final char[] decimalDigits = new char[arabicDigits.length()];
        for (int i = 0; i < arabicDigits.length(); i++) {
            char ch = arabicDigits.charAt(i);
            if (ch >= 0x0660 && ch <= 0x0669) {
                // Subtracting the offset (0x0660 - '0') moves the code point back into the ASCII
                // digit range.
                ch -= 0x0660 - '0';
            } else if (ch >= 0x06f0 && ch <= 0x06F9) {
                ch -= 0x06f0 - '0';
            }
            decimalDigits[i] = ch;
        }
        return new String(decimalDigits);
    }

    public static String unescape(String line) {
        // The regex "\\\\n" matches a literal backslash followed by 'n', so the two-character text
        // \n becomes a real line break. Other escapes are left untouched.
        return line.replaceAll("\\\\n", "\n");
    }

}
