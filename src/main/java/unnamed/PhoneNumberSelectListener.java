package unnamed;

/** Told of the phone number picked from a contact's numbers. */
public interface PhoneNumberSelectListener {

    void onNumberSelected(String number);
}
