package unnamed;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Holds, in memory only, the session id that the bank server gives at login: the general session
 * and, by card number, the card sessions. A process restart starts without a session.
 */
public class SessionIdManager {
    private static SessionIdManager instance;
    private String session;
    private final HashMap<String, String> cardSessions = new HashMap<>();

    public static synchronized SessionIdManager getInstance() {
        if (instance == null)
            instance = new SessionIdManager();
        return instance;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getSessionId() {
        return session;
    }

    public boolean hasSession() {
        return !TextUtils.isEmpty(session);
    }

    public boolean isSessionValid() {
        return hasSession();
    }

    public void clearSession() {
        session = null;
    }

    public String getGeneralSessionId() {
        return session;
    }

    public void setGeneralSessionId(String sessionId) {
        session = sessionId;
    }

    public boolean isGeneralSessionIdExist() {
        return hasSession();
    }

    public void removeGeneralSessionId() {
        clearSession();
    }

    public String getCardSessionId(String pan) {
        return cardSessions.get(pan);
    }

    public boolean isCardSessionIdExist(String pan) {
        return !TextUtils.isEmpty(cardSessions.get(pan));
    }
}
