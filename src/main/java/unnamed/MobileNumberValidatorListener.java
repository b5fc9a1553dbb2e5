package unnamed;

/**
 * Outcome of asking for the verification code of a mobile number.
 */
public interface MobileNumberValidatorListener {
    void onSuccess();

    void onError(String errorMessage);

    void onEmptyParams(String errorMessage);
}
