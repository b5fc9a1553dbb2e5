package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.AgreementActivity;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.enums.CardManageMode;
import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.debitCard.DefineDebitCardView;

/**
 * Router 1010 and the card pages' add/edit: adds a card, or edits the title, expiry and (with the
 * cvv2 flag) CVV2 of the card with pan_number, as the support page CardManagementFragment does.
 * CARD_MODE (a CardManageMode ordinal) in the arguments wins over the mode set by init.
 */
public class AddCardFragment extends BaseFragment {

    private DefineDebitCardView cardView;
    private Button submitButton;
    private AccountSelectionCallback cardListener;
    private CardManageMode mode = CardManageMode.ADD;
    private String panNumber = "0";
    private boolean fromRegister;
    private boolean checkExpireDate = true;
    private AccountCard accountCard;

    public void init(AccountSelectionCallback listener, CardManageMode mode) {
        initWithCard(listener, "0", mode, false, true);
    }

    /**
     * checkExpireDate (the callers' checkExpiredCard) is off for a card whose expiry is not checked
     * (a deposit-only card under the expire-date rule); on, a past expiry is refused. Call before
     * the page is shown.
     */
    public void initWithCard(AccountSelectionCallback listener, String pan, CardManageMode mode, boolean fromRegister, boolean checkExpireDate) {
        this.cardListener = listener;
        this.panNumber = pan;
        this.mode = mode;
        this.fromRegister = fromRegister;
        this.checkExpireDate = checkExpireDate;
    }

    @Override
    public CharSequence getTitle() {
        return getString(mode == CardManageMode.ADD ? R.string.card_add : R.string.card_edit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_management, container, false);
    }

    @Override
    public void bindViews() {
        cardView = findView(R.id.debit_card_view);
        submitButton = findView(R.id.btn_proccced);
    }

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            mode = CardManageMode.values()[args.getInt("CARD_MODE", CardManageMode.ADD.ordinal())];
            panNumber = args.getString("pan_number", panNumber);
        }
        accountCard = AccountManager.getInstance().getCardByPan(panNumber);
        boolean edit = mode == CardManageMode.EDIT;
        cardView.setEditMode(edit);
        if (edit) cardView.setAccountCard(accountCard);
        cardView.setExpireDateRequired(checkExpireDate);
        cardView.setBaseActivity(activity);
        cardView.setMainView(rootView);
        cardView.setFromRegister(fromRegister);
        cardView.initView();
        submitButton.setText(edit ? R.string.edit_name : R.string.save);
    }

    @Override
    public void setupListeners() {
        submitButton.setOnClickListener(v -> submit());
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    private void submit() {
        if (!cardView.isValid()) return;
        AccountCard typed = cardView.getAccountCardTemp();
        if (mode == CardManageMode.ADD) {
            AccountManager.getInstance().addCard(typed);
            AccountCacheManager.getInstance().save(MBankApplication.appContext, typed);
        } else if (accountCard != null) {
            accountCard.setTitle(typed.getTitle());
            if (getResources().getBoolean(R.bool.cvv2))
                accountCard.setCvv2(typed.getCvv2());
            accountCard.setExpireDate(typed.getExpireDate());
            AccountManager.getInstance().updateCard(accountCard);
        }
        // During registration, the required card moves the status on and restarts the app.
        if (SettingManager.getInstance().getRegisterStatus().equals(RegisterStatus.NEED_CARD)) {
            SettingManager.getInstance().setRegisterStatus(RegisterStatus.WAIT_FOR_USERNAME);
            Intent intent = new Intent(context, AgreementActivity.isAgreementRequired() ? AgreementActivity.class : MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            activity.finish();
            return;
        }
        if (!fromRegister && cardListener != null)
            cardListener.onAccountSelected(typed.getPan());
        activity.onBackPressed();
    }
}
