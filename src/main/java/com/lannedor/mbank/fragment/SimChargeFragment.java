/*
 * Collects a mobile number and an operator for buying a SIM charge, an internet package or a
 * charge PIN, and passes them to another page through fragmentCommandListener.openFragment with a
 * Bundle. The number field offers contact suggestions: once READ_CONTACTS is available,
 * LoadContacts reads all phone rows off the main thread and attaches a
 * ContactSelectWithNumberAdapter to the field. While buyChargeSelected is false, each edit of the
 * field re-picks the spinner operator from the number. normalizePhoneNumber sets that flag, so
 * after the first submit the spinner keeps its current choice. The buy actions validate through
 * normalizePhoneNumber, which also leaves the cleaned value in number, the value sent as
 * sim_number.
 */
package com.lannedor.mbank.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.adapter.ContactSelectWithNumberAdapter;
import com.lannedor.mbank.adapter.OperatorSpinnerAdapter;
import com.lannedor.mbank.common.ContactEntity;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.util.OperatorUtil;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.util.Utils;
import com.lannedor.mbank.view.CustomAutoCompleteEditText;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.TopThreeChargeView;

import java.util.ArrayList;

public class SimChargeFragment extends AppPageFragment {

    /**
     * Spinner positions map to these keys by index, and the selected key is sent as
     * charge_operator; initLayout selects position 1 and defaultOperator starts at 1, so both
     * begin on the same entry.
     */
    String[] operatorType = {"irancell", "hamrah_aval", "rightel", "talia",};
    private Button buyCharge;
    private Button buyInternetPkg;
    private AppCompatSpinner operatorSpinner;
    private CustomAutoCompleteEditText phoneNumberEditText;
    private TopThreeChargeView topChargeView;
    /**
     * Once true, afterTextChanged stops changing the operator. normalizePhoneNumber sets it on
     * every call, before each setText and even when validation fails; only initLayout clears it.
     */
    private boolean buyChargeSelected = false;
    private String number = "";
    /**
     * Fallback position for OperatorUtil.getOperatorFromNumber; the spinner listener overwrites it
     * with each selected position.
     */
    private int defaultOperator = 1;
    private CustomTextView buyChargePin;
    private ContactSelectWithNumberAdapter contactSelectAdapter;
    /**
     * Columns for the Contacts query in setContactChooser, which reads LOOKUP_KEY by its position,
     * 2, so the order matters.
     */
    private static final String[] PROJECTION = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.HAS_PHONE_NUMBER,};


    //request code for read contact permission
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_charge_sim, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initLayout dereferences operatorSpinner, which bindViews assigns, so the views must
        // already be bound here.
        initLayout();
        //check for read permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
            } else {
                // Newer versions run the task on THREAD_POOL_EXECUTOR so it does not queue behind
                // other AsyncTasks on the serial default executor; the older versions use plain
                // execute.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    new LoadContacts().execute(StringUtil.arabicToDecimal(phoneNumberEditText.getText().toString()));
                } else {
                    new LoadContacts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, StringUtil.arabicToDecimal(phoneNumberEditText.getText().toString()));
                }
            }
        } else {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                new LoadContacts().execute(StringUtil.arabicToDecimal(phoneNumberEditText.getText().toString()));
            } else {
                new LoadContacts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, StringUtil.arabicToDecimal(phoneNumberEditText.getText().toString()));
            }
        }


    }

    @Override
    protected void bindViews() {
        buyCharge = (Button) mainView.findViewById(R.id.buy_charge);
        buyInternetPkg = (Button) mainView.findViewById(R.id.buy_internet_pkg);
        phoneNumberEditText = (CustomAutoCompleteEditText) mainView.findViewById(R.id.edt_phone_number);
        operatorSpinner = (AppCompatSpinner) mainView.findViewById(R.id.spinner_sim_operator);
        topChargeView = (TopThreeChargeView) mainView.findViewById(R.id.top_charge_view);
        topChargeView.setAppPageFragment(this);

        buyChargePin = (CustomTextView) mainView.findViewById(R.id.buy_charge_pin);
        // The charge PIN entry is hidden when the charge_pin_available resource is false;
        // setupListeners still attaches its click listener.
        if (!getResources().getBoolean(R.bool.charge_pin_available)) {
            buyChargePin.setVisibility(View.GONE);
        }

    }

    /**
     * The adapter is set before setSelection(1) so the selection applies to the operator list;
     * clearing buyChargeSelected turns automatic operator detection back on for a new view.
     */
    private void initLayout() {
        operatorSpinner.setAdapter(new OperatorSpinnerAdapter(getContext(), operatorType));
        buyChargeSelected = false;
        operatorSpinner.setSelection(1);
    }

    @Override
    protected void setupListeners() {
        buyCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChooseChargeFragment();
            }
        });

        buyInternetPkg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same checks as openChooseChargeFragment, except that an empty field only shows
                // the error, without focus or keyboard, and the openFragment id is 1016.
                if (phoneNumberEditText.getText().toString().trim().isEmpty()) {
                    phoneNumberEditText.setError(getString(R.string.empty_or_wrong_mobile_number));
                } else if (normalizePhoneNumber(phoneNumberEditText.getText().toString().trim())) {
                    buyChargeSelected = true;
                    Utils.hideKeyboard(getActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("charge_operator", operatorType[operatorSpinner.getSelectedItemPosition()]);
                    bundle.putString("sim_number", number);
                    fragmentCommandListener.openFragment(1016, bundle);
                }

            }
        });
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                defaultOperator = i;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Sends only the operator with id 1022; no number is needed or validated for a charge PIN.
        buyChargePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(getActivity());
                Bundle bundle = new Bundle();
                bundle.putString("charge_operator", operatorType[operatorSpinner.getSelectedItemPosition()]);
                fragmentCommandListener.openFragment(1022, bundle);

            }
        });

        phoneNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Detection uses the digit-converted text and falls back to defaultOperator.
                // Because normalizePhoneNumber sets buyChargeSelected before its own setText
                // calls, those programmatic edits do not move the spinner.
                if (!buyChargeSelected)
                    operatorSpinner.setSelection(OperatorUtil.getOperatorFromNumber(StringUtil.arabicToDecimal(phoneNumberEditText.getText().toString()), defaultOperator));
            }
        });
        // The keyboard's Done action submits like the buy charge button; other actions return
        // false so their default handling still runs.
        this.phoneNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    openChooseChargeFragment();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                // Contacts load only if the first result is granted; a denial or an empty result
                // array leaves the field without suggestions.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        new LoadContacts().execute(StringUtil.arabicToDecimal(phoneNumberEditText.getText().toString()));
                    } else {
                        new LoadContacts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, StringUtil.arabicToDecimal(phoneNumberEditText.getText().toString()));
                    }
                }
                break;
            }
        }
    }

    /**
     * Empty input shows the error and puts focus and the keyboard back on the field. Otherwise
     * normalizePhoneNumber validates, setting its own error on failure, and on success id 1015
     * opens with the operator key and the cleaned number.
     */
    private void openChooseChargeFragment() {
        if (phoneNumberEditText.getText().toString().trim().isEmpty()) {
            phoneNumberEditText.setError(getString(R.string.empty_or_wrong_mobile_number));
            phoneNumberEditText.requestFocus();
            Utils.showKeyboard(phoneNumberEditText, getActivity());
        } else if (normalizePhoneNumber(phoneNumberEditText.getText().toString().trim())) {
            buyChargeSelected = true;
            Utils.hideKeyboard(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("charge_operator", operatorType[operatorSpinner.getSelectedItemPosition()]);
            bundle.putString("sim_number", number);
            fragmentCommandListener.openFragment(1015, bundle);
        }
    }

    /**
     * Queries on the calling thread: for each contact with HAS_PHONE_NUMBER above 0, a second
     * query fetches its phone rows, and each row becomes one ContactEntity holding the number as
     * stored, not normalized. The adapter is replaced only when the first query returns a cursor.
     */
    private void setContactChooser() {
        ArrayList<ContactEntity> contactEntities = new ArrayList<>();
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Cursor cur = cr.query(uri, PROJECTION,
                null, null, null);

        if (cur != null) {
            // Rewinds to before the first row so the moveToNext loop visits every contact,
            // starting with row 0.
            cur.moveToPosition(-1);
            while (cur.moveToNext()) {
                String lookupKey = cur.getString(2);
                String id = String.valueOf(cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID)));
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCur = getActivity().getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        ContactEntity contactEntity = new ContactEntity(cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID)), cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)), Uri.withAppendedPath(ContactsContract.Contacts
                                .CONTENT_LOOKUP_URI, lookupKey), pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)), true);
                        contactEntities.add(contactEntity);
                    }
                    pCur.close();
                }
            }

            cur.close();
            contactSelectAdapter = new ContactSelectWithNumberAdapter(MBankApplication.appContext);
            contactSelectAdapter.setContactEntities(contactEntities);
            phoneNumberEditText.setAdapter(contactSelectAdapter);
        }
    }

    /**
     * Returns true only for an 11-digit number that starts with 09, matches Patterns.PHONE and is
     * not 09000000000; on failure it sets an error on the field and returns false. Example: "+98
     * 912-345-6789" loses its dashes and spaces to give "+989123456789", then the +98 rule gives
     * "09123456789", which passes. Intermediate values are written back into the field as they
     * change.
     */
    private boolean normalizePhoneNumber(String s) {
        if (s.contains("-")) {
            number = s.replace("-", "").trim();
            buyChargeSelected = true;
            phoneNumberEditText.setText(number);
        } else {
            number = s.trim();
            buyChargeSelected = true;
            phoneNumberEditText.setText(number);
        }
        if (number.contains(" ")) {
            number = number.replace(" ", "").trim();
            buyChargeSelected = true;
            phoneNumberEditText.setText(number);
        }
        // Digit conversion runs before the prefix checks so they compare converted text; only the
        // +98 and 98 branches write the converted value back to the field.
        number = StringUtil.arabicToDecimal(number);
        if (number.startsWith("+98")) {
            number = number.substring(3).trim();
            number = "0" + number;
            buyChargeSelected = true;
            phoneNumberEditText.setText(number);
        }
        // Runs after the +98 rule, whose result starts with 0, so no number gets both rules.
        // Example: "989121234567" gives "09121234567".
        if (number.startsWith("98")) {
            number = number.substring(2).trim();
            number = "0" + number;
            buyChargeSelected = true;
            phoneNumberEditText.setText(number);
        }
        // Length is checked first, so "0912123" gets error1 and a 12-digit number gets error4
        // before the pattern or prefix checks.
        if (number.length() != 11) {
            if (number.length() < 11) {
                phoneNumberEditText.setError(getString(R.string.phone_number_error1));
            } else {
                phoneNumberEditText.setError(getString(R.string.phone_number_error4));
            }
            return false;
        } else if (number.length() == 11 && !Patterns.PHONE.matcher(number).matches()) {
            phoneNumberEditText.setError(getString(R.string.phone_number_error3));
            return false;
        } else if (!number.startsWith("09")) {
            phoneNumberEditText.setError(getString(R.string.phone_number_error2));
            return false;
        } else if (number.equals("09000000000")) {
            phoneNumberEditText.setError(getString(R.string.phone_number_error3));
            return false;
        } else
            return true;
    }

    @Override
    public int getTitleResId() {
        return 1008;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.sim_charge_title);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }


    /**
     * Reads every phone row through the application context, rewrites numbers to the 09 form and
     * keeps only those, then replaces the field's suggestion adapter on the main thread. The
     * entities travel in the contactEntities field, filled in doInBackground and read in
     * onPostExecute, not in the return value.
     */
    private class LoadContacts extends AsyncTask<String, String, String> {
        ArrayList<ContactEntity> contactEntities = new ArrayList<>();

        @Override
        protected String doInBackground(String... contactNumber) {

            Cursor phones = MBankApplication.appContext.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    null,
                    null,
                    null);

            if (phones != null) {
                while (phones.moveToNext()) {
                    String lookupKey = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                    // This _ID belongs to the phone row, so a contact with two numbers yields two
                    // entities with different ids.
                    long id = phones.getLong(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                    String name = phones.getString(phones.getColumnIndex(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY : ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Dashes and spaces are removed before the prefix checks. Example:
                    // "+98912-345-6789" → "+989123456789" → "09123456789".
                    number = number.trim().replace("-", "").replace(" ", "");
                    // First match wins: "+989121234567" and "9809121234567" each drop four
                    // characters and "989121234567" drops three, and each is then prefixed with 09
                    // to give "09121234567". No digit conversion is done here, unlike
                    // normalizePhoneNumber.
                    if (number.startsWith("+989")) {
                        number = "09" + number.substring(4);
                    } else if (number.startsWith("9809")) {
                        number = "09" + number.substring(4);

                    } else if (number.startsWith("989")) {
                        number = "09" + number.substring(3);

                    }

                    // Numbers that do not start with 09 are dropped from the suggestions.
                    if (number.startsWith("09")) {
                        number = number.replace(" ", "");
                        ContactEntity contactEntity = new ContactEntity(id, name, Uri.withAppendedPath(ContactsContract.Contacts
                                .CONTENT_LOOKUP_URI, lookupKey), number, true);
                        contactEntities.add(contactEntity);

                    }
                }
                phones.close();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String unused) {
            // Runs on the main thread, where the field's adapter may be swapped; it is built with
            // the application context.
            contactSelectAdapter = new ContactSelectWithNumberAdapter(MBankApplication.appContext);
            contactSelectAdapter.setContactEntities(contactEntities);
            phoneNumberEditText.setAdapter(contactSelectAdapter);
        }
    }
}
