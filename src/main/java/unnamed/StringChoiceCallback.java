package unnamed;

/**
 * Told which string (a phone number) the user picked from a list.
 */
public interface StringChoiceCallback {

    void onChoice(String number);
}
