/*
 * Confirms a prepared BaseTransaction: it shows its amount and header, lets the user pick a source
 * card or deposit, collects password, CVV2 and an optional ticket, then either saves and pays
 * online or goes through SMS confirmation. Online, the fragment registers as the transaction's
 * listener, and onAuthenticationComplete maps a numeric request type id to the matching Retrofit
 * call for the transaction's request handler. The account widget's callbacks set depositMode and
 * selectedCard, which the pay flow, the OTP request and the pay-button state all read. Static
 * fields carry a card-completion result from card management into onResume. setTransaction must
 * run before the view is created.
 */
package com.lannedor.mbank.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.map.R;
import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.CardManageMode;
import com.lannedor.mbank.enums.ConnectionStatus;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.fragment.payment.AccountViewWidget;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.ServiceType;
import com.lannedor.mbank.network.request.AchTransferRequest;
import com.lannedor.mbank.network.request.BillCardPaymentRequest;
import com.lannedor.mbank.network.request.BillDepositPaymentRequest;
import com.lannedor.mbank.network.request.CardPayLoanRequest;
import com.lannedor.mbank.network.request.CardTransferRequest;
import com.lannedor.mbank.network.request.CartableAchNormalTransferRequest;
import com.lannedor.mbank.network.request.CartableNormalTransferRequest;
import com.lannedor.mbank.network.request.CartableRTGSNormalTransferRequest;
import com.lannedor.mbank.network.request.ChargePinRequest;
import com.lannedor.mbank.network.request.CharityPaymentRequest;
import com.lannedor.mbank.network.request.InstitutionalTransferRequest;
import com.lannedor.mbank.network.request.NormalTransferRequest;
import com.lannedor.mbank.network.request.OTPRequest;
import com.lannedor.mbank.network.request.PayLoanRequest;
import com.lannedor.mbank.network.request.RtgsNormalTransferRequest;
import com.lannedor.mbank.network.request.TopUpRequest;
import com.lannedor.mbank.network.response.CharityPaymentResponse;
import com.lannedor.mbank.network.response.OTPResponse;
import com.lannedor.mbank.view.CircularImageView;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomCheckBox;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.PasswordValidationView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.CancelCallback;
import unnamed.ProfileFragment;
import unnamed.ClickListenerWrapper;
import unnamed.DelayedClickListener;
import unnamed.SmsCallback;
import unnamed.MBankConfig;
import unnamed.ApiServiceFactory;
import unnamed.AsrSabzpardazApiProvider;
import unnamed.ApiClient;
import unnamed.ApiClientLegacy;
import unnamed.BambooRetrofitProvider;
import unnamed.CardTransferService;
import unnamed.BambooTransferRequest;
import unnamed.BambooBaseResponse;
import unnamed.BambooCardTransferResponse;
import unnamed.AccountTransferData;
import unnamed.CardTransferData;
import com.lannedor.mbank.network.service.LoanService;
import com.lannedor.mbank.network.service.PaymentService;
import com.lannedor.mbank.network.service.TransferService;
import unnamed.ApiService;
import unnamed.BaseTransaction;
import unnamed.BillPayment;
import unnamed.TopupTransaction;
import unnamed.PinChargePayment;
import unnamed.CharityPayment;
import unnamed.LoanPayment;
import unnamed.ExtraShopPayment;
import unnamed.ShopPayment;
import unnamed.CardTransaction;
import unnamed.PreferenceStore;
import unnamed.ServerAddresses;
import unnamed.KeyboardUtil2;
import unnamed.NetworkUtils;
import unnamed.OtpButtonHelper;
import unnamed.SnackUtil;
import unnamed.AmountFormatter;
import unnamed.AppUtils;
import unnamed.EventManager;
import io.reactivex.Single;
import unnamed.AccountManager;
import unnamed.Logger;
import unnamed.AuthenticationManager;
import unnamed.ConfirmationHeader;
import unnamed.AppLockManager;
import unnamed.SettingManager;
import unnamed.SmsManager;
import unnamed.ListFragmentListener;
import unnamed.CardCompleteListener;
import unnamed.ApiCallback3;
import com.lannedor.mbank.interfaces.AuthenticationListener;

public class PaymentFragment extends AppPageFragment implements ListFragmentListener, AuthenticationListener {

    /**
     * Log tag used by the pay-button click and account-change traces.
     */
    String TAG = "PaymentFragment";

    private CustomButton payButton;
    private TextView otpButton;
    private TextView helpView;
    private BaseTransaction transaction;
    private AccountViewWidget accountView;
    private View accountInfoLayout;
    private CircularImageView logoView;
    private CustomTextView amountView;
    private CustomTextView titleView;
    private CustomTextView subtitleView;
    /**
     * Starts as MBANK and is read through getServiceType() to gate the SMS paths in onPayClicked
     * and in the offline branch of the pay button; the 102/104 branch of onAuthenticationComplete
     * sets it back to MBANK before a card transfer.
     */
    private ServiceType serviceType = ServiceType.MBANK;
    /**
     * True when the selected source is a deposit rather than a card. Set by applyCardState and
     * onCardStateChanged, it decides where the password may come from (app lock versus per-card
     * storage), whether a CVV2 is needed, and which AccountType is written into the transaction.
     */
    boolean depositMode = false;
    /**
     * Static, so shared by every instance: cardCompleteListener sets it with completedCardPan when
     * card management finishes, and the next onResume uses both to force an account-list refresh,
     * then clears the flag.
     */
    public static boolean cardCompleted;
    public static String completedCardPan;
    /**
     * Null until the account widget reports a selection. Some paths check for null, but
     * refreshPayButtonState in card mode, requestOtp and openCardManagement dereference it, so
     * they need a selection first.
     */
    AccountCard selectedCard = null;
    private PasswordValidationView passwordView;
    private CustomCheckBox termsCheckBox;
    /**
     * Read from the transaction's "ticket" extra in onViewCreated; when true, paying needs a
     * ticket of exactly four characters, and the deposit account filter is narrowed in
     * setupTransactionOptions.
     */
    private boolean ticketEnabled = false;
    /**
     * From the has_cvv2 resource. When true, the CVV2 is copied from the stored card and the card
     * must have a CVV2 and expiry to be payable; when false, the user types the CVV2 in card mode.
     */
    private boolean cardHasCvv2 = false;
    /**
     * Row id of the saved transaction, from transaction.save(-1L) on an online payment or from a
     * notification's history row; openReceipt builds the receipt from it.
     */
    private long transactionId;
    /**
     * Both services are created anew on each onAuthenticationComplete call before dispatch, and
     * sendBambooCardTransfer and sendCharityPayment use them, so they are only valid after that
     * callback has run.
     */
    private CardTransferService bambooService;
    private ApiService charityService;
    /**
     * False when refreshPayButtonState finds the selected card incomplete; the pay button then
     * opens card management instead of paying. Reset to true at the start of each
     * refreshPayButtonState call.
     */
    private boolean payEnabled = true;
    /**
     * Set per transaction kind in setupTransactionOptions and passed to the account widget, but
     * only when use_sms is off.
     */
    boolean showSmsOption = false;
    private CardCompleteListener cardCompleteListener;
    /**
     * Runs onPayClicked; its only use is as the action of the offline SMS confirmation dialog.
     */
    private ClickListenerWrapper payClickHandler;

    public PaymentFragment() {

    }

    public BaseTransaction getTransaction() {
        return transaction;
    }

    /**
     * Must be called before the view is created: onViewCreated, setupTransactionOptions and
     * bindHeader dereference transaction without a null check.
     */
    public void setTransaction(BaseTransaction transaction) {
        this.transaction = transaction;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSoftInputAdjust(true);

        // An empty or null title becomes "". Any exception while binding the header, for example a
        // null image header reaching params.hasUrl(), is printed and the remaining setup still
        // runs.
        try {
            String title = TextUtils.isEmpty(transaction.getTitle()) ? "" : transaction.getTitle();
            bindHeader(title, transaction.getSubtitle(), transaction.getImage());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read here, before the pay flow and refreshPayButtonState run, because both branch on it.
        cardHasCvv2 = getActivityResources().getBoolean(R.bool.has_cvv2);
        // Only a value equal to "true" ignoring case enables the ticket: "TRUE" enables it, "yes"
        // or a missing extra leaves it false. When it is disabled, showTicket receives null.
        String ticketStr = transaction.getExtras().get("ticket");
        if (!TextUtils.isEmpty(ticketStr)) {
            ticketEnabled = ticketStr.equalsIgnoreCase("true");
        }
        passwordView.showTicket(ticketEnabled ? getString(R.string.ticket) : null);


        // Runs after ticketEnabled is known, because the DEPOSIT branch narrows the account filter
        // when a ticket is required.
        setupTransactionOptions();

        // The terms checkbox appears only for an IBAN card transfer whose amount lies within the
        // ACH limits and when the showTermCheckBox resource is on; the 100 branch of
        // onAuthenticationComplete then refuses to send unless it is checked.
        if (isWithinTransferLimit(transaction) && getActivityResources().getBoolean(R.bool.showTermCheckBox)) {
            termsCheckBox.setVisibility(View.VISIBLE);
            SpannableString word = new SpannableString(getString(R.string.terms_checkbox_text));

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_check_url)));
                    startActivity(browserIntent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Keeps the link text free of an underline while the span's other styling
                    // stays.
                    ds.setUnderlineText(false);
                }
            };

            // Only characters 3 to 15 of the terms text are clickable (the end index 16 is
            // exclusive), so that string must be at least 16 characters long or setSpan throws.
            word.setSpan(clickableSpan, 3, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            termsCheckBox.setText(word);
            // LinkMovementMethod lets the ClickableSpan receive taps; the transparent highlight
            // removes the coloured flash on press.
            termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
            termsCheckBox.setHighlightColor(Color.TRANSPARENT);

        } else {
            termsCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh is forced only when a card was completed since the last resume; otherwise
        // refreshAccountList returns early once the widget has an adapter. The flag is cleared
        // afterwards so later resumes do not force again.
        refreshAccountList(cardCompleted, completedCardPan);
        cardCompleted = false;
        // In deposit mode with a ticket, the password section is shown again unless both the
        // settings flag and the app lock report a saved password.
        if (ticketEnabled && depositMode) {
            if (!SettingManager.getInstance().isPasswordSaved() || !AppLockManager.getInstance().hasSavedPassword()) {
                passwordView.setVisibility(View.VISIBLE);
                passwordView.showPasswordSection(true, getActivityResources().getString(R.string.password));
            }
        }
        activity.onPageResumed();
    }


    /**
     * Returns true only for a CardTransaction whose target_type is IBAN and whose amount lies
     * in the inclusive range [min, max]. Min defaults to 0 and max to 150000000 when no stored
     * limits exist or a bound is null. With the defaults, 150000000 passes and 150000001 does not.
     * The counter starts at 1000 and is raised once on a match, so 1001 means in range.
     */
    private boolean isWithinTransferLimit(BaseTransaction transaction) {
        int willWithinLimit = 1000;
        Long refinedMin = 0L;
        Long refinedMax = 150000000L;
        if (transaction instanceof CardTransaction) {

            // AccountType.valueOf needs target_type to name an enum constant; a null or unknown
            // value throws. Every type except IBAN leaves the switch and returns false.
            AccountType accountType = AccountType.valueOf(transaction.getExtras().get("target_type"));
            switch (accountType) {
                case IBAN:

                    // Each stored bound replaces its default on its own. With a stored minimum of
                    // 1000 and no stored maximum, 500 gives false, 1000 gives true, and 150000001
                    // gives false against the default maximum.
                    MBankConfig info = PreferenceStore.getMbankConfig();

                    if (info != null) {
                        if (info.getAchMinAmount() != null)
                            refinedMin = info.getAchMinAmount();
                        if (info.getAchMaxAmount() != null)
                            refinedMax = info.getAchMaxAmount();
                    }
                    if (transaction.getAmount() <= refinedMax
                            && transaction.getAmount() >= refinedMin) {
                        willWithinLimit++;
                    }

                    return willWithinLimit == 1001;

            }
        }
        return false;
    }


    private void bindHeader(String title, String subtitle, ConfirmationHeader params) {
        LinearLayout.LayoutParams headerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = (int) getActivityResources().getDimension(R.dimen.header_margin_vertical);
        headerParam.setMargins(0, margin, 0, margin);

        // The amount comes from getTransaction(), the same object onViewCreated passed its title,
        // subtitle and image from.
        SpannableString amountText = AmountFormatter.formatAmount(getTransaction().getAmount());

        amountView.setText(amountText);

        // Title and subtitle rows are hidden when empty so no blank line takes space in the
        // header.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }


        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        // A URL wins: it is loaded with the resource id as placeholder when one exists. A resource
        // id alone is loaded directly. With neither, logoView keeps whatever it already shows.
        if (params.hasUrl()) {
            RequestCreator creator = Picasso.with(getContext()).load(params.getUrl());
            if (params.hasResourceId()) {
                creator.placeholder(params.getResourceId());
            }
            creator.into(logoView);

        } else if (params.hasResourceId()) {
            Picasso.with(getContext()).load(params.getResourceId()).into(logoView);
        }
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.payment);
    }

    /**
     * Looks up every view that the other methods use; they assume these fields are set and do not
     * check them for null.
     */
    @Override
    protected void bindViews() {
        payButton = (CustomButton) findViewById(R.id.wizard_next_btn);
        otpButton = (TextView) findViewById(R.id.tv_request_otp);
        helpView = (TextView) findViewById(R.id.tv_help_me);
        passwordView = (PasswordValidationView) findViewById(R.id.password_validation_view);
        termsCheckBox = (CustomCheckBox) findViewById(R.id.terms_checkbox);


        logoView = (CircularImageView) findViewById(R.id.img_logo);
        amountView = (CustomTextView) findViewById(R.id.header_amount);
        titleView = (CustomTextView) findViewById(R.id.header_desc);
        subtitleView = (CustomTextView) findViewById(R.id.header_sub_desc);

        accountInfoLayout = findViewById(R.id.account_info_layout);
        accountView = (AccountViewWidget) findViewById(R.id.account_view);
    }


    /**
     * Shows the password section, then hides it, along with the keyboard, only when a card is
     * selected, saved passwords are enabled, a password is stored for its pan, it is not a Shetab
     * card and the network is up. The pay flow then fills the password from storage.
     */
    public void updatePasswordVisibility() {
        passwordView.setVisibility(View.VISIBLE);
        if (selectedCard != null && SettingManager.getInstance().isPasswordSaved() && AuthenticationManager.getInstance().hasCardPassword(selectedCard.getPan())
                && !selectedCard.isShetabCard()
                && NetworkUtils.isConnected()) {
            AppUtils.hideKeyboard(getActivity());
            passwordView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Records the completed card's pan in the static fields; it is applied on the next
        // onResume, not at once.
        cardCompleteListener = new CardCompleteListener() {
            @Override
            public void onCardBeenComplted(String pan) {
                cardCompleted = true;
                completedCardPan = pan;
            }
        };

        // The pay button is wired through DelayedClickListener with a 2000 argument and the others
        // through ClickListenerWrapper; payClickHandler is kept for the offline dialog.
        payClickHandler = new ClickListenerWrapper(this::onPayClicked);

        otpButton.setOnClickListener(new ClickListenerWrapper(this::onRequestOtpClicked));
        helpView.setOnClickListener(new ClickListenerWrapper(this::onHelpClicked));
        payButton.setOnClickListener(new DelayedClickListener(this::onPayButtonClicked, 2000));
        accountInfoLayout.setOnClickListener(this::onAccountInfoClicked);
        passwordView.setListenerQa(this::openChangePassword);
    }

    /**
     * Does nothing when use_sms is on but the service type does not support SMS transactions;
     * otherwise it starts the SMS verification flow.
     */
    private void onPayClicked(View view) {
        if (isSmsTransactionSupported() && !getServiceType().supportSMS_Transaction()) {
            return;
        }
        startPaymentVerification();
    }


    private void onRequestOtpClicked(View view) {
        requestOtp();
    }

    private void onHelpClicked(View view) {
        OtpButtonHelper.showCardOtpView(activity, view);
    }

    private void onPayButtonClicked(View view) {
        // Clicks that arrive after the fragment is detached are ignored.
        if (!isAdded()) return;
        Log.d(TAG, "payButton :> clicked");
        // An incomplete card (payEnabled false) opens card management for selectedCard instead of
        // paying.
        if (!payEnabled) {

            openCardManagement();

        } else {
            // With an empty field, deposit mode needs a typed password unless both the settings
            // flag and the app lock hold one. Card mode fills the field from the card's stored
            // password when saving is on, one exists and it is not a Shetab card; otherwise it
            // shows an error. Card mode with no selected card falls through.
            if (!passwordView.isPasswordFilled()) {
                if (depositMode) {
                    if (!SettingManager.getInstance().isPasswordSaved() || !AppLockManager.getInstance().hasSavedPassword()) {
                        passwordView.setVisibility(View.VISIBLE);
                        passwordView.showPasswordSection(true, getActivityResources().getString(R.string.password));
                        SnackUtil.show(getContext(), getView(), Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.error_empty_password));
                        return;
                    }
                } else if (selectedCard != null) {
                    if (!SettingManager.getInstance().isPasswordSaved() || !AuthenticationManager.getInstance().hasCardPassword(selectedCard.getPan())
                            || selectedCard.isShetabCard()) {
                        passwordView.setVisibility(View.VISIBLE);
                        SnackUtil.show(getContext(), getView(), Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.error_empty_password));
                        return;
                    } else {
                        passwordView.setText(AuthenticationManager.getInstance().getCardPassword(selectedCard.getPan()));
                    }
                }
            }

            // Same idea for the CVV2 when the card does not carry one: an invalid field is filled
            // from the per-pan stored CVV2 if allowed, else an error is shown.
            if (!cardHasCvv2 && !depositMode && passwordView.isCvv2Invalid()) {
                if (selectedCard == null || !SettingManager.getInstance().isPasswordSaved() || !AuthenticationManager.getInstance().hasCardCvv2(selectedCard.getPan())
                        || selectedCard.isShetabCard()) {
                    passwordView.setVisibility(View.VISIBLE);
                    SnackUtil.show(getContext(), getView(), Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.error_empty_cvv2));
                    return;
                } else {
                    passwordView.setText_Cvv2(AuthenticationManager.getInstance().getCardCvv2(selectedCard.getPan()));
                }
            }


            AccountCard selectedCard = this.selectedCard;
            // The fragment becomes the transaction's listener, so onAuthenticationComplete and the
            // other AuthenticationListener callbacks here receive its results. The account type is
            // only DEPOSIT or CARD from this path.
            transaction.setSourceCard(selectedCard);
            transaction.setListener(this);
            transaction.setAccountType(depositMode ? AccountType.DEPOSIT : AccountType.CARD);


            // When has_egliz is on, the password is passed through AmountFormatter.encode before
            // storing. With an empty field, deposit mode stops only if no saved password exists
            // anywhere. Card mode stops on any of: saving off, no stored password, a Shetab card,
            // or the network being up; so an online card payment with an empty field always stops
            // here.
            if (passwordView.isPasswordFilled()) {
                transaction.setPassword(getActivityResources().getBoolean(R.bool.has_egliz)
                        ? AmountFormatter.encode(passwordView.getPasswordStr())
                        : passwordView.getPasswordStr());
            } else {
                if (depositMode) {
                    if (!SettingManager.getInstance().isPasswordSaved() || !AppLockManager.getInstance().hasSavedPassword()) {
                        passwordView.setVisibility(View.VISIBLE);
                        passwordView.setError(getString(R.string.password_service));
                        return;
                    }
                } else if (this.selectedCard != null && (!SettingManager.getInstance().isPasswordSaved() || !AuthenticationManager.getInstance().hasCardPassword(this.selectedCard.getPan()) || this.selectedCard.isShetabCard() || NetworkUtils.isConnected())) {
                    passwordView.setVisibility(View.VISIBLE);
                    passwordView.setError(getString(R.string.card_password));
                    return;
                }
            }

            // Card mode without card-stored CVV2 requires a valid typed CVV2, encoded like the
            // password; deposit mode sets no CVV2; with has_cvv2 on, the stored card's CVV2 is
            // copied when a card is selected.
            if (!cardHasCvv2) {
                if (!depositMode) {
                    if (passwordView.isCvv2Invalid()) {
                        passwordView.setError(getString(R.string.cvv2_hint));
                        return;
                    } else {
                        transaction.setCvv2(getResources().getBoolean(R.bool.has_egliz) ? AmountFormatter.encode(passwordView.getCvv2Str()) : passwordView.getCvv2Str());
                    }
                }
            } else {
                if (this.selectedCard != null) {
                    transaction.setCvv2(this.selectedCard.getCvv2());
                }
            }


            // A ticket must be exactly four characters; "12345" or an empty field shows the ticket
            // error and stops.
            if (ticketEnabled) {
                String ticketStr = passwordView.getTicketStr();
                if (TextUtils.isEmpty(ticketStr) || ticketStr.length() != 4) {
                    passwordView.setTicketError(getString(R.string.ticket_error));
                    return;
                }
                transaction.setTicket(ticketStr);
            }

            // Offline, no transaction is saved and no pay call is made; the password section stays
            // visible for the SMS route.
            if (!NetworkUtils.isConnected()) {
                passwordView.setVisibility(View.VISIBLE);
                // Offline, SMS confirmation is offered only when confirm_offline is set, use_sms
                // is off and the service type supports SMS transactions. When SMS is the chosen connection,
                // verification starts at once; otherwise the dialog's action runs payClickHandler.
                // In every other offline case the dialog has no action.
                if (getActivityResources().getBoolean(R.bool.confirm_offline) && !isSmsTransactionSupported() && getServiceType().supportSMS_Transaction()) {
                    if (SettingManager.getInstance().isSmsConnection()) {
                        startPaymentVerification();
                    } else {
                        showDefaultConfirmDialog(getString(R.string.confirm_transaction), getString(R.string.get_approved_by_sms), null, payClickHandler, null);
                    }
                } else {
                    showDefaultConfirmDialog(getString(R.string.confirm_transaction), getString(R.string.get_approved_by_sms), null, null, null);
                }
            } else {
                // The transaction is saved as pending first so its id exists for the receipt and
                // for the later delete calls on failure; the -1L argument goes to save unchanged.
                startProgress();
                transactionId = transaction.save(-1L);
                // Dispatches by runtime type. ExtraShopPayment uses pay() without the handler.
                if (transaction instanceof CardTransaction) {
                    ((CardTransaction) transaction).pay(transaction.getRequestHandler());
                } else if (transaction instanceof TopupTransaction) {
                    ((TopupTransaction) transaction).pay(transaction.getRequestHandler());
                } else if (transaction instanceof PinChargePayment) {
                    ((PinChargePayment) transaction).pay(transaction.getRequestHandler());
                } else if (transaction instanceof BillPayment) {
                    ((BillPayment) transaction).pay(transaction.getRequestHandler());
                } else if (transaction instanceof LoanPayment) {
                    ((LoanPayment) transaction).pay(transaction.getRequestHandler());
                } else if (transaction instanceof ShopPayment) {
                    ((ShopPayment) transaction).pay(transaction.getRequestHandler());
                } else if (transaction instanceof CharityPayment) {
                    ((CharityPayment) transaction).pay(transaction.getRequestHandler());
                } else if (transaction instanceof ExtraShopPayment) {
                    ((ExtraShopPayment) transaction).pay();
                }
            }

        }
    }

    /**
     * Reads the stored config and opens the source-bank list through EventManager, with the list
     * anchored to the account layout.
     */
    private void onAccountInfoClicked(View view) {
        MBankConfig accountInfo = PreferenceStore.getMbankConfig();
        EventManager.getInstance().attach(activity, accountInfoLayout);
        EventManager.getInstance().setBanks(accountInfo, PreferenceStore.getShownC2cSourceBanks(), false);
        EventManager.getInstance().showBanks(accountInfo);
    }

    /**
     * Opens the profile page with show_alert_change_pass set to true.
     */
    private void openChangePassword() {
        ProfileFragment frag = new ProfileFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_alert_change_pass", true);
        frag.setArguments(args);
        activity.showFragment(frag);
    }


    /**
     * Deposit mode and unmapped transaction kinds give a null type, so no request is sent. A card
     * must be selected, since its pan is used both in the request and for the countdown started on
     * success.
     */
    private void requestOtp() {
        OTPRequest.ClientTransactionType transactionType = getOtpTransactionType();
        if (transactionType == null) return;
        OTPRequest request = new OTPRequest.Builder()
                .pan(selectedCard.getPan())
                .amount(getTransaction().getAmount())
                .transactionType(transactionType.toString())
                .build();
        startProgress();
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        service.generateOtp(request).enqueue(new ApiCallback3<OTPResponse>(activity, "generate_otp") {
            @Override
            public void onSuccess(Call<OTPResponse> call, Response<OTPResponse> response) {
                super.onSuccess(call, response);
                OtpButtonHelper.startOtpCountdown(otpButton, true, selectedCard.getPan());
            }
        });
    }

    @Nullable
    private OTPRequest.ClientTransactionType getOtpTransactionType() {
        OTPRequest.ClientTransactionType clientTransactionType = null;
        if (depositMode) return null;
        if (transaction instanceof CardTransaction) {
            AccountType destinationAccountType = AccountType.valueOf(transaction.getExtras().get("target_type"));
            if (destinationAccountType == AccountType.INS_TRANSFER) {
                clientTransactionType = OTPRequest.ClientTransactionType.InstituteMoneyTransfer;
            } else {
                clientTransactionType = OTPRequest.ClientTransactionType.MoneyTransfer;
            }
        } else if (transaction instanceof TopupTransaction) {
            if (transaction.getExtras().get("internet_traffic") != null) {
                clientTransactionType = OTPRequest.ClientTransactionType.InternetPackageBuy;
            } else {
                clientTransactionType = OTPRequest.ClientTransactionType.TopupChargeBuy;
            }
        } else if (transaction instanceof PinChargePayment) {
            clientTransactionType = OTPRequest.ClientTransactionType.PinChargeBuy;
        } else if (transaction instanceof BillPayment) {
            clientTransactionType = OTPRequest.ClientTransactionType.BillPayment;
        } else if (transaction instanceof LoanPayment) {
            clientTransactionType = OTPRequest.ClientTransactionType.LoanPayment;
        } else if (transaction instanceof ShopPayment) {
            clientTransactionType = OTPRequest.ClientTransactionType.Shop;
        } else if (transaction instanceof CharityPayment) {
            clientTransactionType = OTPRequest.ClientTransactionType.Charity;
        } else if (transaction instanceof ExtraShopPayment) {
            clientTransactionType = OTPRequest.ClientTransactionType.Shop;
        }
        return clientTransactionType;
    }

    /**
     * Only prepares EventManager with the banks; the list is shown later by onAccountInfoClicked.
     * Skipped once detached.
     */
    private void showAccountSelector(MBankConfig info) {
        if (!isAdded()) return;
        EventManager.getInstance().attach(activity, accountInfoLayout);
        EventManager.getInstance().setBanks(info, false);
    }

    /**
     * Reads use_sms through the fragment's own resources, while other checks read it through the
     * activity or the application.
     */
    private boolean isSmsTransactionSupported() {
        return getResources().getBoolean(R.bool.use_sms);
    }

    /**
     * SMS confirmation path. An empty password stops with a snack. A transfer from a deposit to
     * the same deposit number, or from a card to the same pan, is refused; only the deposit case
     * also deletes the pending transaction. A CARD source missing pan, CVV2 or expiry, or already
     * expired, opens page 1010 in EDIT mode for that pan.
     */
    private void startPaymentVerification() {

        if (!passwordView.isPasswordFilled()) {
            SnackUtil.show(getContext(), getView(), Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.enter_password_first));
            return;
        } else if (transaction.getAccountType() == AccountType.DEPOSIT && transaction.getSourceCard().getDepositNumber().equals(transaction.getExtras().get("target_num"))) {
            SnackUtil.show(MBankApplication.instance, getView(), Snackbar.LENGTH_LONG, SnackType.ERROR, getActivityResources().getString(R.string.source_destination_not_same));
            transaction.deletePendingTransaction();
            resetActivityState();
            return;

        } else if ((transaction.getAccountType() == AccountType.CARD || transaction.getAccountType() == AccountType.CARD_SHETAB) && transaction.getSourceCard().getPan().equals(transaction.getExtras().get("target_num"))) {

            SnackUtil.show(MBankApplication.instance, getView(), Snackbar.LENGTH_LONG, SnackType.ERROR, getActivityResources().getString(R.string.source_destination_not_same));
            resetActivityState();
            return;

        } else if (passwordView.isPasswordFilled()) {
            transaction.setPassword(getActivityResources().getBoolean(R.bool.has_egliz) ? AmountFormatter.encode(passwordView.getPasswordStr()) : passwordView.getPasswordStr());

            AccountCard card = transaction.getSourceCard();

            if (transaction.getAccountType() == AccountType.CARD && (
                    TextUtils.isEmpty(card.getPan())
                            || TextUtils.isEmpty(card.getCvv2())
                            || TextUtils.isEmpty(card.getExpireDate())
                            || card.isExpiredCard()
            )) {
                resetActivityState();
                Bundle bundle = new Bundle();
                bundle.putInt("CARD_MODE", CardManageMode.EDIT.ordinal());
                bundle.putString("pan_number", card.getPan());
                presenterHolder.openPage(1010, bundle);
                return;
            }

            // The connection status is set to SMS before the waiting dialog opens and the SMS is
            // sent, so the send callbacks run in that mode.
            SettingManager.getInstance().setConnectionStatus(ConnectionStatus.SMS);
            startPaymentRequest(MBankApplication.instance.getString(R.string.waiting_for_sms), MBankApplication.instance.getString(R.string.confirm_sms), MBankApplication.instance.getString(R.string.cancel), 10, new CancelCallback() {
                @Override
                public void onCanceled() {
                }
            });
            sendSmsWithCallback(transaction);
        } else {
            if (depositMode) {
                passwordView.setError(getString(R.string.password_service));
            } else {
                passwordView.setError(getString(R.string.card_password));
            }
        }
    }

    private void openReceipt() {
        ReceiptFragment frag = ReceiptFragment.newInstanceById(transactionId);
        AppUtils.hideKeyboard(getActivity());
        pushFragmentWithFlag(frag, true);
    }

    /**
     * Sends the transaction via SmsManager with 100 as its second argument. On success, a second
     * waiting dialog replaces the first with a confirm label; each failure shows its own snack and
     * logs the count or error code, encryption failure using the fixed code 3.
     */
    private void sendSmsWithCallback(BaseTransaction transaction) {

        SmsManager.getInstance().send(transaction, 100, new SmsCallback() {
            @Override
            public void onSmsSendComplete(int count, int errorCode) {
                Logger.debug("onSmsSendComplete", String.valueOf(count));
                startPaymentRequest(getString(R.string.waiting_for_sms_received), getString(R.string.confirm_sms), getString(R.string.confirm), 10, new CancelCallback() {
                    @Override
                    public void onCanceled() {
                    }
                });
            }

            @Override
            public void onSmsPermissionNotGranted(int errorCode) {
                SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.NORMAL, getActivityResources().getString(R.string.err_sms_permission_not_granted));
                Logger.error("onSmsPermissionNotGranted", String.valueOf(errorCode));
            }

            @Override
            public void onSmsEncryptionFailed(int count) {
                SnackUtil.showErrorCode(getActivity(), contentView, 3);
                Logger.error("onSmsEncryptionFailed", String.valueOf(count));
            }

            @Override
            public void onSmsSizeOverload(int count) {
                SnackUtil.showSizeError(getActivity(), contentView);
                Logger.error("onSmsSizeOverload", String.valueOf(count));
            }

            @Override
            public void onSmsNotSend(int count, int errorCode) {
                SnackUtil.showErrorCode(getActivity(), contentView, errorCode);
                Logger.error("onSmsNotSend", String.valueOf(count));
            }

            @Override
            public void onSmsOperationNotSupported(int count, String errorMessage) {
                Logger.error("onSmsOperationNotSupported", String.valueOf(count));
                SnackUtil.show(MBankApplication.instance, contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, errorMessage);
            }
        });
    }


    /**
     * The account layout starts hidden and is shown only for a card or Shetab target when the
     * stored config lists source banks. Each transaction kind sets the AccountManager filter;
     * several flags come from resources. For a DEPOSIT target, a required ticket replaces the
     * first filter with a narrower one.
     */
    private void setupTransactionOptions() {
        accountInfoLayout.setVisibility(View.GONE);
        if (transaction instanceof CardTransaction) {
            if (AccountType.valueOf(transaction.getExtras().get("target_type")) == AccountType.CARD
                    || AccountType.valueOf(transaction.getExtras().get("target_type")) == AccountType.CARD_SHETAB) {
                MBankConfig accountInfo = PreferenceStore.getMbankConfig();
                if (accountInfo != null && accountInfo.getSourceBanks().size() > 0) {
                    AccountManager.getInstance().setFilterWithAccounts(false, true, true, accountInfo.getSourceBanks());
                    accountInfoLayout.setVisibility(View.VISIBLE);
                    showAccountSelector(accountInfo);
                } else {
                    AccountManager.getInstance().setFilter(false, true, false);
                }
            } else if (AccountType.valueOf(transaction.getExtras().get("target_type")) == AccountType.DEPOSIT) {
                showSmsOption = true;
                AccountManager.getInstance().setFilter(true, true, false);
                if (ticketEnabled) {
                    AccountManager.getInstance().setFilter(true, false, false);
                }
            } else if (AccountType.valueOf(transaction.getExtras().get("target_type")) == AccountType.IBAN
                    || AccountType.valueOf(transaction.getExtras().get("target_type")) == AccountType.INS_TRANSFER) {
                showSmsOption = true;
                AccountManager.getInstance().setFilter(true, false, false);
            }
        } else if (transaction instanceof TopupTransaction) {
            AccountManager.getInstance().setFilter(getActivityResources().getBoolean(R.bool.payment_uses_card_shetab), true, getActivityResources().getBoolean(R.bool.chargeUsesCvv2Card));
        } else if (transaction instanceof PinChargePayment) {
            AccountManager.getInstance().setFilter(true, true, getActivityResources().getBoolean(R.bool.chargeUsesCvv2Card));
            showSmsOption = true;
        } else if (transaction instanceof BillPayment) {
            AccountManager.getInstance().setFilter(true, true, true);
            showSmsOption = true;
        } else if (transaction instanceof LoanPayment) {
            AccountManager.getInstance().setFilter(true, getActivityResources().getBoolean(R.bool.loan_payment_uses_card_shetab), getActivityResources().getBoolean(R.bool.loan_uses_cvv2_card));
            showSmsOption = true;
        } else if (transaction instanceof ShopPayment) {
            AccountManager.getInstance().setFilter(false, false, true);
        } else if (transaction instanceof CharityPayment) {
            AccountManager.getInstance().setFilter(false, true, true);
        } else if (transaction instanceof ExtraShopPayment) {
            AccountManager.getInstance().setFilter(false, true, true);
        }


        // When the filter leaves no accounts, the message view shows the no-card text.
        if (AccountManager.getInstance().getCount() == 0) {
            TextView emptyMsgView = ((TextView) findViewById(R.id.account_message));
            emptyMsgView.setText(R.string.no_choose_card);

        }
    }


    /**
     * Returns when detached, and also when the widget already has an adapter unless forced. The
     * thread only posts back to the UI thread, so showAccounts runs on the main thread, after the
     * listener set below is already attached.
     */
    public void refreshAccountList(boolean force, String finCode) {
        if (!isAdded()) return;

        if (accountView.getAdapter() != null && !force) return;
        passwordView.setVisibility(View.GONE);
        new Thread() {
            @Override
            public void run() {
                activity.runOnUiThread(() -> bindAccounts(force, finCode));
            }

            private void bindAccounts(boolean force, String finCode) {
                if (!isAdded()) return;
                // The item layout and whether the SMS option is offered both depend on use_sms;
                // the option is passed only when use_sms is off and showSmsOption is set.
                int layout = getActivityResources().getBoolean(R.bool.use_sms) ? R.layout.card_list_item_in_sabzpardaz : R.layout.card_list_item;
                accountView.showAccounts(activity, true, true, (!getActivityResources().getBoolean(R.bool.use_sms)) && showSmsOption, layout, true, force, finCode, null);
                passwordView.setVisibility(View.VISIBLE);
            }
        }.start();

        // The widget's first flag arrives as hasOtp and its fourth as depositMode; its fifth
        // argument is dropped. finCode is the pan of a just-completed card, passed through to
        // showAccounts.
        accountView.setAccountViewListener(this, this::openAddCard, (isDeposit, card, index, rightSelected, kalaCard) -> onAccountChanged(isDeposit, card, index, rightSelected)
        );
    }


    /**
     * Uses cardCompleteListener so a newly added card forces the account list to refresh on the
     * next resume.
     */
    private void openAddCard() {
        CardManagementFragment cardFragment = new CardManagementFragment();
        cardFragment.configure(cardCompleteListener, CardManageMode.ADD);
        pushFragment(cardFragment);
    }


    /**
     * After applying the card state, the password view is switched to the mode with the password
     * and CVV2 labels.
     */
    private void onAccountChanged(boolean hasOtp, AccountCard card, int index, boolean depositMode) {
        Log.d(TAG, " currentPosition : " + index);
        if (isAdded()) {
            applyCardState(hasOtp, card, depositMode);
            String title, subTitle;
            title = getResources().getString(R.string.password);
            subTitle = getResources().getString(R.string.cvv2_txt);

            passwordView.applyModeState(depositMode, title, subTitle);
        }
    }


    /**
     * With hasOtp, the password section and pay button are hidden and the button disabled.
     * Otherwise both are shown; card mode may hide the password again through
     * updatePasswordVisibility, and deposit mode shows the ticket when saved passwords exist and
     * the network is up. An existing error is rewritten to the current mode's text. card must be
     * non-null on this path.
     */
    public void applyCardState(boolean hasOtp, AccountCard card, boolean depositMode) {

        if (!isAdded()) {
            return;
        }
        this.depositMode = depositMode;
        this.selectedCard = card;

        if (hasOtp) {
            KeyboardUtil2.hideSoftKeyboard(getContext(), passwordView.getPasswordEt());
            passwordView.setVisibility(View.GONE);
            payButton.setEnabled(false);
            payButton.setVisibility(View.GONE);
            payButton.setText(getString(R.string.do_operation));
        } else {
            payButton.setVisibility(View.VISIBLE);
            payButton.setEnabled(true);
            passwordView.setVisibility(View.VISIBLE);
            if (!NetworkUtils.isConnected()) {
                passwordView.setVisibility(View.VISIBLE);
            }
            if (!depositMode) {
                updatePasswordVisibility();
                passwordView.setHint(getString(R.string.card_password));
                passwordView.setHintCvv2(getString(R.string.cvv2_hint));
                passwordView.setKeyboardMode(true);
                if (passwordView.getPasswordLayout().getError() != null) {
                    passwordView.setError(getString(R.string.card_password));
                }
            } else {
                if (SettingManager.getInstance().isPasswordSaved() && AppLockManager.getInstance().hasSavedPassword() && NetworkUtils.isConnected()) {
                    passwordView.showTicket(ticketEnabled ? getString(R.string.ticket) : null);
                }
                passwordView.setHint(getString(R.string.password_service));
                passwordView.setKeyboardMode(PreferenceStore.isLastKeyboardMode());
                if (passwordView.getPasswordLayout().getError() != null) {
                    passwordView.setError(getString(R.string.password_service));
                }
            }
            // A disabled card disables input and the pay button; an enabled one lets
            // refreshPayButtonState decide.
            passwordView.setEnabled(card.isEnabled());
            passwordView.setEnabledCvv2(card.isEnabled());
            if (!card.isEnabled()) {
                passwordView.setHint(getString(R.string.operation_not_allow));
                passwordView.setHintCvv2("");
                payButton.setEnabled(false);
            } else {
                refreshPayButtonState();
            }
        }
    }

    @Override
    public void onCardStateChanged(int position, boolean depositMode) {
        if (!isAdded()) {
            return;
        }
        this.depositMode = depositMode;
        accountView.selectDepositMode(depositMode);
        String title, subTitle;
        title = getActivityResources().getString(R.string.password);
        subTitle = getActivityResources().getString(R.string.cvv2_txt);
        passwordView.applyModeState(depositMode, title, subTitle);


        int visibility = selectedCard != null && !depositMode && OtpButtonHelper.isCardOtpEnabled() ? View.VISIBLE : View.GONE;
        otpButton.setVisibility(visibility);
        helpView.setVisibility(visibility);
        if (visibility == View.VISIBLE) OtpButtonHelper.resumeOtpTimer(otpButton, true, selectedCard.getPan());

        if (selectedCard == null) {
            return;
        }

        if (!NetworkUtils.isConnected()) {
            passwordView.setVisibility(View.VISIBLE);
        }
        if (!depositMode) {
            updatePasswordVisibility();
            passwordView.setHint(getActivityResources().getString(R.string.card_password));
            passwordView.setKeyboardMode(true);
            if (passwordView.getPasswordLayout().getError() != null) {
                passwordView.getPasswordLayout().setError(getString(R.string.card_password));
            }
            passwordView.setText("");
            passwordView.setText_Cvv2("");
        } else {
            if (SettingManager.getInstance().isPasswordSaved() && AppLockManager.getInstance().hasSavedPassword() && NetworkUtils.isConnected()) {
                AppUtils.hideKeyboard(getActivity());
                passwordView.showTicket(ticketEnabled ? getString(R.string.ticket) : null);
                return;
            }
            passwordView.setEnabled(selectedCard.isEnabled());
            passwordView.setEnabledCvv2(selectedCard.isEnabled());
            passwordView.setVisibility(View.VISIBLE);
            passwordView.setHint(getActivityResources().getString(R.string.password_service));
            passwordView.setKeyboardMode(PreferenceStore.isLastKeyboardMode());
            if (passwordView.getPasswordLayout().getError() != null) {
                passwordView.getPasswordLayout().setError(getString(R.string.password_service));
            }
            passwordView.setText("");
            passwordView.setText_Cvv2("");

        }
        refreshPayButtonState();

    }

    /**
     * Each call resets the button to enabled green. Deposit mode is always payable. In card mode
     * with has_cvv2 on, a missing CVV2 or expiry marks the card incomplete; with it off only the
     * expiry counts. For example, an empty expiry sets payEnabled false, hides the password and
     * relabels the button.
     */
    public void refreshPayButtonState() {
        payEnabled = true;
        payButton.setText(getString(R.string.do_operation));
        payButton.setBackground(getActivityResources().getDrawable(R.drawable.shape_rect_rounded_green_fill));
        if (!depositMode) {
            if (cardHasCvv2) {
                if (TextUtils.isEmpty(selectedCard.getCvv2()) || TextUtils.isEmpty(selectedCard.getExpireDate())) {
                    payEnabled = false;
                    passwordView.setEnabled(false);
                    passwordView.setEnabledCvv2(false);
                    passwordView.setVisibility(View.GONE);
                    payButton.setText(getString(R.string.complite_card));
                    payButton.setBackground(getActivityResources().getDrawable(R.drawable.shape_card_uncomplete_button));
                }
            } else {
                if (TextUtils.isEmpty(selectedCard.getExpireDate())) {
                    payEnabled = false;
                    passwordView.setEnabled(false);
                    passwordView.setVisibility(View.GONE);
                    payButton.setText(getString(R.string.complite_card));
                    payButton.setBackground(getActivityResources().getDrawable(R.drawable.shape_card_uncomplete_button));
                }
            }
        }
    }


    @Override
    public void onAuthenticationComplete(int reqTypeId, BaseRequest.Builder listener, long requestId) {
        Call call;
        TransferService transferService = ApiClient.getInstance().create(TransferService.class);
        PaymentService billService = ApiClient.getInstance().create(PaymentService.class);
        if (reqTypeId == 105) {
            if (MBankApplication.instance.getResources().getBoolean(R.bool.use_sms))
                billService = AsrSabzpardazApiProvider.getInstance().create(PaymentService.class);
        }
        if (reqTypeId == 106) {
            if (MBankApplication.instance.getResources().getBoolean(R.bool.use_sms))
                billService = ApiClientLegacy.getInstance().create(PaymentService.class);
        }
        LoanService loanService = ApiClient.getInstance().create(LoanService.class);
        bambooService = BambooRetrofitProvider.instance.createBambooApi(getContext());
        charityService = ApiServiceFactory.createApiService(getContext());
        // Multi-signature source deposits go through the cartable ACH endpoint; others through the
        // plain one. Both use target_num as the IBAN and ref_num as tracker id.
        if (reqTypeId == 100) {

            if (!getTransaction().getSourceCard().isMultiSignature()) {
                AchTransferRequest.Builder builder = new AchTransferRequest.Builder(listener);
                builder.amount(getTransaction().getAmount())
                        .ownerName(getTransaction().getExtras().get("target_name"))
                        .shebaNumber(getTransaction().getExtras().get("target_num"))
                        .sourceDepositNumber(getTransaction().getSourceCard().getDepositNumber())
                        .description(((CardTransaction) getTransaction()).getDescription())
                        .transferDescription(((CardTransaction) getTransaction()).getTransferDescription())
                        .trackerId(getTransaction().getExtras().get("ref_num"));
                call = transferService.achTransfer(builder.build());
            } else {
                CartableAchNormalTransferRequest.Builder builder = new CartableAchNormalTransferRequest.Builder(listener);
                builder.amount(getTransaction().getAmount())
                        .sourceDepositNumber(getTransaction().getSourceCard().getDepositNumber())
                        .ibanNumber(getTransaction().getExtras().get("target_num"))
                        .ownerName(getTransaction().getExtras().get("target_name"))
                        .description(((CardTransaction) getTransaction()).getDescription())
                        .transferDescription(((CardTransaction) getTransaction()).getTransferDescription())
                        .trackerId(getTransaction().getExtras().get("ref_num"));
                call = transferService.cartableACHNormalTransfer(builder.build());
            }

            // When the terms checkbox is in use and not checked, nothing is sent: an error is
            // shown, the screen is reset and the pending transaction is deleted.
            if (getActivityResources().getBoolean(R.bool.showTermCheckBox)) {
                if (termsCheckBox.isChecked()) {
                    transaction.getRequestHandler().send(call, requestId);
                } else {
                    SnackUtil.show(getContext(), getView(), Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.must_accept_term));
                    resetActivityState();
                    transaction.deletePendingTransaction();
                }
            } else {
                transaction.getRequestHandler().send(call, requestId);
            }




        } else if (reqTypeId == 101) {

            // A people record is loaded only when people_id is present, non-empty and not "-1"; a
            // non-numeric value makes Long.valueOf throw.
            People people = null;
            if (getTransaction().getExtras().containsKey("people_id")
                    && !AmountFormatter.isNullOrEmpty(getTransaction().getExtras().get("people_id"))
                    && !getTransaction().getExtras().get("people_id").equals("-1")) {
                people = People.findById(People.class, Long.valueOf(getTransaction().getExtras().get("people_id")));
            }
            String firstName = "";
            String lastName = "";
            String firstNameEnglish = getTransaction().getExtras().get("target_name");

            // target_name fills both receiver name and family; without it, the people record's
            // name fills both; with neither, both stay empty.
            if (!TextUtils.isEmpty(firstNameEnglish)) {
                firstName = firstNameEnglish;
                lastName = firstName;
            } else if (people != null) {
                firstName = people.getName();
                lastName = people.getName();
            }


            if (!getTransaction().getSourceCard().isMultiSignature()) {
                RtgsNormalTransferRequest.Builder builder = new RtgsNormalTransferRequest.Builder(listener);
                builder.trackerId(getTransaction().getExtras().get("ref_num"))
                        .amount(getTransaction().getAmount())
                        .destinationIbanNumber(getTransaction().getExtras().get("target_num"))
                        .receiverName(firstName)
                        .receiverFamily(lastName)
                        .sourceDepositNumber(getTransaction().getSourceCard().getDepositNumber())
                        .description(((CardTransaction) getTransaction()).getDescription());

                call = transferService.rtgsTransfer(builder.build());
            } else {

                // The cartable RTGS request takes the transfer description, while the plain one
                // takes the ordinary description.
                CartableRTGSNormalTransferRequest.Builder builder = new CartableRTGSNormalTransferRequest.Builder(listener);
                builder.amount(getTransaction().getAmount())
                        .trackerId(getTransaction().getExtras().get("ref_num"))
                        .sourceDepositNumber(getTransaction().getSourceCard().getDepositNumber())
                        .destinationIbanNumber(getTransaction().getExtras().get("target_num"))
                        .description(((CardTransaction) getTransaction()).getTransferDescription())
                        .receiverName(firstName)
                        .receiverFamily(lastName);

                call = transferService.cartableRTGSNormalTransfer(builder.build());
            }
            transaction.getRequestHandler().send(call, requestId);
        } else if (reqTypeId == 109) {
            // The institutional transfer sends an empty description, the app's username as payer,
            // target_num as payment id and selectedInstituteId as institution.
            InstitutionalTransferRequest.Builder builder = new InstitutionalTransferRequest.Builder(listener);
            builder.amount(getTransaction().getAmount())
                    .trackerId(getTransaction().getExtras().get("ref_num"))
                    .description("")
                    .institutionId(getTransaction().getExtras().get("selectedInstituteId"))
                    .payerName(SettingManager.getInstance().getUsername())
                    .paymentId(getTransaction().getExtras().get("target_num"))
                    .sourceDepositNumber(getTransaction().getSourceCard().getDepositNumber());
            call = transferService.institutionalTransfer(builder.build());
            transaction.getRequestHandler().send(call, requestId);
        } else if (reqTypeId == 103) {
            // Deposit sources use the normal or cartable deposit transfer; CARD sources use the
            // card transfer; other account types send nothing.
            if (getTransaction().getAccountType() == AccountType.DEPOSIT) {
                if (!getTransaction().getSourceCard().isMultiSignature()) {
                    NormalTransferRequest.Builder builder = new NormalTransferRequest.Builder(listener);
                    builder
                            .trackerId(getTransaction().getExtras().get("ref_num"))
                            .amount(getTransaction().getAmount())
                            .destinationDeposit(getTransaction().getExtras().get("target_num"))
                            .destinationComment(((CardTransaction) getTransaction()).getDescription())
                            .sourceComment(((CardTransaction) getTransaction()).getTransferDescription())
                            .sourceDeposit(getTransaction().getSourceCard().getDepositNumber());
                    call = transferService.normalTransfer(builder.build());
                } else {
                    CartableNormalTransferRequest.Builder builder = new CartableNormalTransferRequest.Builder(listener);
                    builder
                            .trackerId(getTransaction().getExtras().get("ref_num"))
                            .amount(getTransaction().getAmount())
                            .destinationDeposit(getTransaction().getExtras().get("target_num"))
                            .destinationComment(((CardTransaction) getTransaction()).getDescription())
                            .sourceComment(((CardTransaction) getTransaction()).getTransferDescription())
                            .sourceDeposit(getTransaction().getSourceCard().getDepositNumber());
                    call = transferService.cartableNormalTransfer(builder.build());
                }
                transaction.getRequestHandler().send(call, requestId);

            } else if (getTransaction().getAccountType() == AccountType.CARD) {
                CardTransferRequest.Builder builder = new CardTransferRequest.Builder(listener);
                builder
                        .amount(getTransaction().getAmount())
                        .destination(getTransaction().getExtras().get("target_num"))
                        .destinationType(getTransaction().getExtras().get("target_type_destination_transfer"))
                        .pan(getTransaction().getSourceCard().getPan())
                        .trackerId(getTransaction().getExtras().get("ref_num"));

                call = transferService.cardTransfer(builder.build());
                transaction.getRequestHandler().send(call, requestId);
            }

        } else if (reqTypeId == 102 || reqTypeId == 104) {
            // With use_sms off, the service type returns to MBANK and a card transfer is sent;
            // with it on, the transfer goes through sendBambooCardTransfer instead.
            if (!isSmsTransactionSupported()) {
                setServiceType(ServiceType.MBANK);
                CardTransferRequest.Builder builder = new CardTransferRequest.Builder(listener);
                builder
                        .amount(getTransaction().getAmount())
                        .destination(getTransaction().getExtras().get("target_num"))
                        .destinationType(getTransaction().getExtras().get("target_type_destination_transfer"))
                        .pan(getTransaction().getSourceCard().getPan())
                        .trackerId(getTransaction().getExtras().get("ref_num"));
                call = transferService.cardTransfer(builder.build());
                transaction.getRequestHandler().send(call, requestId);
            } else {
                sendBambooCardTransfer(requestId);
            }
        } else if (reqTypeId == 105) {
            // Card and Shetab sources pay by pan, choosing the endpoint by use_sms; deposit
            // sources pay by deposit number.
            if (getTransaction().getAccountType() == AccountType.CARD || getTransaction().getAccountType() == AccountType.CARD_SHETAB) {
                BillCardPaymentRequest.Builder builder = new BillCardPaymentRequest.Builder(listener);
                builder.trackerId(getTransaction().getExtras().get("ref_num"))
                        .pan(getTransaction().getSourceCard().getPan())
                        .billId(getTransaction().getExtras().get("bill_id"))
                        .payId(getTransaction().getExtras().get("pay_id"));
                if (getActivityResources().getBoolean(R.bool.use_sms))
                    call = billService.payBillByCardSabzpardaz(builder.build());
                else
                    call = billService.payBillByCard(builder.build());
                transaction.getRequestHandler().send(call, requestId);
            } else if (getTransaction().getAccountType() == AccountType.DEPOSIT) {
                BillDepositPaymentRequest.Builder builder = new BillDepositPaymentRequest.Builder(listener);
                builder.trackerId(getTransaction().getExtras().get("ref_num"))
                        .depositNumber(getTransaction().getSourceCard().getDepositNumber())
                        .billId(getTransaction().getExtras().get("bill_id"))
                        .payId(getTransaction().getExtras().get("pay_id"));
                call = billService.payBillByDeposit(builder.build());
                transaction.getRequestHandler().send(call, requestId);
            }
        } else if (reqTypeId == 106) {
            // Top-up uses product_id, service_type as vendor and dest_phone_number; only DEPOSIT
            // and CARD sources build a call.
            TopUpRequest.Builder builder = new TopUpRequest.Builder(listener);

            if (getTransaction().getAccountType() == AccountType.DEPOSIT) {
                builder.amount(getTransaction().getAmount()).trackerId(getTransaction().getExtras().get("ref_num")).productId(getTransaction().getExtras().get("product_id")).vendorId(getTransaction().getExtras().get("service_type"))
                        .sourceDeposit(getTransaction().getSourceCard().getDepositNumber()).destPhoneNumber(getTransaction().getExtras().get("dest_phone_number"));
                call = billService.getTopUpByDeposit(builder.build());
                transaction.getRequestHandler().send(call, requestId);
            } else if (getTransaction().getAccountType() == AccountType.CARD) {
                builder.amount(getTransaction().getAmount()).trackerId(getTransaction().getExtras().get("ref_num")).productId(getTransaction().getExtras().get("product_id")).vendorId(getTransaction().getExtras().get("service_type"))
                        .pan(getTransaction().getSourceCard().getPan()).destPhoneNumber(getTransaction().getExtras().get("dest_phone_number"));
                call = billService.getTopUpByCard(builder.build());
                transaction.getRequestHandler().send(call, requestId);
            }


        } else if (reqTypeId == 108) {
            // PIN charge mirrors top-up without a destination phone; again only DEPOSIT and CARD
            // sources send.
            ChargePinRequest.Builder builder = new ChargePinRequest.Builder(listener);
            if (getTransaction().getAccountType() == AccountType.DEPOSIT) {
                builder.amount(getTransaction().getAmount()).trackerId(getTransaction().getExtras().get("ref_num")).productId(getTransaction().getExtras().get("product_id")).vendorId(getTransaction().getExtras().get("service_type"))
                        .sourceDeposit(getTransaction().getSourceCard().getDepositNumber());
                call = billService.getChargePinByDeposit(builder.build());
                transaction.getRequestHandler().send(call, requestId);
            } else if (getTransaction().getAccountType() == AccountType.CARD) {
                builder.amount(getTransaction().getAmount()).trackerId(getTransaction().getExtras().get("ref_num")).productId(getTransaction().getExtras().get("product_id")).vendorId(getTransaction().getExtras().get("service_type"))
                        .pan(getTransaction().getSourceCard().getPan());
                call = billService.getChargePinByCard(builder.build());
                transaction.getRequestHandler().send(call, requestId);
            }

        } else if (reqTypeId == 107) {
            // Deposit repayment fixes paymentMethod to CUSTOM_DEPOSIT; card repayment passes the
            // amount through applyAmount with the pan.
            if (getTransaction().getAccountType() == AccountType.DEPOSIT) {
                PayLoanRequest.Builder builder = new PayLoanRequest.Builder(listener);
                builder.amount(getTransaction().getAmount()).loanNumber(getTransaction().getExtras().get("loan_number")).customDepositNumber(getTransaction().getSourceCard().getDepositNumber())
                        .paymentMethod("CUSTOM_DEPOSIT");
                call = loanService.payLoanByDeposit(builder.build());
                transaction.getRequestHandler().send(call, requestId);
            } else if (getTransaction().getAccountType() == AccountType.CARD) {
                CardPayLoanRequest.Builder builder = new CardPayLoanRequest.Builder(listener);
                builder.applyAmount(getTransaction().getAmount()).loanNumber(getTransaction().getExtras().get("loan_number"))
                        .pan(getTransaction().getSourceCard().getPan());
                call = loanService.payLoanByCard(builder.build());
                transaction.getRequestHandler().send(call, requestId);
            }


        } else if (reqTypeId == 110) {

            // Ids 110 and 112 hand the handler a null call with the request id.
            transaction.getRequestHandler().send(null, requestId);
        } else if (reqTypeId == 111) {
            sendCharityPayment(listener, requestId);
        } else if (reqTypeId == 112) {
            transaction.getRequestHandler().send(null, requestId);
        }
    }

    /**
     * The expiry is split into its first two and next two characters, so "0527" gives "05" and
     * "27"; it needs at least four characters or substring throws. The request is sent only when
     * the transaction has a Bamboo handler; otherwise nothing happens.
     */
    private void sendBambooCardTransfer(long requestId) {
        String expMonth = getTransaction().getSourceCard().getExpireDate().substring(0, 2);
        String expYear = getTransaction().getSourceCard().getExpireDate().substring(2, 4);

        BambooTransferRequest sendDocumentRequest = new BambooTransferRequest(
                getTransaction().getSourceCard().getPan(),
                getTransaction().getPassword(),
                getTransaction().getSourceCard().getCvv2(),
                expMonth,
                expYear,
                getTransaction().getAmount(),
                getTransaction().getExtras().get("target_num"),
                AppUtils.getClientInfo(getContext())
        );
        Single<BambooBaseResponse<BambooCardTransferResponse>> callback = bambooService
                .getBambooCardTransferResponse(sendDocumentRequest);
        if (transaction.getBambooRequestHandler() != null) {
            transaction.getBambooRequestHandler().send(callback, requestId);
        }
    }

    /**
     * Expiry is parsed before the switch, so deposit sources also need a four-character expiry.
     * Account types other than CARD, CARD_SHETAB and DEPOSIT leave holderType empty and return
     * without sending.
     */
    private void sendCharityPayment(BaseRequest.Builder callback, long requestId) {
        AccountCard card = getTransaction().getSourceCard();

        String expMonth = card.getExpireDate().substring(0, 2);
        String expYear = card.getExpireDate().substring(2, 4);
        String holderType = "";
        CardTransferData cardAccountInfo = null;
        AccountTransferData depositAccountInfo = null;
        AccountType type = getTransaction().getAccountType();
        switch (type) {
            case CARD:
            case CARD_SHETAB:
                holderType = "CARD";
                // CardTransferData receives the year before the month, while the Bamboo request
                // takes month then year.
                cardAccountInfo = new CardTransferData(
                        card.getPan(),
                        getTransaction().getPassword(),
                        card.getCvv2(),
                        expYear,
                        expMonth
                );
                break;
            case DEPOSIT:
                holderType = "ACCOUNT";
                depositAccountInfo = new AccountTransferData(
                        card.getDepositNumber(),
                        getTransaction().getPassword()
                );
                break;
        }

        if (holderType.equalsIgnoreCase("")) {
            return;
        }

        // An empty number or one shorter than ten characters stops without sending. Otherwise the
        // last ten characters get "+98" in front: "01234567890" becomes "+981234567890".
        String phoneNumber = SettingManager.getInstance().getPinNumber();
        if (phoneNumber.equalsIgnoreCase("") || phoneNumber.length() < 10) {
            return;
        } else {
            phoneNumber = "+98" + phoneNumber.substring(phoneNumber.length() - 10);
        }


        // The amount is narrowed to int, so values above 2147483647 wrap.
        CharityPaymentRequest.Builder builder = new CharityPaymentRequest.Builder(callback);
        builder.promoter(ServerAddresses.promoterName)
                .projectID(getTransaction().getExtras().get("projectID"))
                .holderType(holderType)
                .cardInfo(cardAccountInfo)
                .accountInfo(depositAccountInfo)
                .amount((int) getTransaction().getAmount())
                .phoneNumber(phoneNumber)
                .deviceId(AppUtils.getDeviceId(getContext()));

        Call<CharityPaymentResponse> charityPayment = charityService.getPaymentResponse(builder.build());
        transaction.getRequestHandler().send(charityPayment, requestId);
    }

    /**
     * Shows the request error, resets the screen and deletes the pending transaction; detached
     * fragments ignore it.
     */
    @Override
    public void onRegisterNotComplete(int reqTypeId, long id, AppPageFragment fragment) {
        if (!isAdded()) return;

        SnackUtil.showRequestError(this);
        resetActivityState();
        transaction.deletePendingTransaction();
    }

    @Override
    public void onCardInformationNotComplete(int reqTypeId, long requestId) {
        // Only these ids reset, delete the pending transaction and open card management for the
        // selected card; 100, 101, 103 and 109 are ignored here.
        if (reqTypeId == 105
                || reqTypeId == 106
                || reqTypeId == 102
                || reqTypeId == 104
                || reqTypeId == 108
                || reqTypeId == 110
                || reqTypeId == 107
                || reqTypeId == 111
                || reqTypeId == 112
        ) {
            resetActivityState();
            transaction.deletePendingTransaction();
            openCardManagement();
        }
    }

    /**
     * Opens EDIT mode for the selected card's pan with isComplete false; selectedCard must be set.
     */
    private void openCardManagement() {
        showCardManagement(cardCompleteListener, selectedCard.getPan(), CardManageMode.EDIT, false);
    }

    public void showCardManagement(CardCompleteListener cardCompleteListener, String pan, CardManageMode mode, boolean isComplete) {
        CardManagementFragment cardFragment = new CardManagementFragment();
        cardFragment.configure(cardCompleteListener, pan, mode, isComplete);
        pushFragment(cardFragment);
    }

    /**
     * Marks the notification read by saving status false, then takes the first history row linked
     * to it; at least one must exist, since get(0) throws on an empty list. Its id becomes
     * transactionId before the receipt opens.
     */
    public void onNotificationRead(long notoficationId) {
        Notification notification = Notification.findById(Notification.class, notoficationId);
        if (notification == null) {
            return;
        }
        notification.setStatus(false);
        notification.save();
        List<TransactionHistory> transactionHistories = TransactionHistory.find(TransactionHistory.class, "NOTIFICATION_ID=?", String.valueOf(notification.getId()));
        TransactionHistory transactionHistory = transactionHistories.get(0);
        transactionId = transactionHistory.getId();
        clearPendingState();
        openReceipt();

    }

    /**
     * Accepts the text only while the OTP button is visible and the activity exists, and only if
     * it is all digits: "123456" passes, "12a4" or "" do not. It fills the password, shows it, and
     * toggles it back 2000 ms later.
     */
    public void onSmsCodeReceived(String smsContent) {
        FragmentActivity activity = getActivity();
        if (otpButton.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(smsContent) && smsContent.matches("\\d+") && activity != null) {
            passwordView.setText(smsContent);
            AppUtils.hideKeyboard(activity);
            passwordView.togglePasswordVisibility();
            new Handler().postDelayed(this::clearPasswordDelayed, 2000);
        }
    }

    /**
     * Toggles back only if still attached; any exception is swallowed so a late callback cannot
     * crash.
     */
    private void clearPasswordDelayed() {
        try {
            if (isAdded()) {
                passwordView.togglePasswordVisibility();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getTitleResId() {
        return 1013;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }
}
