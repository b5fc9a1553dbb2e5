package com.lannedor.mbank.common;

import android.content.Context;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.enums.PinInputType;
import com.lannedor.mbank.interfaces.AuthenticationListener;
import com.lannedor.mbank.interfaces.InputPinDialogListener;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.util.SharedPreferencesUtil;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.view.dialogs.AuthenticationBottomDialog;
import unnamed.SessionIdManager;
import unnamed.SettingManager;

import java.util.HashMap;

/**
 * Singleton class.
 * This class is responsible for Authenticating account/card and save passwords.
 */
public class AuthenticationManager {

    /**
     * Created on the first getInstance call and then reused.
     */
    private static AuthenticationManager instance;

    /**
     * Key for the general password inside passwordHashMap. It sits alongside the PAN keys that
     * hold card PINs.
     */
    public final static String GENERAL_PASSWORD = "G_P";
    /**
     * USERNAME_KEY and CUSTOMER_ID_KEY are SharedPreferences keys, not passwordHashMap keys.
     */
    public final static String USERNAME_KEY = "U_K";
    public final static String CUSTOMER_ID_KEY = "C_I_K";

    /**
     * Held only in memory; nothing in this class writes it to storage. Keys are GENERAL_PASSWORD
     * or a card PAN.
     */
    private HashMap<String, String> passwordHashMap;
    /**
     * lastPassword is what the last authentication used, and it is kept until saveLastPassword
     * runs.
     */
    private String lastPassword;
    /**
     * null means the last authentication used the general password; otherwise it holds the PAN
     * whose PIN is in lastPassword.
     */
    private String lastPan;

    private AuthenticationListener authenticationListener;
    private InputPinDialogListener inputPinDialogListener;

    /**
     * Taken from the most recent fragment. Dialog callbacks read it later to decide on digit
     * conversion.
     */
    private Context context;

    public AuthenticationManager() {
        this.passwordHashMap = new HashMap<>();
    }

    public static AuthenticationManager getInstance() {
        if (instance == null)
            instance = new AuthenticationManager();

        return instance;
    }

    /**
     * Authenticate General password, session id or password to get token.
     * Save {@link Context} locally.
     * Set {@link AuthenticationListener} from {@link AppPageFragment}.
     * If General session id is exist, call onAuthenticationComplete method from {@link AuthenticationListener}.
     * if General session id not exist, call show {@link AuthenticationBottomDialog} and call onAuthenticationComplete
     * when Password is entered.
     *
     * @param appPageFragment       {@link AppPageFragment} .
     * @param authenticationCode    is a identity, AuthenticationListener send this code to know what
     *                              call authenticateUser method. Generally authenticationCode is
     *                              a constant in a request class.
     */
    public void generalAuthentication(AppPageFragment appPageFragment, int authenticationCode) {
        // Uses the default transaction id 1. Whether the session or stored password may be used
        // follows the password-save setting.
        generalAuthentication(appPageFragment, null, authenticationCode, null, SettingManager.getInstance().isPasswordSaved(), Long.parseLong("1"));
    }

    /**
     * Authenticate General password, session id or password to get token.
     * Save {@link Context} locally.
     * Set {@link AuthenticationListener} from {@link AppPageFragment}.
     * If General session id is exist, call onAuthenticationComplete method from {@link AuthenticationListener}.
     * if General session id not exist, call show {@link AuthenticationBottomDialog} and call onAuthenticationComplete
     * when Password is entered.
     *
     * @param appPageFragment    {@link AppPageFragment}.
     * @param authenticationCode is a identity, AuthenticationListener send this code to know what
     *                           call authenticateUser method. Generally authenticationCode is
     *                           a constant in a request class.
     * @param useSession         use from session if this parameter is true.
     */
    public void generalAuthentication(AppPageFragment appPageFragment, int authenticationCode, boolean useSession) {
        // Uses the default transaction id 1.
        generalAuthentication(appPageFragment, null, authenticationCode, null, useSession, Long.parseLong("1"));
    }

    /**
     * Authenticate General password, session id or password to get token.
     * Save {@link Context} locally.
     * Set {@link AuthenticationListener} from {@link AppPageFragment}.
     * If General session id is exist, call onAuthenticationComplete method from {@link AuthenticationListener}.
     * if General session id not exist, call show {@link AuthenticationBottomDialog} and call onAuthenticationComplete
     * when Password is entered.
     *
     * @param appPageFragment    {@link AppPageFragment}.
     * @param authenticationCode is a identity, AuthenticationListener send this code to know what
     *                           call authenticateUser method. Generally authenticationCode is
     *                           a constant in a request class.
     * @param transactionId      this value contains transaction id.
     */
    public void generalAuthentication(AppPageFragment appPageFragment, int authenticationCode, long transactionId) {
        // Always allows the session id or a stored password to be used.
        generalAuthentication(appPageFragment, null, authenticationCode, null, true, transactionId);
    }

    /**
     * Authenticate General password, session id or password to get token.
     * Save {@link Context} locally.
     * Set {@link AuthenticationListener} from {@link AppPageFragment}.
     * If General session id is exist, call onAuthenticationComplete method from {@link AuthenticationListener}.
     * if General session id not exist, call show {@link AuthenticationBottomDialog} and call onAuthenticationComplete
     * when Password is entered.
     *
     * @param appPageFragment    {@link AppPageFragment}.
     * @param authenticationCode is a identity, AuthenticationListener send this code to know what
     *                           call authenticateUser method. Generally authenticationCode is
     *                           a constant in a request class.
     * @param transactionId      this value contains transaction id.
     * @param warningMessage     this message show in top of {@link AuthenticationBottomDialog} for introduction something.
     */
    public void generalAuthentication(AppPageFragment appPageFragment, int authenticationCode, String warningMessage, boolean useSessionId, long transactionId) {
        generalAuthentication(appPageFragment, null, authenticationCode, warningMessage, useSessionId, transactionId);
    }

    /**
     * Authenticate General password with input password, session id or password to get token.
     * Save {@link Context} locally.
     * Set {@link AuthenticationListener} from {@link AppPageFragment}.
     * If General session id is exist, call onAuthenticationComplete method from {@link AuthenticationListener}.
     * if General session id not exist, call show {@link AuthenticationBottomDialog} and call onAuthenticationComplete
     * when Password is entered.
     *
     * @param appPageFragment    {@link AppPageFragment}.
     * @param password           input password. This password send for example if want check password is correct check by the bank.
     * @param authenticationCode is a identity, AuthenticationListener send this code to know what
     *                           call authenticateUser method. Generally authenticationCode is
     *                           a constant in a request class.
     * @param warningMessage     this message show in top of {@link AuthenticationBottomDialog} for introduction something.
     */
    public void paymentAuthentication(AppPageFragment appPageFragment, String password, int authenticationCode, String warningMessage, long transactionId) {
        // Whether the session or stored password may be used follows the password-save setting.
        generalAuthentication(appPageFragment, password, authenticationCode, warningMessage, SettingManager.getInstance().isPasswordSaved(), transactionId);
    }

    /**
     * Authenticate General password with input password, session id or password to get token.
     * Save {@link Context} locally.
     * Set {@link AuthenticationListener} from {@link AppPageFragment}.
     * If General session id is exist, call onAuthenticationComplete method from {@link AuthenticationListener}.
     * if General session id not exist, call show {@link AuthenticationBottomDialog} and call onAuthenticationComplete
     * when Password is entered.
     *
     * @param appPageFragment    {@link AppPageFragment}.
     * @param password           input password. This password send for example if want check password is correct check by the bank.
     * @param authenticationCode is a identity, AuthenticationListener send this code to know what
     *                           call authenticateUser method. Generally authenticationCode is
     *                           a constant in a request class.
     * @param warningMessage     this message show in top of {@link AuthenticationBottomDialog} for introduction something.
     */
    public void generalAuthentication(AppPageFragment appPageFragment, String password, int authenticationCode, String warningMessage, boolean useSessionId, long transactionId) {

        // The fragment must implement AuthenticationListener, or this cast throws
        // ClassCastException.
        context = appPageFragment.getContext();
        authenticationListener = (AuthenticationListener) appPageFragment;

        // Until registration is complete, no builder is made and the listener is told through
        // onRegisterNotComplete.
        if (!SettingManager.getInstance().isRegistrationComplete()) {
            authenticationListener.onRegisterNotComplete(authenticationCode, transactionId, appPageFragment);
        } else {

            // Sources are tried in this order: explicit password, general session id, stored
            // general password, PIN dialog. The first one available is used.
            final BaseRequest.Builder builder = new BaseRequest.Builder();

            // if password is not empty then no check for is session id or password exist.
            if (password != null && !password.isEmpty()) {
                builder.username(SharedPreferencesUtil.loadString(USERNAME_KEY, ""));
                builder.password(password);
                this.lastPassword = password;
                this.lastPan = null;
                // An explicitly passed password is stored as the general password right away.
                // Dialog input waits for saveLastPassword.
                setGeneralPassword(password);
                if (authenticationListener != null)
                    authenticationListener.onAuthenticationComplete(authenticationCode, builder, transactionId);
            } else if (useSessionId && SessionIdManager.getInstance().isGeneralSessionIdExist()) {
                // The session path sends no username or password.
                builder.sessionId(SessionIdManager.getInstance().getGeneralSessionId());
                if (authenticationListener != null)
                    authenticationListener.onAuthenticationComplete(authenticationCode, builder, transactionId);
            } else {
                builder.username(SharedPreferencesUtil.loadString(USERNAME_KEY, ""));

                // If password exist, then send password to builder and call onAuthenticationComplete method.
                if (useSessionId && passwordHashMap.keySet().contains(GENERAL_PASSWORD)) {
                    builder.password(passwordHashMap.get(GENERAL_PASSWORD));
                    if (authenticationListener != null) {
                        authenticationListener.onAuthenticationComplete(authenticationCode, builder, transactionId);
                    }

                } else {

                    // The listener fires only after the user confirms the dialog. The builder
                    // already holds the username at that point.
                    inputPinDialogListener = new InputPinDialogListener() {
                        @Override
                        public void onOkButtonClicked(String input) {
                            // When the resource flag is set, digits are converted to English
                            // numerals before they are sent or remembered.
                            if (context.getResources().getBoolean(R.bool.convert_all_input_numbers_to_english_numbers)) {
                                input = StringUtil.convertToEnglishNumbers(input);
                            }
                            builder.password(input);
                            lastPassword = input;
                            lastPan = null;
                            if (authenticationListener != null)
                                authenticationListener.onAuthenticationComplete(authenticationCode, builder, transactionId);
                        }
                    };

                    AuthenticationBottomDialog authenticationBottomDialog = new AuthenticationBottomDialog(context, R.layout.pin_input_dialog, true, PinInputType.ACCOUNT, warningMessage, inputPinDialogListener);
                    authenticationBottomDialog.show();
                }
            }
        }
    }


    /**
     * Authenticate card information (such as pan, cvv2, expire date and pin2), saved password or input password to get token.
     * Save {@link Context} locally.
     * Set {@link AuthenticationListener} from {@link AppPageFragment}.
     * If Card password is saved, call onAuthenticationComplete method from {@link AuthenticationListener}.
     * if Card password is not saved, call show {@link AuthenticationBottomDialog} and call onAuthenticationComplete
     * when Password is entered.
     *
     * @param appPageFragment {@link AppPageFragment}.
     * @param cardModel       {@link AccountCard} contains card information.
     * @param transactionId   this value contains transaction id.
     */
    public void cardAuthentication(AppPageFragment appPageFragment, AccountCard cardModel, int authenticationCode, long transactionId) {
        // Always shows the PIN dialog when no PIN is stored.
        cardAuthentication(appPageFragment, cardModel, authenticationCode, null, null, transactionId, true);
    }

    /**
     * Authenticate card information (such as pan, cvv2, expire date and pin2), saved password or input password to get token.
     * Save {@link Context} locally.
     * Set {@link AuthenticationListener} from {@link AppPageFragment}.
     * If Card password is saved, call onAuthenticationComplete method from {@link AuthenticationListener}.
     * if Card password is not saved, call show {@link AuthenticationBottomDialog} and call onAuthenticationComplete
     * when Password is entered.
     *
     * @param appPageFragment {@link AppPageFragment}.
     * @param cardModel       {@link AccountCard} contains card information.
     */
    public void cardAuthentication(AppPageFragment appPageFragment, AccountCard cardModel, int authenticationCode) {
        // Uses the default transaction id 1 and shows the PIN dialog when no PIN is stored.
        cardAuthentication(appPageFragment, cardModel, authenticationCode, null, null, Long.parseLong("1"), true);
    }

    /**
     * Authenticate card information (such as pan, cvv2, expire date and pin2), saved password or input password to get token.
     * Save {@link Context} locally.
     * Set {@link AuthenticationListener} from {@link AppPageFragment}.
     * If Card password is saved, call onAuthenticationComplete method from {@link AuthenticationListener}.
     * if Card password is not saved, call show {@link AuthenticationBottomDialog} and call onAuthenticationComplete
     * when Password is entered.
     *
     * @param appPageFragment {@link AppPageFragment}.
     * @param cardModel       {@link AccountCard} contains card information.
     */
    public void cardAuthentication(AppPageFragment appPageFragment, AccountCard cardModel, int authenticationCode, boolean showPasswordDialog) {
        // Uses the default transaction id 1.
        cardAuthentication(appPageFragment, cardModel, authenticationCode, null, null, Long.parseLong("1"), showPasswordDialog);
    }

    /**
     * Authenticate card information (such as pan, cvv2, expire date and pin2), saved password or input password to get token.
     * Save {@link Context} locally.
     * Set {@link AuthenticationListener} from {@link AppPageFragment}.
     * If Card password is saved, call onAuthenticationComplete method from {@link AuthenticationListener}.
     * if Card password is not saved, call show {@link AuthenticationBottomDialog} and call onAuthenticationComplete
     * when Password is entered.
     *
     * @param appPageFragment {@link AppPageFragment}.
     * @param cardModel       {@link AccountCard} contains card information.
     * @param warningMessage  this message show in top of {@link AuthenticationBottomDialog} for introduction something.
     */
    public void cardAuthentication(AppPageFragment appPageFragment, AccountCard cardModel, int authenticationCode, String warningMessage, long transactionId) {
        cardAuthentication(appPageFragment, cardModel, authenticationCode, warningMessage, null, transactionId, true);
    }

    /**
     * Authenticate card information (such as pan, cvv2, expire date and pin2), saved password or input password to get token.
     * Save {@link Context} locally.
     * Set {@link AuthenticationListener} from {@link AppPageFragment}.
     * If Card password is saved, call onAuthenticationComplete method from {@link AuthenticationListener}.
     * if Card password is not saved, call show {@link AuthenticationBottomDialog} and call onAuthenticationComplete
     * when Password is entered.
     *
     * @param appPageFragment {@link AppPageFragment}.
     * @param cardModel       {@link AccountCard} contains card information.
     * @param warningMessage  this message show in top of {@link AuthenticationBottomDialog} for introduction something.
     */
    public void cardAuthentication(AppPageFragment appPageFragment, AccountCard cardModel,
                                   int authenticationCode, String warningMessage) {
        // Uses the default transaction id 1.
        cardAuthentication(appPageFragment, cardModel, authenticationCode, warningMessage, null, Long.parseLong("1"), true);
    }

    /**
     * Authenticate card information (such as pan, cvv2, expire date and pin2), saved password or input password to get token.
     * Save {@link Context} locally.
     * Set {@link AuthenticationListener} from {@link AppPageFragment}.
     * If Card password is saved, call onAuthenticationComplete method from {@link AuthenticationListener}.
     * if Card password is not saved, call show {@link AuthenticationBottomDialog} and call onAuthenticationComplete
     * when Password is entered.
     *
     * @param appPageFragment {@link AppPageFragment}.
     * @param cardModel       {@link AccountCard} contains card information.
     * @param warningMessage  this message show in top of {@link AuthenticationBottomDialog} for introduction something.
     */
    public void cardAuthentication(AppPageFragment appPageFragment, AccountCard cardModel, int authenticationCode, String warningMessage, String pin, long transactionId, boolean showPasswordDialog) {

        context = appPageFragment.getContext();
        authenticationListener = (AuthenticationListener) appPageFragment;

        // PAN, CVV2 and expire date must all be non-empty. Otherwise no PIN is requested and the
        // listener gets onCardInformationNotComplete.
        if (cardModel.getPan() == null || cardModel.getPan().isEmpty() ||
                cardModel.getCvv2() == null || cardModel.getCvv2().isEmpty() ||
                cardModel.getExpireDate() == null || cardModel.getExpireDate().isEmpty()) {

            if (authenticationListener != null)
                authenticationListener.onCardInformationNotComplete(authenticationCode, transactionId);

        } else {

            final BaseRequest.Builder builder = new BaseRequest.Builder();
            // CVV2 and expire date are set on every card request, whichever PIN source is used.
            builder.cvv2(cardModel.getCvv2()).expireDate(cardModel.getExpireDate());

            // Sources are tried in this order: explicit PIN, PIN stored for this PAN, then the
            // dialog or an empty PIN depending on showPasswordDialog.
            if (pin != null && !pin.isEmpty()) { // If password is entered, then no need check for password exist.

                builder.pin(pin);
                this.lastPassword = pin;
                this.lastPan = cardModel.getPan();

                if (authenticationListener != null)
                    authenticationListener.onAuthenticationComplete(authenticationCode, builder, transactionId);
            } else if (passwordHashMap.get(cardModel.getPan()) != null && !passwordHashMap.get(cardModel.getPan()).isEmpty()) { // Check if password exist.

                builder.pin(passwordHashMap.get(cardModel.getPan()));

                // The card session id is attached only when one exists for this PAN; the stored
                // PIN is sent either way.
                if (SessionIdManager.getInstance().isCardSessionIdExist(cardModel.getPan()))
                    builder.sessionId(SessionIdManager.getInstance().getCardSessionId(cardModel.getPan()));

                if (authenticationListener != null)
                    authenticationListener.onAuthenticationComplete(authenticationCode, builder, transactionId);

            } else {

                if (!showPasswordDialog) {
                    // pin is null or empty here, so the request carries no PIN. That same value
                    // becomes lastPassword.
                    builder.pin(pin);
                    this.lastPan = cardModel.getPan();
                    this.lastPassword = pin;
                    if (authenticationListener != null)
                        authenticationListener.onAuthenticationComplete(authenticationCode, builder, transactionId);
                } else {
                    // The listener fires only after the user confirms the dialog.
                    inputPinDialogListener = new InputPinDialogListener() {
                        @Override
                        public void onOkButtonClicked(String input) {
                            if (context.getResources().getBoolean(R.bool.convert_all_input_numbers_to_english_numbers)) {
                                input = StringUtil.convertToEnglishNumbers(input);
                            }
                            builder.pin(input);
                            lastPan = cardModel.getPan();
                            lastPassword = input;
                            if (authenticationListener != null)
                                authenticationListener.onAuthenticationComplete(authenticationCode, builder, transactionId);
                        }
                    };

                    AuthenticationBottomDialog authenticationBottomDialog = new AuthenticationBottomDialog(context, R.layout.pin_input_dialog, true, PinInputType.CARD, warningMessage, inputPinDialogListener);
                    authenticationBottomDialog.show();
                }
            }
        }
    }

    /**
     * Save last input password by pan or generalPassword.
     */
    public void saveLastPassword() {
        // Stores the last password under GENERAL_PASSWORD or under the PAN, depending on lastPan.
        // setGeneralPassword ignores a null or empty value.
        if (lastPan == null)
            setGeneralPassword(lastPassword);
        else
            passwordHashMap.put(lastPan, lastPassword);

        // Reset to empty rather than null. A second call before the next authentication therefore
        // takes the card branch and uses an empty key.
        lastPan = "";
        lastPassword = "";
    }

    /**
     * Check if there is General Password exist.
     *
     * @return true if password exist.
     */
    public boolean isGeneralPasswordExist() {
        // True only if the key is present and its value is non-null.
        return passwordHashMap.keySet().contains(GENERAL_PASSWORD) && passwordHashMap.get(GENERAL_PASSWORD) != null;
    }

    /**
     * Check if there is CardPassword exist.
     *
     * @param pan to find password by pan.
     * @return true if card password exist.
     */
    public boolean isCardPasswordExist(String pan) {
        // True only when a non-empty PIN is kept for the PAN.
        return passwordHashMap.get(pan) != null && !passwordHashMap.get(pan).isEmpty();
    }

    /**
     * The card password kept for the PAN in this run; null when none is kept.
     */
    public String getCardPassword(String pan) {
        return passwordHashMap.get(pan);
    }

    /**
     * Check if both General Password and General Session id exist.
     *
     * @return true if both exist.
     */
    public boolean isSessionOrPasswordExist() {
        // Both are required; either one alone gives false.
        return isGeneralPasswordExist() && SessionIdManager.getInstance().isGeneralSessionIdExist();
    }

    /**
     * Get Username from local save.
     *
     * @return a String contain username.
     */
    public String getUsername() {
        // Returns "" if no username was saved.
        return SharedPreferencesUtil.loadString(USERNAME_KEY, "");
    }

    /**
     * Set username to local save.
     *
     * @param username is a String.
     */
    public void setUsername(String username) {
        SharedPreferencesUtil.saveString(USERNAME_KEY, username);
    }

    public String getCif() {
        // Returns "" if no customer id was saved.
        return SharedPreferencesUtil.loadString(CUSTOMER_ID_KEY, "");
    }

    public void setCif(String customerId) {
        SharedPreferencesUtil.saveString(CUSTOMER_ID_KEY, customerId);
    }

    /**
     * Set General Password for use.
     *
     * @param generalPassword a String contains password.
     */
    public void setGeneralPassword(String generalPassword) {
        // A null or empty value is ignored, so any previously stored general password stays.
        if (generalPassword != null && !generalPassword.isEmpty())
            passwordHashMap.put(GENERAL_PASSWORD, generalPassword);

    }

    /**
     * Remove General Password from local using save.
     */
    public void removeGeneralPassword() {
        if (passwordHashMap.containsKey(GENERAL_PASSWORD))
            passwordHashMap.remove(GENERAL_PASSWORD);
    }

    /**
     * Remove Card Password from local using save.
     *
     * @param pan to get Card Password by pan.
     */
    public void removeCardPassword(String pan) {
        if (passwordHashMap.containsKey(pan))
            passwordHashMap.remove(pan);
    }

    /**
     * Remove All Password, General and Card Passwords from local using save.
     */
    public void removeAllPasswords() {
        passwordHashMap.clear();
    }
}
