/*
 * Final step of the regular-event wizard: lets the user pick the source account or card for the
 * event held in RegularEventWizardFragment's static regularEvent, and choose the auto-execute and
 * notification settings. readArguments takes the account type and any preselected account from
 * that shared wizard state. bindDefaults, setupAccountView on each resume, and the account
 * widget's selection callbacks then drive the switches and the submit button. On submit the
 * selection is checked, written back into the shared regularEvent, and the step listener is told
 * the step is done.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.map.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.RegularEvent;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.fragment.payment.AccountViewWidget;

import unnamed.AccountManager;
import unnamed.PreferenceStore;
import unnamed.MBankConfig;
import unnamed.EventManager;
import unnamed.ListFragmentListener;
import unnamed.OnCardSelectedListener;
import unnamed.SnackUtil;

public class EventWizardStep4Fragment extends AppPageFragment implements ListFragmentListener {
    private View depositLayout;
    private SwitchCompat autoExecuteSwitch;
    private SwitchCompat notifySwitch;

    private Button submitButton;
    private View cardListView;

    // data fields
    private AccountType accountType;
    /**
     * Card chosen in the account widget. It is null until onCardSelected runs, and submit refuses
     * to go on while it is null or disabled.
     */
    private AccountCard selectedCard = null;
    /**
     * Last state the user gave the auto-execute switch. It is reapplied whenever an account
     * becomes selected, so re-enabling the switch keeps that choice.
     */
    private boolean autoExecuteChecked;
    private boolean hasAccountSelected;
    private AccountViewWidget accountView;
    String preselectedAccount = null;
    /**
     * Step listener set through setStepListener; submit does nothing while it is null.
     */
    private OnCardSelectedListener presenter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_wizard_step_4, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindDefaults();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupAccountView(preselectedAccount);
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        try {
            // The target type is used as an ordinal into AccountType.values(), so it must match
            // that enum's declaration order. bindDefaults and setupAccountView both need
            // accountType to have been set here.
            accountType = AccountType.values()[RegularEventWizardFragment.regularEvent.getTargetType()];
            preselectedAccount = RegularEventWizardFragment.referenceId;
        } catch (Exception ex) {
        }
    }

    @Override
    protected void bindViews() {
        depositLayout = findViewById(R.id.deposit_layout);
        cardListView = findViewById(R.id.card_list_layout);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        autoExecuteSwitch = (SwitchCompat) findViewById(R.id.switch_alarm);
        notifySwitch = (SwitchCompat) findViewById(R.id.switch_notify);
        accountView = (AccountViewWidget) findViewById(R.id.account_view);
    }

    /**
     * Runs on every resume, so filters and the account list are rebuilt each time the step is
     * shown. The card list is hidden first and shown again only for card types when the current
     * config lists source banks. Deposit and IBAN types filter to deposits, and any other type
     * leaves the manager's filter as it was.
     */
    private void setupAccountView(String preselectedAccount) {
        cardListView.setVisibility(View.GONE);
        if(accountType.equals(AccountType.DEPOSIT) ||
                accountType.equals(AccountType.IBAN)) {
            AccountManager.getInstance().setFilter(true, false, false);
        } else if(accountType.equals(AccountType.CARD) || accountType.equals(AccountType.CARD_SHETAB)) {
            MBankConfig cardList = PreferenceStore.getCurrentConfig();
            if (cardList != null && cardList.getSourceBanks().size() > 0) {
                AccountManager.getInstance().setFilterWithCards(false, true, true, cardList.getSourceBanks());
                cardListView.setVisibility(View.VISIBLE);
                showCardList(cardList);
            } else {
                AccountManager.getInstance().setFilter(false, true, getResources().getBoolean(R.bool.is_show_card_type));
            }
        }

        // Preselection is requested only when a preselected account id exists; for example, a null
        // referenceId shows the list with nothing picked.
        accountView.showAccounts(activity, true, true, false,
                R.layout.payment_account_view_item, true,
                preselectedAccount != null, preselectedAccount, null);

        // The selection callback drops the position and the last argument, keeping only the submit
        // flag, the card and the selection state.
        accountView.setAccountViewListener(this, this::onAddCardClick,
                (isShowSubmit, card, position, hasAccountSelected, kalaCard) -> onCardSelected(isShowSubmit, card, hasAccountSelected));
    }

    private void showCardList(MBankConfig cardList) {
        // isAdded skips the work once the fragment is detached, since the manager is attached to
        // this fragment's activity and view.
        if (isAdded()) {
            EventManager.getInstance().attach(activity, cardListView);
            EventManager.getInstance().setBanks(cardList, false);
        }
    }

    private void onAddCardClick() {
        presenter.onCardManagementRequested();
    }

    public void onCardSelected(boolean isShowSubmit, AccountCard selectedCard, boolean hasAccountSelected) {
        this.hasAccountSelected = hasAccountSelected;
        this.selectedCard = selectedCard;
        // The auto-execute switch is usable only while an account is selected. Its checked state
        // is restored from autoExecuteChecked rather than from the event.
        this.autoExecuteSwitch.setEnabled(hasAccountSelected);
        if (hasAccountSelected) {
            autoExecuteSwitch.setChecked(autoExecuteChecked);
        }
        // The submit button is hidden when the widget reports isShowSubmit true and shown
        // otherwise.
        submitButton.setVisibility(isShowSubmit ? View.GONE : View.VISIBLE);
    }

    private void bindDefaults() {
        RegularEvent regularEvent = RegularEventWizardFragment.regularEvent;
        // Deposit and IBAN share the deposit layout; card types hide it.
        boolean isDeposit = accountType.equals(AccountType.DEPOSIT) || accountType.equals(AccountType.IBAN);
        depositLayout.setVisibility(isDeposit ? View.VISIBLE : View.GONE);
        autoExecuteSwitch.setChecked(regularEvent.isAutoExecute());
        // Notification starts on at every view creation, while auto-execute starts from the stored
        // event.
        notifySwitch.setChecked(true);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        autoExecuteSwitch.setOnCheckedChangeListener(this::onAutoExecuteChanged);
        submitButton.setOnClickListener(this::onSubmitClick);
        cardListView.setOnClickListener(this::onCardListClick);
    }

    private void onAutoExecuteChanged(CompoundButton c, boolean isChecked) {
        autoExecuteChecked = isChecked;
    }

    private void onSubmitClick(View v) {
        if (presenter == null) {
            return;
        }
        // A disabled card counts as no selection and gets the same null-account message.
        if (selectedCard == null || !selectedCard.isEnabled()) {
            SnackUtil.showSnack(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.player_view_null_account));
            return;
        }

        // The source must differ from the event's target. For deposit and IBAN the deposit number
        // is compared, and for card types the PAN; for example, a target PAN equal to the chosen
        // card's PAN stops the submit with an error.
        if (RegularEventWizardFragment.regularEvent.getTarget().equals(accountType.equals(AccountType.DEPOSIT)
                || accountType.equals(AccountType.IBAN) ? selectedCard.getDepositNumber() : selectedCard.getPan())) {
            SnackUtil.showSnack(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.payment_source_and_target_can_not_be_equal));
            return;
        }

        // Settings are written into the shared event before the listener is called, so the
        // listener sees the updated event.
        saveEventSettings();
        presenter.onStep4Completed();
    }

    private void onCardListClick(View v) {
        MBankConfig listAllCards = PreferenceStore.getCurrentConfig();
        EventManager.getInstance().attach(activity, cardListView);
        // Shows every source bank of the config, against the banks shown before.
        EventManager.getInstance().setBanks(listAllCards, PreferenceStore.getShownC2cSourceBanks(), false);
        EventManager.getInstance().showBanks(listAllCards);
    }

    private void saveEventSettings() {
        // Auto-execute is stored true only if the switch is both enabled and checked, so a checked
        // switch left disabled because no account is selected saves false.
        RegularEventWizardFragment.regularEvent.setAutoExecute(autoExecuteSwitch.isEnabled() && autoExecuteSwitch.isChecked());
        RegularEventWizardFragment.regularEvent.setNotificationEnable(notifySwitch.isChecked());
        // source
        RegularEventWizardFragment.regularEvent.setSourceId(selectedCard.getId());
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.final_review);
    }

    public void setStepListener(OnCardSelectedListener presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCardStateChanged(int fragmentHash, boolean captureSign) {
        // Same switch handling as onCardSelected, for state changes that carry no card;
        // selectedCard and the submit button are left unchanged.
        this.hasAccountSelected = captureSign;
        this.autoExecuteSwitch.setEnabled(hasAccountSelected);
        if (hasAccountSelected) {
            autoExecuteSwitch.setChecked(autoExecuteChecked);
        }
    }

    @Override
    public int getTitleResId() {
        return 1050;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }
}
