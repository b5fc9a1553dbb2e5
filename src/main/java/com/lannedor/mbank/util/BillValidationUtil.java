/*
 * Validates bill and payment codes with a mod-11 check digit whose weights run 2 to 7 and repeat,
 * starting from the rightmost digit. In a bill code the last digit checks the rest. A payment code
 * carries two check digits: its tens digit checks its own leading digits, and its last digit
 * checks the bill code joined to the payment code without that last digit.
 */
package com.lannedor.mbank.util;

public class BillValidationUtil {

    public static boolean isPayCodeValid(long BillCode, long PayCode) {
        boolean payCodeValidationResult = false;

        if (!isBillCodeValid(BillCode) || !isPayCodeValid(PayCode))
            return payCodeValidationResult;

        // fetching the last digit from payCode
        int verificationDigit = (int) (PayCode % 10);

        PayCode = PayCode / 10;

        String value = String.valueOf(BillCode) + String.valueOf(PayCode);

        int checkDigit = calculateControlDigit(value);

        if (verificationDigit == checkDigit)
            payCodeValidationResult = true;

        return payCodeValidationResult;
    }

    public static boolean isBillCodeValid(long BillCode) {
        boolean isValid = false;

        // Codes under six digits are rejected. Example: 123455 splits into 12345 and 5. 12345
        // weighs 5*2+4*3+3*4+2*5+1*6 = 50; 50 mod 11 is 6 and 11-6 is 5, so the code is valid.
        if (BillCode < 100000)
            return isValid;


        int verificationDigit = (int) (BillCode % 10);

        String BillCodeString = String.valueOf(BillCode / 10);

        int checkDigit = calculateControlDigit(BillCodeString);

        if (verificationDigit == checkDigit)
            isValid = true;

        return isValid;
    }

    public static boolean isPayCodeValid(long PayCode) {
        boolean isValid = false;

        if (PayCode < 100000)
            return isValid;

        // fetching the second digit from the right
        int verificationDigit = (int) ((PayCode % 100) / 10);

        String BillCodeString = String.valueOf(PayCode / 100);

        int checkDigit = calculateControlDigit(BillCodeString);

        if (verificationDigit == checkDigit)
            isValid = true;

        return isValid;
    }

    protected static int calculateControlDigit(String sNumber) {
        if (sNumber == null)
            return -1;

        int iSum = 0;
        int iEvenFor = 2;

        for (int iCtr = sNumber.length(); iCtr > 0; iCtr--) {

            iSum += digitAt(sNumber, iCtr) * iEvenFor;

            iEvenFor++;

            if (iEvenFor > 7)
                iEvenFor = 2;
        }

        int result = iSum % 11;

        int controlDigit = 0;
        // Remainders 0 and 1 both give control digit 0, so the result always stays within 0 to 9.
        if (result != 0 && result != 1)
            controlDigit = 11 - result;

        return controlDigit;

    }

    /**
     * index is 1-based; a non-digit character yields a value outside 0 to 9.
     */
    public static int digitAt(String input, int index) {
        return input.charAt(index - 1) - '0';
    }
}
