/*
 * Shows the wizard's shared RegularEvent for review and lets the user choose a source account.
 * initData turns the event's target type into accountType; initViews looks up the widgets;
 * onViewCreated calls bindEvent, which fills the texts and sets the AccountManager filter from
 * accountType before opening the account picker. The commit button only forwards to the listener
 * given through setReviewListener, and a tap does nothing when none is set.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lannedor.mbank.databaseModel.RegularEvent;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.fragment.payment.AccountViewWidget;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomTextView;

/**
 * Last wizard step: shows the event held in EventWizardState.regularEvent and lets the user pick
 * its source account before confirming.
 */
public class EventWizardReviewFragment extends BaseFragment {

    public CustomTextView startDateText;
    public CustomTextView timeText;
    public CustomTextView amountText;
    public CustomTextView entireAmountText;
    public CustomTextView targetNameText;
    public CustomTextView targetText;
    public CustomTextView nameText;
    public CustomButton commitButton;
    public TextView autoExecuteText;
    public TextView notificationText;
    public ReasonSelectionListener reviewListener;
    public AccountViewWidget accountView;
    public AccountType accountType;
    public RelativeLayout autoPaymentContainer;

    @Override
    public int getFragmentId() {
        return 1051;
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.event_wizard_review_title);
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public void initData() {
        super.initData();
        try {
            // The target type is used as an ordinal into AccountType.values(), so a type of 2
            // selects the third constant; an out-of-range value and a null regularEvent both throw
            // and are caught here.
            accountType = AccountType.values()[EventWizardState.regularEvent.getTargetType()];
        } catch (Exception e) {
            // an unknown target type leaves the account type unset
        }
    }

    @Override
    public void initViews() {
        nameText = (CustomTextView) findView(R.id.event_preview_name_text_view);
        startDateText = (CustomTextView) findView(R.id.event_preview_start_date_text_view);
        timeText = (CustomTextView) findView(R.id.event_preview_time_text_view);
        amountText = (CustomTextView) findView(R.id.event_preview_amount_text_view);
        entireAmountText = (CustomTextView) findView(R.id.event_preview_entier_amount_text_view);
        targetNameText = (CustomTextView) findView(R.id.event_preview_target_name_text_view);
        targetText = (CustomTextView) findView(R.id.event_preview_target_text_view);
        autoExecuteText = (TextView) findView(R.id.event_preview_auto_execute);
        notificationText = (TextView) findView(R.id.event_preview_notification);
        commitButton = (CustomButton) findView(R.id.event_preview_commit_event_button);
        accountView = (AccountViewWidget) findView(R.id.review_accountViewWidget);
        autoPaymentContainer = (RelativeLayout) findView(R.id.rl_autoPayment_continer);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        commitButton.setOnClickListener(this::onCommitClicked);
    }

    private void onCommitClicked(View view) {
        // Without a listener the tap is ignored, so the fragment itself never confirms the event.
        if (reviewListener == null)
            return;

        reviewListener.onConfirmed();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_wizard_review, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindEvent();
    }

    public final void bindEvent() {
        RegularEvent event = EventWizardState.regularEvent;
        // With no event in the wizard state, the views keep their inflated contents and no account
        // filter is applied.
        if (event == null)
            return;
        // Builds the recurrence line by joining the execute time, the period count and the period
        // title with spaces, with localized words between them.
        String recurrentText = event.getExecuteTime() + " " + getString(R.string.time) + " " + getString(R.string.each)
                + " " + event.getPeriodCount() + " " + MoneyFormatter.getPeriodTitle(event.getPeriod()) + " " + getString(R.string.once);

        nameText.setText(event.getTitle());
        startDateText.setText(DateUtils.formatTime(event.getExecuteStartDate(), TimeShowType.SHORT_DATE));
        timeText.setText(recurrentText);
        amountText.setText(MoneyFormatter.formatAmount(event.getAmount()));
        entireAmountText.setText(MoneyFormatter.formatAmount(event.getEntireAmount()));
        targetNameText.setText(event.getTargetName());

        String targetResource = event.getTarget();
        targetText.setText(targetResource);
        // Both lines pass string resource ids, which setText resolves to the localized yes or no.
        autoExecuteText.setText(event.isAutoExecute() ? R.string.yes : R.string.no);
        notificationText.setText(!event.isNotificationEnable() ? R.string.no : R.string.yes);

        // Deposit and IBAN targets restrict the picker to deposits. Card targets list cards from
        // the configured source banks when the config has any, and otherwise take the shetab flag
        // from a boolean resource. Any other or unset account type applies no filter here.
        if (accountType == AccountType.DEPOSIT || accountType == AccountType.IBAN) {
            AccountManager.getInstance().setAccountFilter(true, false, false);
        } else if (accountType == AccountType.CARD || accountType == AccountType.CARD_SHETAB) {
            MBankConfig currentConfig = PreferenceStore.getCurrentConfig();
            if (currentConfig != null && currentConfig.getSourceBanks().size() > 0) {
                AccountManager.getInstance().setAccountFilterWithCards(false, true, true, currentConfig.getSourceBanks());
            } else {
                AccountManager.getInstance().setAccountFilter(false, true, getResources().getBoolean(R.bool.shetab_card_available_for_calendar_payment));
            }
        }
        // Called after the filter step above and given the event's source id.
        accountView.showAccounts(baseActivity, true, false, false, R.layout.fragment_debit_deposit_card_rv,
                false, false, null, event.getSourceId());

        // A boolean resource can hide the auto-payment row for this build.
        if (getResources().getBoolean(R.bool.is_asr24_services))
            autoPaymentContainer.setVisibility(View.GONE);
    }

    public void setReviewListener(ReasonSelectionListener listener) {
        this.reviewListener = listener;
    }
}
