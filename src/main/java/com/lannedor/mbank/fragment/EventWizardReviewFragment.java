/*
 * Shows a read-only summary of the regular event being built by the wizard, read from the static
 * RegularEventWizardFragment.regularEvent rather than from this fragment's arguments.
 * readArguments works out the target account type from the event's target type. populateViews, run
 * from onViewCreated, fills the text fields, initialises AccountManager for that type and shows
 * the source accounts. The submit button calls onConfirm on the listener passed to
 * setStepListener.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannedor.checkversion.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.RegularEvent;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.fragment.payment.AccountViewWidget;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomTextView;

import unnamed.MBankConfig;
import unnamed.PreferenceStore;
import unnamed.AmountFormatter;
import unnamed.DateUtil;
import unnamed.AccountManager;
import unnamed.OnCardSelectedListener;

public class EventWizardReviewFragment extends AppPageFragment {

    private CustomTextView eventTitleText;
    private CustomTextView startDateText;
    private CustomTextView executeInfoText;
    private CustomTextView amountText;
    private CustomTextView entireAmountText;
    private CustomTextView targetNameText;
    private CustomTextView targetText;
    private AccountType accountType;
    private TextView autoExecuteText;
    private TextView notificationText;
    private CustomButton submitButton;
    private OnCardSelectedListener reviewListener;

    private AccountViewWidget accountWidget;
    RelativeLayout accountLayout;

    @Override
    protected void readArguments() {
        super.readArguments();
        try {
            // The target type is used as an index into AccountType.values(). An out-of-range value
            // or a missing event throws, the catch leaves accountType null, and populateViews then
            // initialises no account provider.
            accountType = AccountType.values()[RegularEventWizardFragment.regularEvent.getTargetType()];
        } catch (Exception ex) {
            //ignored
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fr_event_wizard_review, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateViews();
    }

    @Override
    protected void bindViews() {
        eventTitleText = (CustomTextView) findViewById(R.id.reviewEventTitleText);
        startDateText = (CustomTextView) findViewById(R.id.reviewStartDateText);
        executeInfoText = (CustomTextView) findViewById(R.id.reviewExecuteInfoText);
        amountText = (CustomTextView) findViewById(R.id.reviewAmountText);
        entireAmountText = (CustomTextView) findViewById(R.id.reviewEntireAmountText);
        targetNameText = (CustomTextView) findViewById(R.id.reviewTargetNameText);
        targetText = (CustomTextView) findViewById(R.id.reviewTargetText);
        autoExecuteText = (TextView) findViewById(R.id.reviewEventAutoExecuteText);
        notificationText = (TextView) findViewById(R.id.reviewEventNotificationText);
        submitButton = (CustomButton) findViewById(R.id.reviewEventSubmitButton);

        accountWidget = (AccountViewWidget) findViewById(R.id.wizard_reviewCardList);
        accountLayout = (RelativeLayout) findViewById(R.id.reviewSourceAccountLayout);
    }

    private void populateViews() {
        // The summary shows whichever event the wizard holds when the view is created; if there is
        // none, the fields keep their layout defaults.
        RegularEvent regularEvent = RegularEventWizardFragment.regularEvent;
        if (regularEvent == null)
            return;
        StringBuilder sb = new StringBuilder();
        // With execute time 5 and period count 12, this reads "5 <inDate> <to> 12 <period text>
        // <times>", each part separated by a single space.
        sb.append(regularEvent.getExecuteTime())
                .append(" ")
                .append(getString(R.string.inDate))
                .append(" ")
                .append(getString(R.string.to))
                .append(" ")
                .append(regularEvent.getPeriodCount())
                .append(" ")
                .append(AmountFormatter.getPeriodText(regularEvent.getPeriod()))
                .append(" ")
                .append(getString(R.string.times));

        eventTitleText.setText(regularEvent.getTitle());
        startDateText.setText(DateUtil.format(regularEvent.getExecuteStartDate(), TimeShowType.SHORT_DATE));
        executeInfoText.setText(sb);
        amountText.setText(AmountFormatter.formatAmount(regularEvent.getAmount()));
        entireAmountText.setText(AmountFormatter.formatAmount(regularEvent.getEntireAmount()));
        targetNameText.setText(regularEvent.getTargetName());
        targetText.setText(regularEvent.getTarget());
        // Passing a string resource id makes the TextView look up the yes or no text.
        autoExecuteText.setText(regularEvent.isAutoExecute() ? R.string.yes : R.string.no);
        notificationText.setText(regularEvent.isNotificationEnable() ? R.string.yes : R.string.no);

        // Deposit and IBAN targets initialise the provider for accounts. Card targets prefer the
        // config's source banks and fall back to init with the kardin flag. Any other type
        // leaves the provider untouched.
        if(accountType == AccountType.DEPOSIT || accountType == AccountType.IBAN)
            AccountManager.getInstance().init(true, false,false);
        else if(accountType == AccountType.CARD || accountType == AccountType.CARD_SHETAB){
            MBankConfig list = PreferenceStore.getCurrentConfig();
            // A non-empty source bank list from the current config limits the cards; a null config
            // or an empty list uses init with the kardinSupportEnable resource instead.
            if (list != null && list.getSourceBanks().size() > 0) {
                AccountManager.getInstance().initWithCards(false, true, true, list.getSourceBanks());
            } else {
                AccountManager.getInstance().init(false, true, getResources().getBoolean(R.bool.kardinSupportEnable));
            }
        }

        // Accounts are shown for every account type, with the event's source id as the last
        // argument; when enable_bankette is set, the whole source account layout is then hidden.
        accountWidget.showAccounts(activity,true,false,false, R.layout.ly_card_horizontal_selectable,false,false, null,regularEvent.getSourceId());
        if (getResources().getBoolean(R.bool.enable_bankette)) {
            accountLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        submitButton.setOnClickListener(view -> onSubmitClick(view));
    }

    private void onSubmitClick(View view) {
        // Without a listener set through setStepListener, the tap does nothing.
        if(reviewListener == null)
            return;

        reviewListener.onConfirm();
    }

    public void setStepListener(OnCardSelectedListener reviewListener) {
        this.reviewListener = reviewListener;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.create_event);
    }

    @Override
    public int getTitleResId() {
        return 1051;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }
}
