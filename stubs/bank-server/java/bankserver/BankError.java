// The bank-server stand-in: an error answer, sent non-2xx as {"error_code":N,"error_message":"..."}.
package bankserver;

public class BankError extends Exception {
    /** Credentials refused (wrong username, password, PIN or CVV2, or none given). */
    public static final int AUTH_REJECTED = 13;
    /** Dynamic password (OTP) refused; the app then turns its OTP mode on. */
    public static final int OTP_REJECTED = 33;
    /** Session unknown or idle past its lifetime; the app clears it and signs in again. */
    public static final int SESSION_EXPIRED = 67;
    /** Password expired: the customer must change it before signing in. */
    public static final int PASSWORD_EXPIRED = 150;
    /** Session closed by a sign-in from another device or a logout; the app clears it. */
    public static final int SESSION_REVOKED = 151;
    /** Transaction refused, nothing moved; the app drops the pending row and allows editing. */
    public static final int TRANSACTION_REFUSED = 167;
    /** Unhandled server exception. */
    public static final int UNHANDLED = 1000;
    /** Codes the app only shows: a malformed or incomplete request, a wrong activation code. */
    public static final int INVALID_REQUEST = 1;
    public static final int ACTIVATION_CODE = 2;

    public final int code;
    public final int httpStatus;

    public BankError(int code, String message) {
        super(message);
        this.code = code;
        this.httpStatus = code == UNHANDLED ? 500 : code == AUTH_REJECTED || code == OTP_REJECTED
                || code == SESSION_EXPIRED || code == SESSION_REVOKED ? 401 : 400;
    }
}
