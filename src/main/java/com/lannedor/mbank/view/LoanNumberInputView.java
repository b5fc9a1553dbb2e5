/*
 * Builds an input row for a loan number split over four digit fields plus a title, and turns it
 * into a PeopleEntities record of type LOAN_NUMBER. The constructor runs init, which inflates the
 * layout, binds widgets, attaches focus-moving watchers, offers a number found in the clipboard
 * and copies an existing entity's number into the fields. A clipboard match is kept in
 * pastedNumber and reaches the fields through the paste view's click or through a context-menu
 * paste into the first field. getPeopleEntities checks all five fields in order, can zero-pad
 * short parts, rejects an already stored number for new rows, and fills the entity.
 */
package com.lannedor.mbank.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lannedor.mbank.databaseModel.PeopleEntities;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.fragment.ContactManagementFragment;
import com.lannedor.mbank.sina.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.BankRegistry;
import unnamed.CardInputListener;
import unnamed.DigitNormalizer;
import unnamed.MoneyFormatter;
import unnamed.TransactionRepository;

public class LoanNumberInputView extends LinearLayout {

    ////////////////
    /////////////// Vars
    //////

    public Context context;
    /**
     * Receives the delete callback; it is set to the fragment passed to the constructor.
     */
    public CardInputListener host;
    public PeopleEntities peopleEntities;
    /**
     * Dash-joined number that checkClipboard found in the clipboard; it stays null when nothing
     * matched, and applyPastedNumber then does nothing.
     */
    public String pastedNumber;
    /**
     * Set to true once populateFields has copied a stored number into the fields;
     * getPeopleEntities then skips the duplicate-number check so an existing entry can be saved
     * under its own number.
     */
    public boolean numberPrefilled = false;
    public boolean isShortNumber;

    ////////////////
    /////////////// Widgets
    //////

    public MonitoredCustomEditText firstPartEditText;
    public CustomEditText secondPartEditText;
    public CustomEditText thirdPartEditText;
    public CustomEditText fourthPartEditText;
    public CustomEditText titleEditText;

    public View pasteView;

    public ImageButton deleteButton;



    ////////////////
    /////////////// Life Cycle
    //////

    public LoanNumberInputView(ContactManagementFragment fragment, PeopleEntities peopleEntities) {
        super(fragment.getFragmentContext());

        this.context = fragment.getFragmentContext();
        this.host = fragment;
        this.peopleEntities = peopleEntities;
        // only numbers shorter than 17 characters move the focus between parts automatically
        isShortNumber = peopleEntities.getNumber().length() < 17;

        init();
    }

    ////////////////
    /////////////// Methods
    //////

    public final void init() {
        inflate(context, R.layout.loan_number_input_view, this);

        // bindViews must run first, because the listener, clipboard and populate steps all use the
        // bound fields; populateFields runs after bindViews so that a stored title replaces the
        // default title set there.
        bindViews();
        addListeners();
        checkClipboard();
        populateFields();

        // Only a new entity, which has no id yet, puts focus on the first part.
        if (peopleEntities.getId() == null) {
            firstPartEditText.requestFocus();
        }
    }

    public final void checkClipboard() {
        final ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        // Only the first item of the primary clip is checked, and text of 2000 characters or more
        // is ignored.
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            CharSequence charSequence = item.getText();

            if (!TextUtils.isEmpty(charSequence) && charSequence.length() < 2000) {

                String inputTxt = charSequence.toString();

                inputTxt = DigitNormalizer.getInstance().normalize(inputTxt);

                // Underscores, dots and spaces become dashes and runs of dashes collapse to one,
                // e.g. "Loan: 12.345.678901.2" becomes "Loan:-12-345-678901-2".
                String fixedTxt = inputTxt
                        .replace("_", "-")
                        .replace(".", "-")
                        .replace(" ", "-")
                        .replaceAll("(-)+", "-");

                // Looks for four digit groups of 1-4, 1-3, 5-8 and 1-3 digits; find() is not
                // anchored, so in the example above it returns "12-345-678901-2" and ignores the
                // leading text.
                Pattern pattern = Pattern.compile("[0-9]{1,4}[-.][0-9]{1,3}[-.][0-9]{5,8}[-.][0-9]{1,3}");
                Matcher matcher = pattern.matcher(fixedTxt);

                if (matcher.find()) {
                    setPasteListenerForValidAccount(matcher.group());
                }
            }
        }
    }

    private void setPasteListenerForValidAccount(String cardNumber) {
        pastedNumber = cardNumber;
        // The paste view stays hidden unless a match was found.
        pasteView.setVisibility(View.VISIBLE);
        pasteView.setOnClickListener(v -> onPasteClick(cardNumber, v));
    }

    /**
     * @return null if not valid, otherwise the entity filled with the loan data
     */
    public PeopleEntities getPeopleEntities() {
        // Each part is checked in turn, and the first empty part gets focus and an error, which
        // ends the method. A part that has text but is shorter than its configured length is
        // zero-padded only when shorter_deposit_numbers_have_zeroes is set; otherwise it is kept
        // as typed. For a configured length of 4 and the text "12", 2 < 4 and the text is not
        // empty, so padWithZeroes("12", 4) is written back before the number is built.
        if (this.firstPartEditText.getText().toString().length() < getResources().getInteger(R.integer.account_first_part)) {

            if (this.firstPartEditText.getText().toString().length() == 0) {
                this.firstPartEditText.requestFocus();
                this.firstPartEditText.setError(MoneyFormatter.getMessage(1));
                return null;
            }

            if (getResources().getBoolean(R.bool.shorter_deposit_numbers_have_zeroes))
                firstPartEditText.setText(MoneyFormatter.padWithZeroes(firstPartEditText.getText().toString(), getResources().getInteger(R.integer.account_first_part)));
        }
        if (this.secondPartEditText.getText().toString().length() < getResources().getInteger(R.integer.account_second_part)) {

            if (this.secondPartEditText.getText().toString().length() == 0) {
                this.secondPartEditText.requestFocus();
                this.secondPartEditText.setError(MoneyFormatter.getMessage(1));
                return null;
            }

            if (getResources().getBoolean(R.bool.shorter_deposit_numbers_have_zeroes))
                secondPartEditText.setText(MoneyFormatter.padWithZeroes(secondPartEditText.getText().toString(), getResources().getInteger(R.integer.account_second_part)));
        }
        if (this.thirdPartEditText.getText().toString().length() < getResources().getInteger(R.integer.account_third_part)) {

            if (this.thirdPartEditText.getText().toString().length() == 0) {
                this.thirdPartEditText.requestFocus();
                this.thirdPartEditText.setError(MoneyFormatter.getMessage(1));
                return null;
            }

            if (getResources().getBoolean(R.bool.shorter_deposit_numbers_have_zeroes))
                thirdPartEditText.setText(MoneyFormatter.padWithZeroes(thirdPartEditText.getText().toString(), getResources().getInteger(R.integer.account_third_part)));
        }
        if (this.fourthPartEditText.getText().toString().length() < getResources().getInteger(R.integer.account_fourth_part)) {

            if (this.fourthPartEditText.getText().toString().length() == 0) {
                this.fourthPartEditText.requestFocus();
                this.fourthPartEditText.setError(MoneyFormatter.getMessage(1));
                return null;
            }

            if (getResources().getBoolean(R.bool.shorter_deposit_numbers_have_zeroes))
                fourthPartEditText.setText(MoneyFormatter.padWithZeroes(fourthPartEditText.getText().toString(), getResources().getInteger(R.integer.account_fourth_part)));
        }

        // The title is checked after all four parts, so number errors are reported before a
        // missing title.
        if (titleEditText.getText().toString().isEmpty()) {

            titleEditText.requestFocus();
            titleEditText.setError(context.getString(R.string.name_not_exist_error));

            return null;
        }

        // The duplicate lookup uses the dash-joined number built after any padding above;
        // prefilled entries are not checked.
        if (!numberPrefilled && TransactionRepository.getInstance().hasPeopleEntity(getloanNumber())) {

            fourthPartEditText.requestFocus();
            fourthPartEditText.setError(context.getString(R.string.account_number_committed_before));

            return null;
        }

        // The entity passed to the constructor is updated in place and returned; the bank id
        // always comes from the registry default.
        peopleEntities.setNumber(getloanNumber());
        peopleEntities.setTitle(titleEditText.getText().toString());
        peopleEntities.setBankId(BankRegistry.getInstance().getDefaultBankId());
        peopleEntities.setType(AccountType.LOAN_NUMBER);

        return peopleEntities;
    }

    private String getloanNumber() {
        // Joins the four parts with dashes, e.g. "12", "345", "678901", "2" give
        // "12-345-678901-2"; this is the same form that checkClipboard matches and fillFields
        // splits.
        return new StringBuilder(firstPartEditText.getText().toString())
                .append('-')
                .append(secondPartEditText.getText().toString())
                .append('-')
                .append(thirdPartEditText.getText().toString())
                .append('-')
                .append(fourthPartEditText.getText().toString())
                .toString();
    }

    private void applyPastedNumber() {
        // Runs when the user pastes through the first field's context menu; it overwrites the raw
        // pasted text with the four parts of the clipboard match.
        if (!TextUtils.isEmpty(pastedNumber))
            fillFields(pastedNumber);
    }

    public final void fillFields(String cardNumber) {
        // If fewer than four parts are present, the index error is swallowed after the earlier
        // parts are set. Each setText also fires the watchers, which may move focus between parts.
        String[] split = cardNumber.split("-");
        try {

            firstPartEditText.setText(split[0]);
            secondPartEditText.setText(split[1]);
            thirdPartEditText.setText(split[2]);
            fourthPartEditText.setText(split[3]);
            // Puts the cursor at the end of the last part.
            fourthPartEditText.setSelection(fourthPartEditText.length());

        } catch (Exception ignore) {
        }
    }

    public final void bindViews() {
        titleEditText = findViewById(R.id.loan_title_edit_text);
        firstPartEditText = findViewById(R.id.loan_number_sec1_edit_text);
        secondPartEditText = findViewById(R.id.loan_number_sec2_edit_text);
        thirdPartEditText = findViewById(R.id.loan_number_sec3_edit_text);
        fourthPartEditText = findViewById(R.id.loan_number_sec4_edit_text);

        deleteButton = findViewById(R.id.delete_loan_image_button);

        pasteView = findViewById(R.id.paste);

        // Default title for a new loan; populateFields replaces it for a stored entity.
        titleEditText.setText(context.getString(R.string.bank_loan));
    }

    public final void populateFields() {
        // An empty stored number marks a new entry: the fields stay blank and numberPrefilled
        // stays false.
        if (peopleEntities.getNumber().isEmpty())
            return;

        titleEditText.setText(peopleEntities.getTitle());
        // A stored number is expected in the dash-joined four-part form that getloanNumber builds.
        String[] split = peopleEntities.getNumber().split("-");
        firstPartEditText.setText(split[0]);
        secondPartEditText.setText(split[1]);
        thirdPartEditText.setText(split[2]);
        fourthPartEditText.setText(split[3]);
        numberPrefilled = true;
    }

    public final void addListeners() {
        // Lets a context-menu paste into the first field apply the clipboard match to all four
        // parts.
        firstPartEditText.setListener(this::applyPastedNumber);
        deleteButton.setOnClickListener(this::onDeleteClick);
        firstPartEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the first part reaches its configured length, focus jumps to the next part,
                // but only for short numbers.
                if (s.toString().length() == getResources().getInteger(R.integer.account_first_part)) {
                    if (isShortNumber) {
                        secondPartEditText.requestFocus();
                    }
                }
            }
        });

        secondPartEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting the last digit of a part sends focus back to the previous part, so
                // backspace can run across parts; like the forward jump, this happens only for
                // short numbers.
                if (s.toString().isEmpty() && isShortNumber) {
                    firstPartEditText.requestFocus();
                }

                if (s.toString().length() == getResources().getInteger(R.integer.account_second_part)) {
                    if (isShortNumber) {
                        thirdPartEditText.requestFocus();
                    }
                }
            }
        });

        thirdPartEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty() && isShortNumber) {
                    secondPartEditText.requestFocus();
                }

                if (s.toString().length() == getResources().getInteger(R.integer.account_third_part)) {
                    if (isShortNumber) {
                        fourthPartEditText.requestFocus();
                    }
                }
            }
        });

        fourthPartEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty() && isShortNumber) {
                    thirdPartEditText.requestFocus();
                }

                if (s.toString().length() == getResources().getInteger(R.integer.account_fourth_part)) {

                }
            }
        });
    }

    ////////////////
    /////////////// Callbacks & Listeners
    //////

    private void onDeleteClick(View view) {
        // Without a host there is nothing to remove the row, so the click is ignored.
        if (host == null) {
            return;
        }

        host.onLoanViewRemoved(this);
    }

    /**
     * Fills the fields from the number captured when the listener was set, not from the current
     * clipboard.
     */
    private void onPasteClick(String number, View clickedView) {
        fillFields(number);
    }
}
