/*
 * Picks the source account for a recurring event and sets the event's auto-execute and
 * notification flags. The event and its target come from the static EventWizardState:
 * readArguments derives accountType from the event's target type and targetId from the reference
 * id. loadAccountView filters the accounts by that type and shows them. Each selection passes
 * through setSelectedAccount and setAccountState, which track sourceEnabled, show or hide the
 * review button, and show the blocked or expired card view. Tapping review checks the choice,
 * writes the flags and source id into the shared event, then tells the wizard listener the step is
 * complete.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.KalaCard;
import com.lannedor.mbank.databaseModel.RegularEvent;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.fragment.payment.AccountViewWidget;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.issuanceCardView.IssuanceCardView;

public class EventWizardStep5Fragment extends BaseFragment implements ListFragmentListener {

    /**
     * Stays null until setWizardListener is called; onReviewClick does nothing while it is null.
     */
    public ReasonSelectionListener wizardListener;
    public SwitchCompat autoExecuteSwitch;
    public SwitchCompat notificationSwitch;
    public Button reviewButton;
    public View autoExecuteLayout;
    public View availableBanksView;
    public AccountViewWidget accountViewWidget;
    public AccountCard selectedAccount = null;
    /**
     * True when the selected account can serve as a source. It enables the auto-execute switch,
     * which in turn decides whether auto-execute can be saved.
     */
    public boolean sourceEnabled;
    public AccountType accountType;
    public String targetId = null;
    public IssuanceCardView issuanceCardView;
    /**
     * The user's last auto-execute choice, restored into the switch whenever the switch becomes
     * enabled again.
     */
    public boolean autoExecuteChecked;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_wizard_step5, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupAutoExecute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Accounts are reloaded on every resume, with targetId passed as the id to preselect.
        loadAccountView(targetId);
    }

    public final void setupAutoExecute() {
        RegularEvent regularEvent = EventWizardState.regularEvent;
        // The auto-execute row is shown only for deposit and IBAN targets; card targets hide it.
        autoExecuteLayout.setVisibility(accountType.equals(AccountType.DEPOSIT) || accountType.equals(AccountType.IBAN) ? View.VISIBLE : View.GONE);
        autoExecuteSwitch.setChecked(regularEvent.isAutoExecute());
        // Notifications start switched on, whatever the stored event holds.
        notificationSwitch.setChecked(true);
    }

    @Override
    public int getScreenId() {
        return 1050;
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.event_wizard_step5_title);
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public void findViews() {
        autoExecuteLayout = findView(R.id.step5_auto_execute_layout);
        availableBanksView = findView(R.id.available_source_banks);
        reviewButton = (Button) findView(R.id.step5_review_button);
        autoExecuteSwitch = (SwitchCompat) findView(R.id.step5_auto_execute_switch_compact);
        notificationSwitch = (SwitchCompat) findView(R.id.step5_notification_switch_compact);
        accountViewWidget = (AccountViewWidget) findView(R.id.step5_accountViewWidget);
        issuanceCardView = (IssuanceCardView) findView(R.id.step5_issuanceCardView);
        issuanceCardView.setContext(activity);
    }

    @Override
    public void setListeners() {
        super.setListeners();
        autoExecuteSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAutoExecuteChanged(buttonView, isChecked));
        reviewButton.setOnClickListener(view -> onReviewClick(view));
        availableBanksView.setOnClickListener(view -> onAvailableBanksClick(view));
    }

    @Override
    public void readArguments() {
        super.readArguments();
        try {
            // The target type is used as an index into AccountType, so 0 picks the first constant.
            // Any exception, such as an out-of-range index, leaves accountType and targetId as
            // they were.
            this.accountType = AccountType.values()[EventWizardState.regularEvent.getTargetType()];
            this.targetId = EventWizardState.referenceId;
        } catch (Exception ignored) {
        }
    }

    private void onAutoExecuteChanged(CompoundButton buttonView, boolean isChecked) {
        // This only records the choice; the event itself is written in saveRegularEvent.
        autoExecuteChecked = isChecked;
    }

    private void onReviewClick(View v) {
        if (wizardListener == null || selectedAccount == null)
            return;
        // A disabled account can still be selected, so this check stops it here with an error
        // snackbar.
        if (!selectedAccount.isEnabled()) {
            SnackbarHelper.showSnackbar(getBaseActivity(), rootView, 0, SnackType.ERROR, getString(R.string.not_selectable_in_this_payment));
            return;
        }
        // source must differ from the event's target
        if (EventWizardState.regularEvent.getTarget().equals(accountType.equals(AccountType.DEPOSIT) || accountType.equals(AccountType.IBAN) ?
                selectedAccount.getDepositNumber() : selectedAccount.getPan())) {
            // Reached when the event's target equals the source: the deposit number for deposit
            // and IBAN events, the PAN for other types.
            SnackbarHelper.showSnackbar(getBaseActivity(), rootView, 0, SnackType.ERROR, getString(R.string.source_and_target_equal_error));
            return;
        }
        // The event is updated before onStepCompleted, so the next step sees the chosen source and
        // flags.
        saveRegularEvent();
        wizardListener.onStepCompleted();
    }

    private void onAvailableBanksClick(View v) {
        MBankConfig currentConfig = PreferenceStore.getCurrentConfig();
        EventManager.getInstance().attach(context, availableBanksView);
        // Unlike showAvailableBanks, a click also passes the shown C2C source banks and then opens
        // the bank list.
        EventManager.getInstance().setBanks(currentConfig, PreferenceStore.getShownC2cSourceBanks(), false);
        EventManager.getInstance().showBanks(currentConfig);
    }

    public final void showAvailableBanks(MBankConfig currentConfig) {
        // Skipped when the fragment is not added. Unlike the click path, this sets the banks
        // without showing them.
        if (isAdded()) {
            EventManager.getInstance().attach(context, availableBanksView);
            EventManager.getInstance().setBanks(currentConfig, false);
        }
    }

    public final void updateAutoExecuteSwitch() {
        autoExecuteSwitch.setEnabled(sourceEnabled);
        // A disabled switch keeps whatever check it had; only an enabled switch is reset to the
        // stored choice.
        if (sourceEnabled)
            autoExecuteSwitch.setChecked(autoExecuteChecked);
    }

    public final void refreshAccountState() {
        // Each refresh starts from the default state: card view hidden and review button shown.
        issuanceCardView.setVisibility(View.GONE);
        reviewButton.setVisibility(View.VISIBLE);
        AccountCard selectedAccount = this.selectedAccount;
        // Only a selected account whose source is not enabled is checked. Blocked takes precedence
        // over expired; any other state just re-syncs the switch, which stays disabled.
        if (selectedAccount != null && !sourceEnabled) {
            if (selectedAccount.isBlocked()) {
                hideReviewButton();
                issuanceCardView.setBlockedMode();
            } else if (this.selectedAccount.isExpiredCard()) {
                hideReviewButton();
                issuanceCardView.setExpireDateMode(false);
            } else {
                updateAutoExecuteSwitch();
            }
        }
    }

    @Override
    public void onCardStateChanged(int position, boolean isEnabled) {
        // sourceEnabled must be set first, because both calls below read it.
        this.sourceEnabled = isEnabled;
        updateAutoExecuteSwitch();
        refreshAccountState();
    }

    public void setWizardListener(ReasonSelectionListener listener) {
        wizardListener = listener;
    }

    public final void saveRegularEvent() {
        // Auto-execute is saved as true only when the switch is both enabled and checked, so a
        // source that is not enabled never turns it on.
        EventWizardState.regularEvent.setAutoExecute(autoExecuteSwitch.isEnabled() && autoExecuteSwitch.isChecked());
        EventWizardState.regularEvent.setNotificationEnable(notificationSwitch.isChecked());
        // Relies on selectedAccount being non-null, which onReviewClick checks before calling
        // this.
        EventWizardState.regularEvent.setSourceId(selectedAccount.getId());
    }

    public final void loadAccountView(String selectedAccountId) {
        // The bank strip starts hidden and is shown only for card targets that have configured
        // source banks.
        availableBanksView.setVisibility(View.GONE);
        if (accountType.equals(AccountType.DEPOSIT) || accountType.equals(AccountType.IBAN)) {
            AccountManager.getInstance().filterAccounts(true, false, false);
        } else if (accountType.equals(AccountType.CARD) || accountType.equals(AccountType.CARD_SHETAB)) {
            MBankConfig currentConfig = PreferenceStore.getCurrentConfig();
            // A missing config or an empty source-bank list falls back to the general card filter,
            // whose last flag comes from a boolean resource.
            if (currentConfig != null && currentConfig.getSourceBanks().size() > 0) {
                AccountManager.getInstance().filterAccountsByBanks(false, true, true, currentConfig.getSourceBanks());
                availableBanksView.setVisibility(View.VISIBLE);
                showAvailableBanks(currentConfig);
            } else
                AccountManager.getInstance().filterAccounts(false, true, getResources().getBoolean(R.bool.shetab_card_available_for_calendar_payment));
        }
        // Targets other than deposit, IBAN and the two card types reach this point with no filter
        // applied. The third-to-last argument is true only when an id to preselect exists.
        accountViewWidget.showAccounts(activity, true, true, false, R.layout.fragment_debit_deposit_card_rv, true, selectedAccountId != null, selectedAccountId, null);
        accountViewWidget.setAccountViewListener(this, new AccountViewWidget.AddCardListener() {
            @Override
            public void onAddCardClick() {
                wizardListener.onAddCard();
            }
        }, new AccountViewWidget.AccountScrollListener() {
            @Override
            public void onAccountSelected(boolean isDisabled, AccountCard cardProperties, int position, boolean accountIsSelectable, KalaCard selectedKalaCard) {
                // setSelectedAccount stores the selection and sets the switch first;
                // setAccountState then applies the blocked or expired display on top of it.
                setSelectedAccount(isDisabled, cardProperties, accountIsSelectable);
                setAccountState(isDisabled, cardProperties, accountIsSelectable);
            }
        });
    }

    public final void setAccountState(boolean isDisabled, AccountCard cardProperties, boolean accountIsSelectable) {
        issuanceCardView.setVisibility(View.GONE);
        reviewButton.setVisibility(View.VISIBLE);
        // Only accounts that are neither selectable nor disabled get the blocked, expired or plain
        // handling; all others keep the default reset above.
        if (!accountIsSelectable && !isDisabled) {
            if (cardProperties.isBlocked()) {
                reviewButton.setVisibility(View.GONE);
                issuanceCardView.setBlockedMode();
            } else if (cardProperties.isExpiredCard()) {
                hideReviewButton();
                issuanceCardView.setExpireDateMode(false);
            } else {
                setSelectedAccount(isDisabled, cardProperties, accountIsSelectable);
            }
        }
    }

    public final void hideReviewButton() {
        reviewButton.setVisibility(View.GONE);
    }

    public void setSelectedAccount(boolean isDisabled, AccountCard selectedAccount, boolean accountIsSelectable) {
        this.sourceEnabled = accountIsSelectable;
        this.selectedAccount = selectedAccount;
        // The switch follows selectability, and its check is restored only when the switch is
        // enabled.
        autoExecuteSwitch.setEnabled(accountIsSelectable);
        if (accountIsSelectable)
            autoExecuteSwitch.setChecked(autoExecuteChecked);
        // The account is stored even when disabled; only the review button is hidden.
        if (isDisabled)
            reviewButton.setVisibility(View.GONE);
        else
            reviewButton.setVisibility(View.VISIBLE);
    }
}
