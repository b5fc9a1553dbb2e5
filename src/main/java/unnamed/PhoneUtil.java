package unnamed;

/**
 * Phone number helpers.
 */
public class PhoneUtil {

    /**
     * A mobile number in the 09... form the app shows (the rules of ContactUtils); anything else
     * is returned as given.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        String normalized = ContactUtilsKt.normalizePhoneNumber(phoneNumber);
        return normalized != null ? normalized : phoneNumber;
    }
}
