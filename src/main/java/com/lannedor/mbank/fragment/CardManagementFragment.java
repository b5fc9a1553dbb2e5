/*
 * Adds a new debit card or edits a stored one through DefineDebitCardView. Mode, PAN and flags
 * come from a configure call made before the view exists, but arguments, when present, override
 * mode and PAN. onViewCreated loads the card for the PAN, puts the view in add or edit mode and
 * wires the submit button. On a valid submit the card is added and cached, or the loaded card's
 * fields are updated. The app then either advances registration from NEED_CARD to
 * WAIT_FOR_USERNAME and restarts, or notifies a listener with the PAN and goes back.
 */
package com.lannedor.mbank.fragment;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.enums.CardManageMode;
import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.view.debitCard.DefineDebitCardView;

import unnamed.AccountManager;
import unnamed.CardCompleteListener;
import unnamed.AccountCacheManager;
import unnamed.OnCardSelectedListener;
import unnamed.SettingManager;

public class CardManagementFragment extends AppPageFragment {
    public DefineDebitCardView cardView;
    public ImageView cardImage;
    private CardManageMode mode;
    private AccountCard accountCard;

    private Button submitButton;
    private OnCardSelectedListener cardSelectedListener;
    private CardCompleteListener cardCompletedListener;
    private boolean fromRegister = false;
    /**
     * Used when no PAN is configured or passed in arguments; loadCard looks it up like any other
     * PAN.
     */
    private String panNumber = "0";
    private boolean checkExpireDate = true;

    @Override
    protected void readArguments() {
        super.readArguments();
        Bundle args = getArguments();
        if (args != null) {
            // With arguments present, the mode is the enum at the stored ordinal (ADD when the key
            // is missing), and an ordinal outside the enum throws ArrayIndexOutOfBoundsException.
            // Without arguments, a mode set by configure is kept, and otherwise ADD is used.
            mode = CardManageMode.values()[args.getInt("CARD_MODE", CardManageMode.ADD.ordinal())];
            panNumber = args.getString("pan_number", panNumber);
        } else if (mode == null) {
            mode = CardManageMode.ADD;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_management, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSoftInputAdjust(true);

        contentView = view;

        // Arguments are settled before loadCard and updateUi, which depend on panNumber and mode.
        readArguments();

        bindViews();
        loadCard(panNumber);
        updateUi();
        cardView.setBaseActivity(activity);
        cardView.setMainView(contentView);
        cardView.initView();
        cardView.setFromRegister(fromRegister);
        cardView.setExpireDateRequired(checkExpireDate);

        setupListeners();

    }

    public void updateUi() {
        // A mode that is neither ADD nor EDIT leaves the view's edit mode and the button text
        // untouched.
        if (mode.equals(CardManageMode.ADD)) {
            cardView.setEditMode(false);
            submitButton.setText(getString(R.string.save));

        } else if (mode.equals(CardManageMode.EDIT)) {
            cardView.setEditMode(true);
            cardView.setAccountCard(accountCard);
            submitButton.setText(getString(R.string.edit_name));
        }
    }

    public void loadCard(String pan) {
        accountCard = AccountManager.getInstance().getCardByPan(pan);
    }

    @Override
    protected void bindViews() {
        cardView = findViewById(R.id.debit_card_view);
        cardImage = findViewById(R.id.card_image);
        submitButton = findViewById(R.id.btn_proccced);
    }

    @Override
    public void onPause() {
        super.onPause();
        final InputMethodManager inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the keyboard using contentView's window token so it does not stay open over the
        // next page.
        inputMethodManager.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    private void onSubmitClick(View view) {
        if (cardView.isValid()) {
            // The card built from the form. In ADD it is stored and cached as is; in EDIT only its
            // title, expiry and possibly CVV2 are copied onto the card loaded for the PAN, which
            // is then updated.
            AccountCard accountCard = cardView.getAccountCardTemp();
            if (mode.equals(CardManageMode.ADD)) {
                AccountManager.getInstance().addCard(accountCard);
                AccountCacheManager.getInstance().save(MBankApplication.appContext, accountCard);
            } else if (mode.equals(CardManageMode.EDIT)) {
                // Fields are copied only when a card was loaded for the PAN; updateCard is called
                // in either case.
                if (this.accountCard != null) {
                    this.accountCard.setTitle(accountCard.getTitle());
                    // CVV2 is copied only when the cvv2 boolean resource is true; title and expiry
                    // are always copied.
                    if (getResources().getBoolean(R.bool.cvv2)) {
                        this.accountCard.setCvv2(accountCard.getCvv2());
                    }
                    this.accountCard.setExpireDate(accountCard.getExpireDate());
                }
                AccountManager.getInstance().updateCard(this.accountCard);
            }

            // Checked before any listener: during registration at NEED_CARD, the status moves to
            // WAIT_FOR_USERNAME and the app restarts at the main screen, with no listener call and
            // no back press.
            if (SettingManager.getInstance().getRegisterStatus().equals(RegisterStatus.NEED_CARD)) {
                SettingManager.getInstance().setRegisterStatus(RegisterStatus.WAIT_FOR_USERNAME);
                restartToMainScreen();
            } else {
                // Opened from registration, no listener is told. Otherwise cardSelectedListener
                // takes precedence over cardCompletedListener, and either one receives the form
                // card's PAN.
                if (!fromRegister) {
                    if (cardSelectedListener != null) {
                        cardSelectedListener.onReferenceIdChanged(accountCard.getPan());
                    } else if (cardCompletedListener != null) {
                        cardCompletedListener.onCardBeenComplted(accountCard.getPan());
                    }
                }
                getActivity().onBackPressed();
            }
        }

    }

    public void setStepListener(OnCardSelectedListener cardSelectedListener) {
        this.cardSelectedListener = cardSelectedListener;
    }

    /**
     * Takes effect only if called before onViewCreated reads these fields; arguments, when
     * present, still override mode and PAN. checkExpireDate is left as it was.
     */
    public void configure(CardCompleteListener cardCompleteListener, String cardNumber, CardManageMode mode, boolean fromRegister) {
        this.cardCompletedListener = cardCompleteListener;
        this.panNumber = cardNumber;
        this.mode = mode;
        this.fromRegister = fromRegister;
    }

    /**
     * checkExpireDate off skips the expiry check (a deposit-only card under the expire-date rule);
     * on, a past expiry is refused.
     */
    public void configure(CardCompleteListener cardCompleteListener, String cardNumber, CardManageMode mode, boolean fromRegister, boolean checkExpireDate) {
        // Sets the four shared fields first, then the expiry flag, which setExpireDateRequired
        // hands to the card view.
        configure(cardCompleteListener, cardNumber, mode, fromRegister);
        this.checkExpireDate = checkExpireDate;
    }

    /**
     * Resets the PAN to "0" and fromRegister to false; checkExpireDate keeps its current value.
     */
    public void configure(CardCompleteListener cardCompleteListener, CardManageMode mode) {
        this.cardCompletedListener = cardCompleteListener;
        this.panNumber = "0";
        this.mode = mode;
        this.fromRegister = false;
    }

    @Override
    public CharSequence getTitleText() {
        // Every mode other than ADD gets the card edit title; a null mode throws
        // NullPointerException at the switch.
        switch (mode) {
            case ADD:
                return getString(R.string.card_add);
            case EDIT:
                return getString(R.string.card_edit);
            default:
                return getString(R.string.card_edit);
        }
    }

    @Override
    public int getTitleResId() {
        return 1012;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }
}
