/*
 * Editor row for one deposit contact, owned by a ContactManagementFragment that also acts as its
 * CardInputListener. The number is typed into up to four part fields whose lengths come from
 * integer resources, plus a title field. getPeopleEntities validates and pads the parts, joins
 * them with dashes and writes them into the shared PeopleEntities, returning null on any error.
 * initView fixes the setup order: inflate, bind views, attach listeners, look for a pasteable
 * number on the clipboard, then load any stored number. Focus jumps between parts only when the
 * starting number is shorter than 17 characters.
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

public class DepositNumberInputView extends LinearLayout {
    public CustomEditText titleEditText;
    public MonitoredCustomEditText firstPartEditText;
    public CustomEditText secondPartEditText;
    public CustomEditText thirdPartEditText;
    public CustomEditText fourthPartEditText;
    public ImageButton deleteButton;
    public View pasteView;

    /**
     * The owning fragment; told when the delete button removes this row.
     */
    public CardInputListener listener;

    public PeopleEntities peopleEntities;
    public Context context;
    /**
     * True when the number passed in had fewer than 17 characters, an empty one for a new contact
     * included; it gates every automatic focus jump.
     */
    public boolean shortNumber;

    /**
     * Set once a stored number is loaded, which skips the duplicate check so an existing contact
     * is not rejected as already saved.
     */
    public boolean numberLoaded = false;
    /**
     * Last account-like text found on the clipboard, kept for fillPendingPaste.
     */
    public String pendingPaste;

    public DepositNumberInputView(ContactManagementFragment contactManagementFragment, PeopleEntities accountNumber) {
        super(contactManagementFragment.getFragmentContext());
        this.context = contactManagementFragment.getFragmentContext();
        this.listener = contactManagementFragment;
        this.peopleEntities = accountNumber;
        shortNumber = accountNumber.getNumber().length() < 17;
        initView();
    }

    /**
     * Runs through the first part field's listener hook; does nothing when no clipboard match was
     * found.
     */
    private void fillPendingPaste() {
        if (!TextUtils.isEmpty(pendingPaste))
            fillNumber(pendingPaste);
    }

    /**
     * Joins the parts with dashes, e.g. 123, 45, 678901 and 2 give 123-45-678901-2; the fourth
     * part is left out entirely when its configured length is 0.
     */
    private String getDepositNumber() {
        StringBuilder sb = new StringBuilder(firstPartEditText.getText().toString());
        sb.append('-');
        sb.append(secondPartEditText.getText().toString());
        sb.append('-');
        sb.append(thirdPartEditText.getText().toString());
        if (context.getResources().getInteger(R.integer.account_fourth_part) != 0) {
            sb.append('-');
            sb.append(fourthPartEditText.getText().toString());
        }
        return sb.toString();
    }

    private void onDeleteClicked(View view) {
        if (listener == null) return;
        listener.onDepositViewRemoved(this);
    }

    private void onPasteClicked(String paste, View view) {
        fillNumber(paste);
    }

    /**
     * The click handler captures this number directly, so the paste view fills exactly the text
     * matched here.
     */
    private void setPasteListenerForValidAccount(String accountNumber) {
        pendingPaste = accountNumber;
        pasteView.setVisibility(VISIBLE);
        pasteView.setOnClickListener(v -> onPasteClicked(accountNumber, v));
    }

    public final void initView() {
        // Views must be bound before listeners attach, and fillFromPeopleEntities runs after
        // findViews so a stored title replaces the default one set there.
        inflate(context, R.layout.deposit_number_input_view, DepositNumberInputView.this);
        findViews();
        setupListeners();
        checkClipboardForAccount();
        fillFromPeopleEntities();
        // Only a new contact, one without an id, gets focus placed in the first part.
        if (peopleEntities.getId() == null) firstPartEditText.requestFocus();
    }

    /**
     * Checks the parts in order and stops at the first empty one, focusing it and showing an
     * error. A non-empty but short part is zero-padded to its configured length and written back
     * into its field when the shorter_deposit_numbers_have_zeroes flag is set, otherwise left as
     * typed. Because lengths are compared with <, a fourth part whose configured length is 0 is
     * never checked.
     */
    public PeopleEntities getPeopleEntities() {
        if (firstPartEditText.getText().toString().length() < getResources().getInteger(R.integer.account_first_part)) {
            if (firstPartEditText.getText().toString().length() == 0) {
                firstPartEditText.requestFocus();
                firstPartEditText.setError(MoneyFormatter.getErrorText(1));
                return null;
            } else if (getResources().getBoolean(R.bool.shorter_deposit_numbers_have_zeroes)) {
                firstPartEditText.setText(MoneyFormatter.padWithZeros(firstPartEditText.getText().toString(), getResources().getInteger(R.integer.account_first_part)));
            }
        }
        if (secondPartEditText.getText().toString().length() < getResources().getInteger(R.integer.account_second_part)) {
            if (secondPartEditText.getText().toString().length() == 0) {
                secondPartEditText.requestFocus();
                secondPartEditText.setError(MoneyFormatter.getErrorText(1));
                return null;
            } else if (getResources().getBoolean(R.bool.shorter_deposit_numbers_have_zeroes)) {
                secondPartEditText.setText(MoneyFormatter.padWithZeros(secondPartEditText.getText().toString(), getResources().getInteger(R.integer.account_second_part)));
            }
        }
        if (thirdPartEditText.getText().toString().length() < getResources().getInteger(R.integer.account_third_part)) {
            if (thirdPartEditText.getText().toString().length() == 0) {
                thirdPartEditText.requestFocus();
                thirdPartEditText.setError(MoneyFormatter.getErrorText(1));
                return null;
            } else if (getResources().getBoolean(R.bool.shorter_deposit_numbers_have_zeroes)) {
                thirdPartEditText.setText(MoneyFormatter.padWithZeros(thirdPartEditText.getText().toString(), getResources().getInteger(R.integer.account_third_part)));
            }
        }
        if (fourthPartEditText.getText().toString().length() < getResources().getInteger(R.integer.account_fourth_part)) {
            if (fourthPartEditText.getText().toString().length() == 0) {
                fourthPartEditText.requestFocus();
                fourthPartEditText.setError(MoneyFormatter.getErrorText(1));
                return null;
            } else if (getResources().getBoolean(R.bool.shorter_deposit_numbers_have_zeroes)) {
                fourthPartEditText.setText(MoneyFormatter.padWithZeros(fourthPartEditText.getText().toString(), getResources().getInteger(R.integer.account_fourth_part)));
            }
        }
        // The title must be non-empty; then, for numbers not loaded from storage, the joined
        // number is looked up in TransactionRepository and an existing entry is reported on the
        // fourth part field.
        if (titleEditText.getText().toString().isEmpty()) {
            titleEditText.requestFocus();
            titleEditText.setError(context.getString(R.string.name_not_exist_error));
            return null;
        } else if (!numberLoaded && TransactionRepository.getInstance().hasPeopleEntity(getDepositNumber())) {
            fourthPartEditText.requestFocus();
            fourthPartEditText.setError(context.getString(R.string.account_number_committed_before));
            return null;
        }

        // On success the passed-in PeopleEntities is updated in place and returned, typed as a
        // deposit with the default bank id.
        peopleEntities.setNumber(getDepositNumber());
        peopleEntities.setTitle(titleEditText.getText().toString());
        peopleEntities.setBankId(BankRegistry.getInstance().getDefaultBankId());
        peopleEntities.setType(AccountType.DEPOSIT);

        return peopleEntities;
    }

    /**
     * Splits on dashes and fills the parts in order; with fewer than four pieces the index error
     * is caught and the method returns, leaving the earlier parts filled and the cursor where it
     * was.
     */
    public final void fillNumber(String accountNumber) {
        String[] s = accountNumber.split("-");
        try {
            firstPartEditText.setText(s[0]);
            secondPartEditText.setText(s[1]);
            thirdPartEditText.setText(s[2]);
            fourthPartEditText.setText(s[3]);
            fourthPartEditText.setSelection(fourthPartEditText.length());
        } catch (Exception e) {
            return;
        }
    }

    public final void findViews() {
        titleEditText = (CustomEditText) findViewById(R.id.deposit_title_edit_text);
        firstPartEditText = (MonitoredCustomEditText) findViewById(R.id.deposit_number_sec1_edit_text);
        secondPartEditText = (CustomEditText) findViewById(R.id.deposit_number_sec2_edit_text);
        thirdPartEditText = (CustomEditText) findViewById(R.id.deposit_number_sec3_edit_text);
        fourthPartEditText = (CustomEditText) findViewById(R.id.deposit_number_sec4_edit_text);
        deleteButton = (ImageButton) findViewById(R.id.delete_deposit_image_button);
        pasteView = findViewById(R.id.paste);
        // Seeds the title with the generic bank account string, which fillFromPeopleEntities
        // overrides for stored contacts.
        titleEditText.setText(context.getString(R.string.bank_account));
    }

    /**
     * An empty number means a new contact and leaves the fields untouched; otherwise the stored
     * number must split into at least three dash parts, or four when a fourth part is configured.
     */
    public final void fillFromPeopleEntities() {
        if (peopleEntities.getNumber().isEmpty()) return;
        titleEditText.setText(peopleEntities.getTitle());
        String[] depositParts = peopleEntities.getNumber().split("-");
        firstPartEditText.setText(depositParts[0]);
        secondPartEditText.setText(depositParts[1]);
        thirdPartEditText.setText(depositParts[2]);
        if (context.getResources().getInteger(R.integer.account_fourth_part) != 0) {
            fourthPartEditText.setText(depositParts[3]);
        }
        numberLoaded = true;
    }

    public final void setupListeners() {
        // The first part field's own listener hook triggers fillPendingPaste.
        firstPartEditText.setListener(this::fillPendingPaste);
        deleteButton.setOnClickListener(this::onDeleteClicked);
        firstPartEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reaching the configured length moves focus on to the next part, but only for
                // short numbers.
                if (s.toString().length() == getResources().getInteger(R.integer.account_first_part)) {
                    if (shortNumber)
                        secondPartEditText.requestFocus();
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
                // Clearing a later part moves focus back to the previous one; with shortNumber
                // false neither jump happens.
                if (s.toString().isEmpty() && shortNumber)
                    firstPartEditText.requestFocus();
                if (s.toString().length() == getResources().getInteger(R.integer.account_second_part)) {
                    if (shortNumber)
                        thirdPartEditText.requestFocus();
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
                if (s.toString().isEmpty() && shortNumber)
                    secondPartEditText.requestFocus();
                if (s.toString().length() == getResources().getInteger(R.integer.account_third_part)) {
                    if (shortNumber)
                        fourthPartEditText.requestFocus();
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
                // The last part only jumps back when emptied; there is no further field to advance
                // to.
                if (s.toString().isEmpty() && shortNumber)
                    thirdPartEditText.requestFocus();
                if (s.toString().length() == getResources().getInteger(R.integer.account_fourth_part)) {

                }
            }
        });
    }

    /**
     * Reads only the first item of the primary clip and ignores texts of 2000 characters or more.
     */
    public final void checkClipboardForAccount() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            CharSequence cs = item.getText();
            if (!TextUtils.isEmpty(cs) && cs.length() < 2000) {
                cs = DigitNormalizer.getInstance().normalize(cs.toString());
                // Underscores, dots and spaces become dashes and runs of dashes collapse to one,
                // e.g. 12 . 34 turns into 12---34 and then 12-34.
                cs = cs.toString().replace("_", "-").replace(".", "-").replace(" ", "-").replaceAll("(-)+", "-");
                // Looks for four digit groups of 1-4, 1-3, 5-8 and 1-3 digits; only the first
                // match anywhere in the text is offered for pasting.
                Pattern patternShabaCode = Pattern.compile("[0-9]{1,4}[-.][0-9]{1,3}[-.][0-9]{5,8}[-.][0-9]{1,3}");
                Matcher matcher = patternShabaCode.matcher(cs);
                if (matcher.find())
                    setPasteListenerForValidAccount(matcher.group());
            }
        }
    }


}
