/*
 * Shows a post-registration page whose texts, account summaries and visible buttons depend on the
 * account status, customer name and gender passed in the fragment arguments. readArguments stores
 * those values, and onViewCreated then calls bindData, which fills the views and, for DEPOSIT_CARD
 * only, adds one summary view for each of up to two card PANs read from AccountManager. Each
 * button click logs an event and then either opens another page, or saves a waiting register
 * status and shows a dialog, or restarts to the main screen. A back press finishes the host
 * activity.
 */
package com.lannedor.mbank.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.enums.AccountStatus;
import com.lannedor.mbank.enums.Gender;
import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.view.AccountSummaryView;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.dialogs.RegisterDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.SettingManager;
import unnamed.DialogListener;

public class RegisterFragment extends AppPageFragment {
    /**
     * Receives the generated account summary views, which are inserted before its last existing
     * child, so that child stays at the end.
     */
    private LinearLayout accountSummaryContainer;
    private CustomTextView titleText;
    private CustomTextView customerNameText;
    private CustomTextView subtitleText;
    private CustomTextView descriptionText;
    private CustomButton openLoginButton;
    private CustomButton laterLoginButton;
    private CustomButton accountManagementButton;

    /**
     * These three fields are filled by readArguments and read by bindData.
     */
    private String customerName;
    private Gender gender;
    private AccountStatus accountStatus;

    /**
     * Created in setupListeners and handed to RegisterDialog; when it fires, the app restarts to
     * the main screen.
     */
    private DialogListener dialogListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131493111, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindData();
    }

    @Override
    protected void readArguments() {
        super.readArguments();

        customerName = getArguments().getString("customer_name", "");
        // Gender travels as an enum name and defaults to MALE when the key is missing; a name that
        // matches no constant makes valueOf throw IllegalArgumentException.
        gender = Gender.valueOf(getArguments().getString("customer_gender", Gender.MALE.name()));
        // Status travels as an ordinal and is used as an index into values(), defaulting to
        // EMPTY's ordinal; an index outside that array throws ArrayIndexOutOfBoundsException.
        accountStatus = AccountStatus.values()[getArguments().getInt("account_status", AccountStatus.EMPTY.ordinal())];
    }

    /**
     * Needs the fields from readArguments and bindViews to be set already. Texts start empty, so
     * any status arm that skips one leaves it blank; for example, EMPTY leaves the title and
     * customer name empty.
     */
    private void bindData() {
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("set_data", "register", accountStatus.name()));

        String title = "";
        String customerName = "";
        String subtitle = "";
        SpannableString description = new SpannableString("");

        AccountSummaryView depositCardSummary = null;
        AccountSummaryView depositOnlySummary = null;

        List<String> accountPans;

        switch (accountStatus) {
            case DEPOSIT_CARD:
                title = getString(gender.equals(Gender.MALE) ? 2131690315 : 2131690316);
                customerName = this.customerName;
                subtitle = getString(2131690966);
                // PANs are collected only for DEPOSIT_CARD: with two, the first goes to
                // depositCardSummary and the second to depositOnlySummary; with one, only
                // depositCardSummary is made; with none, no summary is added.
                accountPans = collectAccountPans(2);
                if (accountPans.size() == 2) {
                    depositCardSummary = new AccountSummaryView(getActivity());
                    depositOnlySummary = new AccountSummaryView(getActivity());
                    depositCardSummary.showAccountNumber(accountPans.get(0));
                    depositOnlySummary.showAccountNumber(accountPans.get(1));
                } else if (accountPans.size() == 1) {
                    depositCardSummary = new AccountSummaryView(getActivity());
                    depositCardSummary.showAccountNumber(accountPans.get(0));
                }
                description = new SpannableString(getString(2131690544));
                // Bolds from character 33 to the end of the text, while DEPOSIT_ONLY bolds the
                // same string in full.
                description.setSpan(new StyleSpan(Typeface.BOLD), 33, description.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case DEPOSIT_ONLY:
                title = getString(gender.equals(Gender.MALE) ? 2131690315 : 2131690316);
                customerName = this.customerName;
                subtitle = getString(2131690966);
                description = new SpannableString(getString(2131690544));
                description.setSpan(new StyleSpan(Typeface.BOLD), 0, description.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case EMPTY:
                subtitle = getString(2131690966);
                description = new SpannableString(getString(2131689987));
                // Only EMPTY changes button visibility; the other statuses keep whatever the
                // layout sets.
                openLoginButton.setVisibility(View.GONE);
                laterLoginButton.setVisibility(View.GONE);
                accountManagementButton.setVisibility(View.VISIBLE);
                break;
        }

        titleText.setText(title);
        customerNameText.setText(customerName);
        subtitleText.setText(subtitle);
        descriptionText.setText(description);

        if (depositCardSummary != null) {
            // Inserting at getChildCount() - 1 puts the view just before the last child. With one
            // child, the card summary goes in at index 0; the count is then 2, so the second
            // summary goes in at index 1, after the first and still before the original last
            // child.
            accountSummaryContainer.addView(depositCardSummary, accountSummaryContainer.getChildCount() - 1);
        }

        if (depositOnlySummary != null) {
            accountSummaryContainer.addView(depositOnlySummary, accountSummaryContainer.getChildCount() - 1);
        }
    }

    @Override
    protected void bindViews() {
        accountSummaryContainer = (LinearLayout) findViewById(R.id.layout_account_summary_container);
        titleText = (CustomTextView) findViewById(R.id.text_title);
        customerNameText = (CustomTextView) findViewById(R.id.text_customer_name);
        subtitleText = (CustomTextView) findViewById(R.id.text_subtitle);
        descriptionText = (CustomTextView) findViewById(R.id.text_description);
        openLoginButton = (CustomButton) findViewById(R.id.btn_open_login);
        laterLoginButton = (CustomButton) findViewById(R.id.btn_later_login);
        accountManagementButton = (CustomButton) findViewById(R.id.btn_account_management);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        openLoginButton.setOnClickListener(view -> onOpenLoginClick(view));
        laterLoginButton.setOnClickListener(view -> onLaterLoginClick(view));
        accountManagementButton.setOnClickListener(view -> onAccountManagementClick(view));

        dialogListener = this::restartToMainScreen;
    }

    private void onOpenLoginClick(View view) {
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("open_login", "register", null));

        presenterHolder.openPage(1000);
    }

    private void onLaterLoginClick(View view) {
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("later_login_button", "register", null));

        // The status is saved in SettingManager before the dialog appears.
        SettingManager.getInstance().setRegisterStatus(RegisterStatus.WAIT_FOR_USERNAME);
        showRegisterDialog();
    }

    private void onAccountManagementClick(View view) {
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("open_account_management", "register", null));

        restartToMainScreen();
    }

    private void showRegisterDialog() {
        // Passes dialogListener, so setupListeners must already have run; otherwise the dialog
        // gets null.
        new RegisterDialog(getActivity(), 2131492944, false, dialogListener).show();
    }

    /**
     * Walks the cards from index 0, skips null or empty PANs, and stops at maxModels or at the
     * last card. For example, PANs [null, "A", "", "B", "C"] with maxModels 2 give ["A", "B"] and
     * stop after index 3.
     */
    private List<String> collectAccountPans(int maxModels) {
        List<String> pans = new ArrayList<>();

        int index = 0;
        while (pans.size() < maxModels && AccountManager.getInstance().getCardCount() > index) {
            String pan = AccountManager.getInstance().getCardAt(index).getPan();
            if (pan != null && !pan.isEmpty()) {
                pans.add(pan);
            }
            index++;
        }

        return pans;
    }

    @Override
    public boolean handleBackPress() {
        // Finishing the activity and returning true means the press is consumed here and closes
        // the whole screen.
        getActivity().finish();
        return true;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(2131689627);
    }

    @Override
    public CharSequence getFooterText() {
        return "";
    }

    @Override
    public int getTitleResId() {
        return 0;
    }
}
