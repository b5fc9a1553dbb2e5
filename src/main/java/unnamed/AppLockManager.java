package unnamed;

/**
 * The login state that the pages check before a request: the session id from the bank server and
 * the password kept for this run. lock() locks the app as a wrong lock-screen password does.
 */
public class AppLockManager {
    private static AppLockManager instance;

    public static synchronized AppLockManager getInstance() {
        if (instance == null)
            instance = new AppLockManager();
        return instance;
    }

    public void setSessionId(String sessionId) {
        SessionIdManager.getInstance().setGeneralSessionId(sessionId);
    }

    public boolean isSessionValid() {
        return com.lannedor.mbank.common.AuthenticationManager.getInstance().isSessionOrPasswordExist();
    }

    public boolean isLoggedIn() {
        return isSessionValid();
    }

    public boolean isAppLockEnabled() {
        return isSessionValid();
    }

    public boolean hasSavedPassword() {
        return com.lannedor.mbank.common.AuthenticationManager.getInstance().isGeneralPasswordExist();
    }

    public void resetSession() {
        SessionIdManager.getInstance().removeGeneralSessionId();
    }

    public void lock() {
        com.lannedor.mbank.common.AppLockManager.getInstance().forceLock();
    }
}
