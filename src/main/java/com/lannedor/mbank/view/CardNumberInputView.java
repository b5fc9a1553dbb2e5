/*
 * Edits one contact's 16-digit card number in four 4-digit fields plus a bank-name field, for a
 * ContactManagementFragment that also handles delete clicks. Setup inflates the layout and finds
 * the views. It then wires text watchers that move focus between fields and fill the bank name
 * from the first six digits. It also offers a clipboard paste and loads any existing number.
 * getPeopleEntities checks every field and writes number, title, bank id and type into the held
 * entity before returning it. On a bad field it returns null instead, after marking the first bad
 * field with an error.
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

public class CardNumberInputView extends LinearLayout {

    public Context context;
    public CustomEditText bankNameEdit;
    public MonitoredCustomEditText cardSec1Edit;
    public CustomEditText cardSec2Edit;
    public CustomEditText cardSec3Edit;
    public CustomEditText cardSec4Edit;
    public ImageButton deleteButton;
    /**
     * True when the entity starts with fewer than 16 digits; only then do the watchers move focus
     * by themselves, so editing a loaded number does not jump between fields.
     */
    public boolean incomplete;
    public BankInfo bankBean;
    public CardInputListener callback;
    public PeopleEntities peopleEntities;
    public ImageView pasteImage;
    /**
     * A 16-digit number found on the clipboard, or null when none was found; it is filled in
     * through the first field's listener or the paste icon.
     */
    public String pendingPaste;
    /**
     * Set once an existing 16-digit number has been shown; getPeopleEntities then skips its
     * duplicate check.
     */
    public boolean numberLoaded = false;

    public CardNumberInputView(ContactManagementFragment fragment,  PeopleEntities peopleEntity) {
        super(fragment.getFragmentContext());
        this.context = fragment.getFragmentContext();
        this.callback = fragment;
        peopleEntities = peopleEntity;
        incomplete = peopleEntity.getNumber().length() < 16;
        initView();
    }

    public final void initView() {
        inflate(context, R.layout.card_number_input_view, this);

        // findViews must run first, because setupListeners, checkClipboard and loadExistingNumber
        // all use the found views.
        findViews();

        setupListeners();

        checkClipboard();

        // Loading after the watchers are attached means the setText calls fire them; with
        // incomplete false, no focus moves happen.
        loadExistingNumber();

        // A new entity with no id puts the cursor in the first field.
        if (peopleEntities.getId() == null) {
            cardSec1Edit.requestFocus();
        }
    }

    public final void loadExistingNumber() {
        // Numbers shorter than 16 digits count as new input and leave the fields empty.
        if(peopleEntities.getNumber().length() < 16)
            return;

        // The title is set before the digits, so the watchers find a non-empty name and do not
        // replace the stored title with a lookup.
        bankNameEdit.setText(peopleEntities.getTitle());
        cardSec1Edit.setText(peopleEntities.getNumber().substring(0, 4));
        cardSec2Edit.setText(peopleEntities.getNumber().substring(4, 8));
        cardSec3Edit.setText(peopleEntities.getNumber().substring(8, 12));
        cardSec4Edit.setText(peopleEntities.getNumber().substring(12, 16));

        numberLoaded = true;
    }

    public final void setupListeners() {
        // The first field's own callback fills in any pending clipboard number.
        cardSec1Edit.setListener(this::fillPendingPaste);

        deleteButton.setOnClickListener(this::onDeleteClick);

        cardSec1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {

                // With 4 digits here and at least 2 in the second field, the six-digit prefix is
                // known; the name is looked up only while the name field is empty, so a typed or
                // stored name is kept.
                if(editable.toString().length() == 4 && cardSec2Edit.getText().toString().length() >= 2){
                    if(bankNameEdit.getText().toString().isEmpty())
                        refreshBankName();
                }

                // In new-number mode, a full first group moves the cursor on to the second field.
                if(editable.toString().length() == 4 && incomplete)
                    cardSec2Edit.requestFocus();
            }
        });

        cardSec2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // The same prefix lookup is triggered from the second field, so it fires whichever
                // field is typed last.
                if(cardSec1Edit.getText().toString().length() == 4 && editable.toString().length() >= 2){
                    if(bankNameEdit.getText().toString().isEmpty())
                        refreshBankName();
                }

                // In new-number mode, clearing a field moves focus back to the previous one, and
                // filling it moves focus on to the next.
                if(editable.toString().isEmpty() && incomplete)
                    cardSec1Edit.requestFocus();

                if(editable.toString().length() == 4 && incomplete)
                    cardSec3Edit.requestFocus();
            }
        });

        cardSec3Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the third field returns focus to the second; filling it moves on to the
                // fourth.
                if(editable.toString().isEmpty() && incomplete)
                    cardSec2Edit.requestFocus();

                if(editable.toString().length() == 4 && incomplete)
                    cardSec4Edit.requestFocus();
            }
        });

        cardSec4Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the last field returns focus to the third; filling it moves focus
                // nowhere.
                if(editable.toString().isEmpty() && incomplete)
                    cardSec3Edit.requestFocus();

                editable.toString().length();
            }
        });
    }

    private void onDeleteClick(View view) {
        // Without a callback, the delete click does nothing; otherwise the fragment is told to
        // remove this view.
        if(callback == null)
            return;
        callback.onCardViewRemoved(this);
    }

    // The bank is identified by the first six digits of the card number
    private BankInfo getBankBean(){
        String sec1 = cardSec1Edit.getText().toString();
        String sec2 = cardSec2Edit.getText().toString();
        // With fewer than six digits available, the registry is asked for code "-1" instead of a
        // prefix.
        if(sec1.length() < 4 || sec2.length() < 2)
            return BankRegistry.getInstance().getBankByCode("-1");

        // The code is four digits plus two, e.g. "1234" and "5678" give "123456".
        String bankId =  sec1 + sec2.substring(0,2);
        return BankRegistry.getInstance().getBankByCode(bankId);
    }

    /**
     * Overwrites the name field with the looked-up title and keeps the bank for later use.
     */
    public final void refreshBankName(){
        bankBean = getBankBean();
        bankNameEdit.setText(bankBean.getTitle());
    }

    public PeopleEntities getPeopleEntities() {
        // Fields are checked in order, so only the first short one gets focus and an error, and
        // the checks stop there.
        if(cardSec1Edit.getText().toString().length() < 4){
            cardSec1Edit.requestFocus();
            cardSec1Edit.setError(MoneyFormatter.getMinLengthError(4));
            return null;
        }

        if(cardSec2Edit.getText().toString().length() < 4){
            cardSec2Edit.requestFocus();
            cardSec2Edit.setError(MoneyFormatter.getMinLengthError(4));
            return null;
        }

        if(cardSec3Edit.getText().toString().length() < 4){
            cardSec3Edit.requestFocus();
            cardSec3Edit.setError(MoneyFormatter.getMinLengthError(4));
            return null;
        }

        if(cardSec4Edit.getText().toString().length() < 4){
            cardSec4Edit.requestFocus();
            cardSec4Edit.setError(MoneyFormatter.getMinLengthError(4));
            return null;
        }

        // A blank bank name blocks saving even when all 16 digits are present.
        if(bankNameEdit.getText().toString().isEmpty()){
            bankNameEdit.requestFocus();
            bankNameEdit.setError(context.getString(R.string.name_not_exist_error));
            return null;
        }

        // A number loaded from the entity skips the duplicate lookup, so re-saving that contact is
        // not reported as a copy of itself.
        if (!numberLoaded && TransactionRepository.getInstance().hasPeopleEntity(getCardNumber())){
            cardSec4Edit.requestFocus();
            cardSec4Edit.setError(context.getString(R.string.account_number_committed_before));
            return null;
        }
        // The bank is looked up again from the final digits, so edits made after the name was
        // filled still set the right bankId.
        bankBean = getBankBean();
        peopleEntities.setNumber(getCardNumber());
        peopleEntities.setTitle(bankNameEdit.getText().toString().trim());
        peopleEntities.setBankId(bankBean.getId());
        // Cards of the registry's default bank become CARD; cards of any other bank become
        // CARD_SHETAB.
        peopleEntities.setType(
                bankBean.getId().equals(BankRegistry.getInstance().getDefaultBankId())
                        ? AccountType.CARD : AccountType.CARD_SHETAB);

        return peopleEntities;
    }

    /**
     * Joins the four fields; after validation this gives 16 characters.
     */
    private String getCardNumber(){
        StringBuilder builder = new StringBuilder();
        builder.append(cardSec1Edit.getText().toString());
        builder.append(cardSec2Edit.getText().toString());
        builder.append(cardSec3Edit.getText().toString());
        builder.append(cardSec4Edit.getText().toString());
        return builder.toString();
    }

    public final void findViews() {
        bankNameEdit = findViewById(R.id.bank_name_edit_text);
        cardSec1Edit = findViewById(R.id.card_number_sec1_edit_text);
        cardSec2Edit = findViewById(R.id.card_number_sec2_edit_text);
        cardSec3Edit = findViewById(R.id.card_number_sec3_edit_text);
        cardSec4Edit = findViewById(R.id.card_number_sec4_edit_text);
        pasteImage = findViewById(R.id.fragmentTransferMoneyDestinationNumberLayoutCardEditTextImage);
        deleteButton = findViewById(R.id.delete_card_image_button);
    }

    // Offers a paste action when the clipboard holds a 16-digit card number
    public final void checkClipboard() {

        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service or a primary clip, no paste is offered.
        if (clipboard == null || !clipboard.hasPrimaryClip())
            return;

        ClipData clipData = clipboard.getPrimaryClip();
        // Only the first clip item is examined.
        ClipData.Item item = clipData.getItemAt(0);
        CharSequence text = item.getText();

        // Empty text and text of 2000 or more characters are ignored, which keeps the parsing
        // below short.
        if (TextUtils.isEmpty(text) || text.length() >= 2000)
            return;

        String copiedText = text.toString();
        // Digits are normalized first, so the [0-9] patterns below can match them.
        copiedText = DigitNormalizer.getInstance().normalize(copiedText);

        // Separators often typed inside card numbers are stripped, so "1234-5678 9012.3456"
        // becomes one 16-digit run.
        copiedText = copiedText.replace("-", "");
        copiedText = copiedText.replace("_", "");
        copiedText = copiedText.replace(".", "");
        copiedText = copiedText.replace(" ", "");

        // Splitting on non-digit runs yields the digit groups, and the first group of exactly 16
        // digits wins; e.g. "card 1234 5678 9012 3456" becomes "card1234567890123456" and splits
        // into "" and "1234567890123456".
        String copiedNumbers[] = copiedText.split("[^0-9]+");
        for (String copiedNumber : copiedNumbers) {
            if (copiedNumber != null && copiedNumber.matches("[0-9]{16}")) {
                setPasteListenerForValidCard(copiedNumber);
                break;
            }
        }
    }

    private void setPasteListenerForValidCard(String cardNumber) {
        // Remembers the number and shows the paste icon; a click on the icon fills the fields.
        pendingPaste = cardNumber;
        pasteImage.setVisibility(VISIBLE);
        pasteImage.setOnClickListener(v -> onPasteClick(cardNumber, v));
    }

    private void onPasteClick(String number, View v) {
        fillCardNumber(number);
    }

    private void fillPendingPaste(){
        // Does nothing when the clipboard held no usable number.
        if(!TextUtils.isEmpty(pendingPaste))
            fillCardNumber(pendingPaste);
    }

    public final void fillCardNumber(String cardNumber) {
        // Splits a 16-character string across the four fields and puts the cursor at the end; a
        // shorter string makes substring throw, the exception is swallowed, and fields set before
        // the throw keep their text.
        try {
            cardSec1Edit.setText(cardNumber.substring(0, 4));
            cardSec2Edit.setText(cardNumber.substring(4, 8));
            cardSec3Edit.setText(cardNumber.substring(8, 12));
            cardSec4Edit.setText(cardNumber.substring(12, 16));
            cardSec4Edit.setSelection(cardSec4Edit.getText().length());
        } catch (Exception ignored) {
        }
    }
}
