package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.enums.PinInputType;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.OTPRequest;
import com.lannedor.mbank.view.dialogs.AuthenticationBottomDialog;

/**
 * The signed-in user for pages that are not AppPageFragments: username, customer number and the
 * password entered at login, kept by com.lannedor.mbank.common.AuthenticationManager, and request
 * builders made from them or from the session.
 */
public class AuthenticationManager {
    private static AuthenticationManager instance;

    private String password;

    public static synchronized AuthenticationManager getInstance() {
        if (instance == null)
            instance = new AuthenticationManager();
        return instance;
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    private static com.lannedor.mbank.common.AuthenticationManager store() {
        return com.lannedor.mbank.common.AuthenticationManager.getInstance();
    }

    public boolean hasCardPassword(String pan) {
        return store().isCardPasswordExist(pan);
    }

    public String getCardPassword(String pan) {
        return store().getCardPassword(pan);
    }

    /**
     * Whether a CVV2 is kept for the PAN: the one saved with the user's card of that PAN.
     */
    public boolean hasCardCvv2(String pan) {
        return !TextUtils.isEmpty(getCardCvv2(pan));
    }

    public String getCardCvv2(String pan) {
        AccountCard card = AccountManager.getInstance().getCardByPan(pan);
        return card != null ? card.getCvv2() : null;
    }

    public String getUsername() {
        return store().getUsername();
    }

    public void setUsername(String username) {
        store().setUsername(username);
    }

    public String getCif() {
        return store().getCif();
    }

    public void setCif(String cif) {
        store().setCif(cif);
    }

    public String getUserCif() {
        return getCif();
    }

    public String getCustomerNumber() {
        return getCif();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        store().setGeneralPassword(password);
    }

    /**
     * The mobile-bank credential of this run: the password entered at login.
     */
    public String getMobileBankToken() {
        return password;
    }

    /**
     * Forgets the passwords of this run; the username and customer number stay.
     */
    public void clear() {
        password = null;
        store().removeAllPasswords();
    }

    public void stop() {
        clear();
    }

    public void clearCredentials() {
        clear();
    }

    /**
     * The server refused the credentials: the password of this run is forgotten.
     */
    public void handleAuthenticationError() {
        clear();
    }

    public void resetSession() {
        SessionIdManager.getInstance().removeGeneralSessionId();
    }

    /**
     * Drops the password of this run and the session, as at logout.
     */
    public void clearAuthentication() {
        clear();
        resetSession();
    }

    public void requestAuthentication(AuthenticationCallback callback, int requestCode) {
        authenticate(callback, requestCode, true);
    }

    public void requestAuthentication(AuthenticationCallback callback, int requestCode, boolean useSession) {
        authenticate(callback, requestCode, useSession);
    }

    /**
     * Signs again with the credentials, not the session (after the session was refused).
     */
    public void reauthenticate(AuthenticationCallback callback, int requestCode) {
        authenticate(callback, requestCode, false);
    }

    public void requestReauthentication(AuthenticationCallback callback, int requestCode) {
        reauthenticate(callback, requestCode);
    }

    public void startAuthentication(AuthenticationCallback callback, int requestCode) {
        authenticate(callback, requestCode, true);
    }

    /**
     * Uses the session when allowed and present, else the username and the password of this run.
     * Without registration the callback hears onRegisterNotComplete.
     */
    public void authenticate(AuthenticationCallback callback, int requestCode, boolean useSession) {
        if (!SettingManager.getInstance().isRegistrationComplete()) {
            callback.onRegisterNotComplete(requestCode, 1);
            return;
        }
        BaseRequest.Builder builder = new BaseRequest.Builder();
        if (useSession && SessionIdManager.getInstance().isGeneralSessionIdExist()) {
            builder.sessionId(SessionIdManager.getInstance().getGeneralSessionId());
        } else {
            builder.username(getUsername());
            if (!TextUtils.isEmpty(password))
                builder.password(password);
        }
        callback.onAuthenticationComplete(requestCode, builder, 1);
    }

    /**
     * Signs the request with the username and the given password.
     */
    public void authenticate(AuthenticationCallback callback, int requestCode, String password) {
        BaseRequest.Builder builder = new BaseRequest.Builder()
                .username(getUsername())
                .password(password);
        callback.onAuthenticationComplete(requestCode, builder, 1);
    }

    /**
     * An authenticated request succeeded: the password it used is kept for the next one.
     */
    public void stopLoading() {
        store().saveLastPassword();
    }

    /**
     * The card's PIN changed or the card was blocked: the PIN kept for it is forgotten.
     */
    public void refreshCard(String pan) {
        store().removeCardPassword(pan);
    }

    /**
     * The general password kept for this run is forgotten (after a refused or changed password).
     */
    public void refreshSession() {
        store().removeGeneralPassword();
    }

    /**
     * A card request that an OTP may sign, with the card's defaults: transaction id 1 and the PIN
     * sheet when no PIN is kept (see authenticateWithMessage).
     */
    public void authenticateWithOtp(AuthenticationCallback callback, AccountCard card, int requestCode,
                                    String warningMessage, String otpMessage,
                                    OTPRequest.ClientTransactionType otpType) {
        authenticateWithMessage(callback, card, requestCode, warningMessage, null, 1, true, otpMessage, otpType);
    }

    /**
     * A card request; the eighth argument is not read here (see authenticateWithMessage).
     */
    public void authenticateWithCard(AuthenticationCallback callback, AccountCard card, int requestCode,
                                     String warningMessage, String pin, long transactionId, boolean showPinDialog,
                                     boolean flag, String otpMessage, OTPRequest.ClientTransactionType otpType) {
        authenticateWithMessage(callback, card, requestCode, warningMessage, pin, transactionId, showPinDialog,
                otpMessage, otpType);
    }

    /**
     * Signs a card request with the card's CVV2 and expiry date and a PIN: the one given, else the
     * one kept for the card (with the card's session when there is one), else the one typed into
     * the card PIN sheet (warningMessage on top) when showPinDialog is set and the callback is an
     * attached fragment, else none. A card without PAN, CVV2 or expiry date is reported through
     * onCardInformationNotComplete. otpMessage and otpType are not read here.
     */
    public void authenticateWithMessage(final AuthenticationCallback callback, AccountCard card, final int requestCode,
                                        String warningMessage, String pin, final long transactionId,
                                        boolean showPinDialog, String otpMessage,
                                        OTPRequest.ClientTransactionType otpType) {
        if (TextUtils.isEmpty(card.getPan()) || TextUtils.isEmpty(card.getCvv2())
                || TextUtils.isEmpty(card.getExpireDate())) {
            callback.onCardInformationNotComplete(requestCode, transactionId);
            return;
        }
        final BaseRequest.Builder builder = new BaseRequest.Builder()
                .cvv2(card.getCvv2()).expireDate(card.getExpireDate());
        if (TextUtils.isEmpty(pin) && hasCardPassword(card.getPan())) {
            builder.pin(getCardPassword(card.getPan()));
            if (SessionIdManager.getInstance().isCardSessionIdExist(card.getPan()))
                builder.sessionId(SessionIdManager.getInstance().getCardSessionId(card.getPan()));
            callback.onAuthenticationComplete(requestCode, builder, transactionId);
            return;
        }
        Context context = callback instanceof Fragment ? ((Fragment) callback).getContext() : null;
        if (TextUtils.isEmpty(pin) && showPinDialog && context != null) {
            new AuthenticationBottomDialog(context, com.lannedor.mbank.R.layout.pin_input_dialog, true,
                    PinInputType.CARD, warningMessage, input -> {
                builder.pin(input);
                callback.onAuthenticationComplete(requestCode, builder, transactionId);
            }).show();
            return;
        }
        builder.pin(pin);
        callback.onAuthenticationComplete(requestCode, builder, transactionId);
    }
}
