/*
 * A form row for one Sheba (IBAN) contact, with a title field and a 24-digit number field that are
 * filled from a PeopleEntities record and validated back into it. setup inflates the layout, binds
 * the views, installs the listeners and scans the clipboard for an IBAN to offer through the paste
 * button, then loads the record. Because the listeners come first, loading a full number already
 * runs the bank lookup. Once the number field holds 24 characters, the bank is resolved through
 * BankRegistry and its name is written into the title. getPeopleEntities writes the fields back
 * into the same record or returns null, and a delete tap is reported to the owning fragment.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannedor.mbank.databaseModel.PeopleEntities;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.fragment.ContactManagementFragment;
import com.lannedor.mbank.sina.R;

import unnamed.BankInfo;
import unnamed.BankRegistry;
import unnamed.CardInputListener;
import unnamed.DigitNormalizer;
import unnamed.MoneyFormatter;
import unnamed.TransactionRepository;

public class ShebaNumberInputView extends LinearLayout {
    public Context context;
    public PeopleEntities peopleEntities;
    public CustomEditText titleEditText;
    public MonitoredCustomEditText ibanEditText;
    public ImageButton deleteButton;
    public ImageView pasteButton;
    public BankInfo selectedBank;
    /**
     * Becomes true when the record was loaded with a non-empty number, and such edits skip the
     * duplicate-number check in getPeopleEntities.
     */
    public boolean isExisting = false;
    /**
     * Set only by checkClipboardForIban, and null until a valid clipboard IBAN has been found.
     */
    public String pastedIban;
    public CardInputListener fragment;

    public ShebaNumberInputView(ContactManagementFragment contactManagementFragment, PeopleEntities peopleEntities) {
        super(contactManagementFragment.getContext());
        this.context = contactManagementFragment.getContext();
        this.fragment = contactManagementFragment;
        this.peopleEntities = peopleEntities;
        setup();
    }

    /**
     * The checks run in this order: a valid IBAN, a non-empty title, and then, for new entries
     * only, no stored contact with the same number. The first failure focuses its field, shows an
     * error and returns null. On success the passed-in record itself is updated: the title is
     * trimmed, the bank id is set only if a bank was resolved, and the type is set to IBAN.
     */
    public PeopleEntities getPeopleEntities() {
        if (!MoneyFormatter.isValidIban(ibanEditText.getText().toString())) {
            ibanEditText.requestFocus();
            ibanEditText.setError(context.getString(R.string.invalid_sheba_error));
            return null;
        }
        if (titleEditText.getText().toString().isEmpty()) {
            titleEditText.requestFocus();
            titleEditText.setError(context.getString(R.string.name_not_exist_error));
            return null;
        }
        if (!isExisting && TransactionRepository.getInstance().hasPeopleEntity(ibanEditText.getText().toString())) {
            ibanEditText.requestFocus();
            ibanEditText.setError(context.getString(R.string.account_number_committed_before));
            return null;
        }
        peopleEntities.setNumber(ibanEditText.getText().toString());
        peopleEntities.setTitle(titleEditText.getText().toString().trim());
        if (selectedBank != null) {
            peopleEntities.setBankId(selectedBank.getId());
        }
        peopleEntities.setType(AccountType.IBAN);
        return peopleEntities;
    }

    public final void setup() {
        inflate(context, R.layout.sheba_deposit_number_input_view, this);
        bindViews();
        setupListeners();
        checkClipboardForIban();

        populateFromPeople();
        // A record without an id is new, so the cursor is placed in the number field.
        if (peopleEntities.getId() == null) {
            ibanEditText.requestFocus();
        }
    }

    public final void setIbanText(String pastableText) {
        try {
            ibanEditText.setText(pastableText);
            // Puts the cursor after the inserted text. Any exception from setting the text or the
            // cursor is swallowed.
            ibanEditText.setSelection(ibanEditText.getText().length());
        } catch (Exception ignored) {
        }
    }

    public final void bindViews() {
        titleEditText = findViewById(R.id.sheba_title_edit_text);
        ibanEditText = findViewById(R.id.sheba_number_edit_text);
        deleteButton = findViewById(R.id.delete_sheba_image_button);
        pasteButton = findViewById(R.id.paste);
    }

    public final void loadBankFromIban() {
        // The resolved bank's title overwrites whatever name the user had typed.
        selectedBank = getBankBean();
        titleEditText.setText(selectedBank.getTitle());
    }

    public final void populateFromPeople() {
        // A stored number made of "IR" followed by 24 digits is shown without its "IR" prefix, so
        // the field holds only the 24-digit body that the watcher's length check expects.
        ibanEditText.setText(peopleEntities.getNumber().startsWith("IR") ? peopleEntities.getNumber().substring(2) : peopleEntities.getNumber());
        // Set after the number, whose watcher puts the bank's name in the title.
        titleEditText.setText(peopleEntities.getTitle());
        isExisting = !peopleEntities.getNumber().isEmpty();
    }

    public final void setupListeners() {
        // The edit text's own listener applies the clipboard IBAN found earlier, if there is one.
        ibanEditText.setListener(this::applyPastedIban);
        deleteButton.setOnClickListener(this::onDeleteClicked);
        ibanEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A complete IBAN body has 24 digits
                if (ibanEditText.getText().length() == 24) {
                    loadBankFromIban();
                }
            }
        });
    }

    private void applyPastedIban() {
        if (!TextUtils.isEmpty(pastedIban)) {
            setIbanText(pastedIban);
        }
    }

    private BankInfo getBankBean() {
        String iban = ibanEditText.getText().toString();
        // The typed text is normalized by MoneyFormatter before the registry lookup.
        String trimmedIban = MoneyFormatter.normalizeIban(iban);
        BankRegistry bankRegistry = BankRegistry.getInstance();
        return bankRegistry.getBankByIban(trimmedIban);
    }

    private void onDeleteClicked(View view) {
        // With no owning fragment, a delete tap does nothing.
        if (fragment == null) {
            return;
        }

        fragment.onShebaViewRemoved(this);
    }

    // Offers a paste button for the first valid IBAN found in the clipboard text
    public final void checkClipboardForIban() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData primaryClip = clipboard.getPrimaryClip();
            ClipData.Item item = primaryClip.getItemAt(0);
            CharSequence primaryTextClip = item.getText();
            if (!TextUtils.isEmpty(primaryTextClip)) {
                // Clips of 2000 characters or more are not scanned at all.
                if (primaryTextClip.length() < 2000) {
                    String clipboardText = primaryTextClip.toString();
                    DigitNormalizer digitNormalizer = DigitNormalizer.getInstance();
                    // Digits are normalized, then dashes, underscores, dots and spaces are removed
                    // so that a grouped number joins into one run. For example, "IR" plus 24
                    // digits written in groups of four becomes "IR" plus one 24-digit run, which
                    // the split on non-digits turns into an empty token and that run.
                    String t = digitNormalizer.normalize(clipboardText).replace("-", "").replace("_", "").replace(".", "").replace(" ", "");
                    String[] tokens = t.split("[^0-9]+");
                    for (String token : tokens) {
                        // Only tokens of exactly 24 digits are checked, and the first one that
                        // passes isValidIban is offered.
                        if (token != null && token.matches("[0-9]{24}")) {
                            if (MoneyFormatter.isValidIban(token)) {
                                setPasteListenerForValidIBAN(token);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the token for the edit text's listener and shows the paste button; tapping the button
     * writes the token into the number field.
     */
    private void setPasteListenerForValidIBAN(final String validAccount) {
        pastedIban = validAccount;
        pasteButton.setVisibility(VISIBLE);
        pasteButton.setOnClickListener((view) -> onPasteClicked(validAccount, view));
    }

    private void onPasteClicked(String validAccount, View view) {
        setIbanText(validAccount);
    }
}
