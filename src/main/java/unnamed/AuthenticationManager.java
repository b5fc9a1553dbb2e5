package unnamed;

import android.text.TextUtils;

import com.lannedor.mbank.network.BaseModel.BaseRequest;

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
}
