/*
 * Shows a payment confirmation page for a pending transaction and, after the user picks a source
 * and types a password, starts the payment online or sends it by SMS. The header shows the amount
 * and the header data of the transaction held in `transaction`. A ViewPager offers one page per
 * filtered account, and `array` records whether each page shows its deposit or its card. The pay
 * button saves a pending record and hands the transaction to its `prepareCall`. Once
 * authentication succeeds, `onAuthenticationComplete` builds the Retrofit call that matches the
 * authentication code and source type, and returns it through the transaction's prepare-call
 * listener. An SMS reply reaches `updateUIWithReceivedSMS`, which opens the receipt for the
 * matching history row.
 */
package com.lannedor.mbank.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.viewpager.widget.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.adapter.ViewPagerAdapter;
import com.lannedor.mbank.common.AccountManager;
import com.lannedor.mbank.common.AppLog;
import com.lannedor.mbank.common.AuthenticationManager;
import com.lannedor.mbank.common.ImageClass;
import unnamed.SettingManager;
import com.lannedor.mbank.common.SmsRequestManager;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.DestinationTypeDescription;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.CardManageMode;
import com.lannedor.mbank.enums.ConnectionStatus;
import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.interfaces.AccountViewListener;
import com.lannedor.mbank.interfaces.AuthenticationListener;
import com.lannedor.mbank.interfaces.FragmentUIUpdateWithSMSListener;
import com.lannedor.mbank.interfaces.ShowDialogWithTimerListener;
import com.lannedor.mbank.interfaces.SingleClickListener;
import com.lannedor.mbank.interfaces.SmsRequestListener;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.ServiceGenerator;
import com.lannedor.mbank.network.request.AchTransferRequest;
import com.lannedor.mbank.network.request.BillCardPaymentRequest;
import com.lannedor.mbank.network.request.BillDepositPaymentRequest;
import com.lannedor.mbank.network.request.CardPayLoanRequest;
import com.lannedor.mbank.network.request.CardTransferRequest;
import com.lannedor.mbank.network.request.CartableAchNormalTransferRequest;
import com.lannedor.mbank.network.request.CartableNormalTransferRequest;
import com.lannedor.mbank.network.request.CartableRTGSNormalTransferRequest;
import com.lannedor.mbank.network.request.ChargePinRequest;
import com.lannedor.mbank.network.request.InstitutionalTransferRequest;
import com.lannedor.mbank.network.request.NormalTransferRequest;
import com.lannedor.mbank.network.request.PayLoanRequest;
import com.lannedor.mbank.network.request.RtgsNormalTransferRequest;
import com.lannedor.mbank.network.request.TopUpRequest;
import com.lannedor.mbank.network.response.BillPaymentResponse;
import com.lannedor.mbank.network.response.CardPayLoanResponse;
import com.lannedor.mbank.network.response.CardTransferResponse;
import com.lannedor.mbank.network.response.ChargePinResponse;
import com.lannedor.mbank.network.response.InstitutionalTransferResponse;
import com.lannedor.mbank.network.response.PayLoanResponse;
import com.lannedor.mbank.network.response.TopUpResponse;
import com.lannedor.mbank.network.service.LoanService;
import com.lannedor.mbank.network.service.PaymentService;
import com.lannedor.mbank.network.service.TransferService;
import com.lannedor.mbank.transaction.BaseTransaction;
import com.lannedor.mbank.transaction.BillTransaction;
import com.lannedor.mbank.transaction.ChargePinTransaction;
import com.lannedor.mbank.transaction.ChargeTransaction;
import com.lannedor.mbank.transaction.LoanTransaction;
import com.lannedor.mbank.transaction.TransferTransaction;
import com.lannedor.mbank.util.NetworkUtil;
import com.lannedor.mbank.util.SnackUtil;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.util.Utils;
import com.lannedor.mbank.view.CircularImageView;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomCheckBox;
import com.lannedor.mbank.view.CustomTextInputEditText;
import com.lannedor.mbank.view.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

/**
 * Acts as the account-view listener for the pager pages, as the authentication listener that
 * receives the authenticated request builder, and as the target that is told when an SMS reply has
 * arrived.
 */
public class PaymentConfirmation extends AppPageFragment implements AccountViewListener, AuthenticationListener , FragmentUIUpdateWithSMSListener{

    /**
     * onAuthenticationComplete and onCardInformationNotComplete compare their authenticationCode
     * argument with these ten values to decide which request, if any, to build or which error
     * screen to open. Each value is distinct, so at most one branch runs.
     */
    private static final int AUTHENTICATION_CODE_ACH_TRANSFER_RESPONSE = 100;
    private static final int AUTHENTICATION_CODE_RTGS_TRANSFER_RESPONSE = 101;
    private static final int AUTHENTICATION_CODE_CARD_TRANSFER_RESPONSE = 102;
    private static final int AUTHENTICATION_CODE_CARD_SHETAB_TRANSFER_RESPONSE = 104;
    private static final int AUTHENTICATION_CODE_DEPOSIT_TRANSFER_RESPONSE = 103;
    private static final int AUTHENTICATION_CODE_INSTITUTE_TRANSFER_RESPONSE = 109;
    private static final int BILL_TRANSACTION_AUTHENTICATION_MANAGER = 105;
    private static final int CHARGE_TRANSACTION_AUTHENTICATION_MANAGER = 106;
    private static final int LOAN_TRANSACTION_AUTHENTICATION_MANAGER = 107;
    private static final int CHARGE_PIN_TRANSACTION_AUTHENTICATION_MANAGER = 108;
    /**
     * Id of the pending record saved when the pay button starts an online request. It is passed to
     * every callReady and delete call. updateUIWithReceivedSMS replaces it with the id of the
     * history row found for an SMS reply, and that is the id the receipt page then opens.
     */
    private long transactionId;
    /**
     * Must be set through setTransaction before the view is created, because onViewCreated and
     * setViewPager read its header data, amount, extra data and concrete type right away.
     */
    private BaseTransaction transaction;
    private ViewPager viewPager;
    private CustomButton payButton;
    private CustomTextInputEditText password;
    private TextInputLayout passwordLayout;
    private ViewPagerAdapter viewPagerAdapter;
    private CustomCheckBox terms;
    // per filtered account: true when the deposit side is shown, false for the card side
    private ArrayList<Boolean> array = new ArrayList<>();
    private LinearLayout header;
    private CircularImageView imageView;
    private CustomTextView amount;
    private SingleClickListener sendBySmsClickListener;
    /**
     * -1 means no page has been chosen yet. setViewPager then starts on the last filtered account.
     * Once set, the value survives view re-creation, so the pager reopens on the same page. It
     * indexes both `array` and the filtered account list.
     */
    private int currentCardPosition = -1;
    private TransferService transferService;
    private PaymentService paymentService;
    private LoanService loanService;
    private int paymentType;
    /**
     * Hold the most recently built ACH, RTGS and deposit-to-deposit calls so each branch can pick
     * one of two request types and pass a single call to callReady.
     */
    private Call<? extends Object> payaCall;
    private Call<? extends Object> satna;
    private Call<? extends Object> normalCall;

    public BaseTransaction getTransaction() {
        return transaction;
    }

    public void setTransaction(BaseTransaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Inflates only the layout. Views are looked up later in bindViews through mainView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_confirmation, container, false);
    }

    /**
     * Relies on bindViews having already filled header, amount, imageView, viewPager and terms,
     * and on transaction being set. Otherwise the first line fails.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeader(header, transaction.getHeaderData(), transaction.getImage());
        setViewPager();
        // The agreement checkbox appears only when the transfer is classified as ACH and the
        // resource switch is on. onAuthenticationComplete later requires it to be checked under
        // the same switch.
        if (isAch(transaction) && getResources().getBoolean(R.bool.show_ach_agreement)) {
            terms.setVisibility(View.VISIBLE);
            // Makes characters 3 up to, but not including, 16 of the agreement string a link that
            // opens the ach_link URL in a browser. The span indices are fixed, so the string
            // resource must be at least 16 characters long or setSpan throws.
            SpannableString ss = new SpannableString(getString(R.string.license_agreement));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ach_link)));
                    startActivity(browserIntent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };
            ss.setSpan(clickableSpan, 3, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            terms.setText(ss);
            // LinkMovementMethod is what lets taps reach the ClickableSpan. The transparent
            // highlight stops the pressed link from being painted with a coloured background.
            terms.setMovementMethod(LinkMovementMethod.getInstance());
            terms.setHighlightColor(Color.TRANSPARENT);
        } else {
            terms.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only for a TransferTransaction whose target_type is IBAN and whose amount falls
     * in the range of a destination type whose code is 1001. AccountType.valueOf throws when
     * target_type is missing or is not an enum constant name.
     */
    private boolean isAch(BaseTransaction transaction) {
        if (transaction instanceof TransferTransaction) {
            switch (AccountType.valueOf(transaction.getExtraData().get("target_type"))) {
                case IBAN:

                    int transferType = 0;
                    // Loads every destination-type row stored for the IBAN code. The query
                    // argument is the code turned into a string, because the query takes string
                    // arguments.
                    List<DestinationTypeDescription> possibleTransferServices = DestinationTypeDescription.find(DestinationTypeDescription.class, "DESTINATION_TYPE=?", "" + AccountType.IBAN.getCode());

                    // Floor and ceiling are both inclusive, and when ranges overlap the last
                    // matching row wins. For example, with rows [0, 1000] code 5 and [500, 9000]
                    // code 1001, an amount of 700 matches both, so transferType ends as 1001 and
                    // the method returns true. With no match it stays 0 and the method returns
                    // false.
                    for (DestinationTypeDescription destination : possibleTransferServices) {
                        if (transaction.getAmount() <= destination.getCeiling() && transaction.getAmount() >= destination.getFloor()) {
                            transferType = destination.getCode();
                        }
                    }
                    if (transferType == 1001) {
                        return true;
                    }
                    break;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Writes the formatted amount, then adds one text row per header entry and loads the image
     * from either a URL or a resource id.
     */
    private void setHeader(LinearLayout header, List<String> headerData, ImageClass image) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The same params object, with small vertical margins, is shared by every row added below.
        params.setMargins(0, (int) getResources().getDimension(R.dimen.micro_padding), 0, (int) getResources().getDimension(R.dimen.micro_padding));
        SpannableString formattedAmount = StringUtil.getFormatAmount(getTransaction().getAmount());
        // Draws the last five characters of the formatted amount at three quarters of the normal
        // size. The formatted text must be at least five characters long, or the span start
        // becomes negative and setSpan throws.
        formattedAmount.setSpan(new RelativeSizeSpan(0.75f), formattedAmount.length() - 5, formattedAmount.length(), 0);
        amount.setText(formattedAmount);
        // Reverses the given list in place, so the last entry supplied is drawn first. Any other
        // code holding that list sees the reversed order afterwards.
        Collections.reverse(headerData);
        for (int i = 0; i < headerData.size(); i++) {
            CustomTextView row = new CustomTextView(getContext(), FontType.NORMAL);
            row.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            row.setText(headerData.get(i));
            row.setTextColor(getResources().getColor(R.color.colorPrimary));
            // The first row after the reversal is drawn smaller and wrapped in parentheses. Each
            // later row is larger and padded at its start by small_padding.
            if (i == 0) {
                row.setTextSize(13);
                row.setText("(" + row.getText() + ")");
            } else {
                row.setPadding((int) getResources().getDimension(R.dimen.small_padding), 0, 0, 0);
                row.setTextSize(17);
            }
            header.addView(row, params);
        }
        // A URL takes priority over a resource id. When neither is set, the image view keeps its
        // layout default.
        if (image.isAddressSet()) {
            Picasso.with(getContext()).load(image.getAddress()).into(imageView);
        } else if (image.isImageResSet()) {
            Picasso.with(getContext()).load(image.getResId()).into(imageView);
        }
    }

    @Override
    public int getTitleResId() {
        return 1013;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.payment_confirmation_title);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    protected void bindViews() {
        viewPager = (ViewPager) mainView.findViewById(R.id.fragment_payment_confirmation_account_view_pager);
        payButton = (CustomButton) mainView.findViewById(R.id.fragment_payment_confirmation_pay_button);
        passwordLayout = (TextInputLayout) mainView.findViewById(R.id.password_text_input_layout);
        password = (CustomTextInputEditText) mainView.findViewById(R.id.fragment_payment_confirmation_password);
        terms = (CustomCheckBox) mainView.findViewById(R.id.fragment_payment_confirmation_terms);
        header = (LinearLayout) mainView.findViewById(R.id.fragment_payment_confirmation_header);
        imageView = (CircularImageView) mainView.findViewById(R.id.fragment_payment_confirmation_people_image);
        amount = (CustomTextView) mainView.findViewById(R.id.fragment_payment_confirmation_amount);
    }

    /**
     * Installs the password error clearing, the pager page handling, the SMS retry listener and
     * the pay button flow. All of them read `array` and currentCardPosition.
     */
    @Override
    protected void setupListeners() {
        super.setupListeners();
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clears an error shown on the password field as soon as the user types something,
                // so a stale error does not stay up while they correct it.
                if (!StringUtil.isNullOrEmptyString(editable.toString()) && passwordLayout.getError() != null) {
                    passwordLayout.setError(null);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentCardPosition in step with the visible page, because the pay button
                // and sendWithSms read the source account and `array` at this index.
                currentCardPosition = position;
                // When offline the password field is forced visible, because the SMS path in
                // sendWithSms needs a typed password even for deposits.
                if (!NetworkUtil.isInternetConnected()) {
                    password.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.VISIBLE);
                }
                // On the card side the field asks for a numeric card password. An error already
                // shown is rewritten to the card message, so the error text matches the current
                // hint.
                if (!array.get(position)) {
                    password.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.VISIBLE);
                    password.setHint(getResources().getString(R.string.input_your_card_password));
                    password.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    password.setSelection(password.getText().length());
                    if (passwordLayout.getError() != null) {
                        passwordLayout.setError(getString(R.string.input_your_card_password));
                    }
                } else {
                    // On the deposit side the field is hidden only when a password is saved, a
                    // session or password exists, and the device is online. In every other case it
                    // stays visible but switches to a text account password.
                    if (SettingManager.getInstance().isPasswordSaved() && AuthenticationManager.getInstance().isSessionOrPasswordExist() && NetworkUtil.isInternetConnected()) {
                        password.setVisibility(View.GONE);
                        passwordLayout.setVisibility(View.GONE);
                    }
                    password.setHint(getResources().getString(R.string.input_your_account_password));
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    password.setSelection(password.getText().length());
                    if (passwordLayout.getError() != null) {
                        passwordLayout.setError(getString(R.string.input_your_account_password));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Wrapped in SingleClickListener and passed to the connection dialog, so the user can
        // retry the same transaction over SMS.
        sendBySmsClickListener = new SingleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendWithSms();
            }
        });

        payButton.setOnClickListener(new SingleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks the payment when fewer than five characters are typed, unless the current
                // page is a deposit and a saved password and session exist. For example, an empty
                // field passes for such a deposit, but four digits on a card page show the length
                // error.
                if (password.getText().length() < 5 && !(SettingManager.getInstance().isPasswordSaved() && AuthenticationManager.getInstance().isSessionOrPasswordExist() && array.get(currentCardPosition))) {
                    password.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.VISIBLE);
                    SnackUtil.makeSnackBar(getContext(), getView(), Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.password_length_error));
                } else {
                    // Source, owning fragment and source type are set on the transaction before
                    // any request or SMS path, because both read them later. The source type comes
                    // from whichever side the current page shows.
                    AccountCard source = AccountManager.getInstance().getFilteredAccount(currentCardPosition);
                    transaction.setSource(source);
                    transaction.setFragment(PaymentConfirmation.this);
                    transaction.setSourceType(array.get(currentCardPosition) ? AccountType.DEPOSIT : AccountType.CARD);
                    // An empty field on a card page stops with a card-password error. On a deposit
                    // page it stops only when no saved password or session is available. Otherwise
                    // an empty field proceeds, and no password is set on the transaction here.
                    if (StringUtil.isNullOrEmptyString(password.getText().toString())) {
                        if (!array.get(currentCardPosition)) {
                            password.requestFocus();
                            passwordLayout.setError(getString(R.string.input_your_card_password));
                            return;
                        } else {
                            if (!SettingManager.getInstance().isPasswordSaved() || !AuthenticationManager.getInstance().isSessionOrPasswordExist()) {
                                password.setVisibility(View.VISIBLE);
                                passwordLayout.setVisibility(View.VISIBLE);
                                password.requestFocus();
                                passwordLayout.setError(getString(R.string.input_your_account_password));
                                return;
                            }
                        }
                    } else {
                        // When the resource switch is on, the typed password goes through
                        // StringUtil.convertToEnglishNumbers before it is stored on the
                        // transaction.
                        transaction.setPassword(getResources().getBoolean(R.bool.convert_all_input_numbers_to_english_numbers) ? StringUtil.convertToEnglishNumbers(password.getText().toString()) : password.getText().toString());
                    }
                    // Offline: with SMS transactions enabled, the app either sends at once when
                    // the SMS connection setting is on, or shows a connection dialog that offers
                    // SMS through sendBySmsClickListener. With SMS disabled, the dialog has no SMS
                    // action.
                    if (!NetworkUtil.isInternetConnected()) {
                        password.setVisibility(View.VISIBLE);
                        passwordLayout.setVisibility(View.VISIBLE);
                        if (getResources().getBoolean(R.bool.sms_transaction_enable)) {
                            if (SettingManager.getInstance().isSmsConnection()) {
                                sendWithSms();
                            } else {
                                showConnectionChooseDialog(getString(R.string.connection_error), getString(R.string.send_request_error), null, sendBySmsClickListener, null);
                            }
                        } else {
                            showConnectionChooseDialog(getString(R.string.connection_error), getString(R.string.send_request_error), null, null, null);
                        }
                    } else {
                        // Online: progress starts before the pending record is saved, and the
                        // returned id is kept so that the later callReady, delete and receipt
                        // steps all refer to the same record.
                        startProgress();
                        transactionId = transaction.savePending(-1L);
                        // The instanceof chain passes the pending id to prepareCall for one of the
                        // five transaction kinds. Any other kind gets a pending record and
                        // progress but starts no request here.
                        if (transaction instanceof TransferTransaction) {
                            ((TransferTransaction) transaction).prepareCall(transaction.getOnPrepareCallListener(), transactionId);
                        } else if (transaction instanceof ChargeTransaction) {
                            ((ChargeTransaction) transaction).prepareCall(transaction.getOnPrepareCallListener(), transactionId);
                        } else if (transaction instanceof ChargePinTransaction) {
                            ((ChargePinTransaction) transaction).prepareCall(transaction.getOnPrepareCallListener(), transactionId);
                        } else if (transaction instanceof BillTransaction) {
                            ((BillTransaction) transaction).prepareCall(transaction.getOnPrepareCallListener(), transactionId);
                        } else if (transaction instanceof LoanTransaction) {
                            ((LoanTransaction) transaction).prepareCall(transaction.getOnPrepareCallListener(), transactionId);
                        }
                    }
                }
            }
        }));
    }

    /**
     * Checks the password length and that source and target differ, then either opens the card
     * edit page for a card missing details or sends the transaction by SMS behind a waiting
     * dialog.
     */
    private void sendWithSms() {
        if (password.getText().length() < 5) {
            SnackUtil.makeSnackBar(getContext(), getView(), Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.password_length_error));
        } else if (transaction.getSourceType() == AccountType.DEPOSIT && transaction.getSource().getDepositNumber().equals(transaction.getExtraData().get("target_num"))) {
            SnackUtil.makeSnackBar(MBankApplication.appContext, getView(), Snackbar.LENGTH_LONG, SnackType.ERROR, getResources().getString(R.string.source_and_target_equal_error));
            transaction.delete(transactionId);
            finishProgress();
        } else if ((transaction.getSourceType() == AccountType.CARD || transaction.getSourceType() == AccountType.CARD_SHETAB) && transaction.getSource().getPan().equals(transaction.getExtraData().get("target_num"))) {
            SnackUtil.makeSnackBar(MBankApplication.appContext, getView(), Snackbar.LENGTH_LONG, SnackType.ERROR, getResources().getString(R.string.source_and_target_equal_error));
            finishProgress();
        } else {
            // The typed password is stored, digit-converted when the switch is on, before the card
            // details are checked, so the SMS request carries it.
            if (!StringUtil.isNullOrEmptyString(password.getText().toString())) {
                transaction.setPassword(getResources().getBoolean(R.bool.convert_all_input_numbers_to_english_numbers) ? StringUtil.convertToEnglishNumbers(password.getText().toString()) : password.getText().toString());
                AccountCard accountCard = transaction.getSource();
                // A card source needs a PAN, CVV2 and expiry date for the SMS path. If any of them
                // is null or empty, the card edit page opens instead, with CARD_MODE set to EDIT.
                if (transaction.getSourceType() == AccountType.CARD && (accountCard.getPan() == null || accountCard.getPan().isEmpty() || accountCard.getCvv2() == null || accountCard.getCvv2().isEmpty() || accountCard.getExpireDate() == null || accountCard.getExpireDate().isEmpty())) {
                    finishProgress();
                    Bundle bundle = new Bundle();
                    bundle.putInt("CARD_MODE", CardManageMode.EDIT.ordinal());
                    // The page index counts positions in the filtered list, so it is mapped back
                    // to the matching index in the full account list before it goes to the edit
                    // page.
                    bundle.putInt("position", AccountManager.getInstance().findIndexOfFilteredIndex(currentCardPosition));
                    fragmentCommandListener.openFragment(1010, bundle);
                } else {
                    // Records SMS as the connection status before sending. The dialog shows a
                    // countdown of 10 with a cancel button, and its listener ignores every event.
                    SettingManager.getInstance().setConnectionStatus(ConnectionStatus.SMS);
                    showDialogWithTimer(MBankApplication.appContext.getString(R.string.wait_dialog_title_sending_sms), MBankApplication.appContext.getString(R.string.wait_dialog_desc_hold_for_sms_response), MBankApplication.appContext.getString(R.string.cancel), 10L, new ShowDialogWithTimerListener() {
                        @Override
                        public void onJobDone() {

                        }

                        @Override
                        public void onCanceled() {

                        }

                        @Override
                        public void onTimerFinished() {

                        }
                    });
                    // The waiting dialog stays up until an SMS callback replaces it, or until
                    // updateUIWithReceivedSMS dismisses it.
                    SendRequestBySms(transaction);
                }
            } else {
                // With an empty field, the error message follows the side the current page shows,
                // and focus moves to the password field.
                if (array.get(currentCardPosition)) {
                    password.requestFocus();
                    passwordLayout.setError(getString(R.string.input_your_account_password));
                } else {
                    password.requestFocus();
                    passwordLayout.setError(getString(R.string.input_your_card_password));
                }
            }
        }
    }

    /**
     * Hides the soft keyboard before switching pages, so it does not stay over the receipt.
     */
    private void openReceiptFragment() {
        ReceiptFragment receiptFragment = new ReceiptFragment();
        // The receipt opens whatever record transactionId holds at that moment: the pending id, or
        // the history id set from an SMS reply.
        receiptFragment.setId(transactionId);
        Utils.hideKeyboard(getActivity());
        startFragment(receiptFragment);
    }

    /**
     * Hands the transaction to SmsRequestManager with the
     * AUTHENTICATION_CODE_ACH_TRANSFER_RESPONSE value for every transaction kind. The listener
     * turns each outcome into a dialog or a snackbar plus a log line.
     */
    private void SendRequestBySms(BaseTransaction transaction) {
        SmsRequestManager.getInstance().sendRequestSms(transaction, AUTHENTICATION_CODE_ACH_TRANSFER_RESPONSE, new SmsRequestListener() {
            @Override
            public void onSmsSendComplete(int smsCode, int sequenceCode) {
                AppLog.logV("onSmsSendComplete", String.valueOf(smsCode));
                showDialogWithTimer(getString(R.string.wait_dialog_title_sms_sent), getString(R.string.wait_dialog_desc_hold_for_sms_response), getString(R.string.wait_dialog_btn_title), 10L, new ShowDialogWithTimerListener() {
                    @Override
                    public void onJobDone() {

                    }

                    @Override
                    public void onCanceled() {

                    }

                    @Override
                    public void onTimerFinished() {

                    }
                });
            }

            @Override
            public void onSmsPermissionNotGranted(int smsCode) {
                SnackUtil.makeSnackBar(getActivity(), mainView, Snackbar.LENGTH_LONG, SnackType.NORMAL, getResources().getString(R.string.please_grant_sms_access));
                AppLog.logD("onSmsPermissionNotGranted", String.valueOf(smsCode));
            }

            @Override
            public void onSmsEncryptionFailed(int smsCode) {
                SnackUtil.makeSmsNotSentSnackBar(getActivity(), mainView, 3);
                AppLog.logD("onSmsEncryptionFailed", String.valueOf(smsCode));
            }

            @Override
            public void onSmsSizeOverload(int smsCode) {
                SnackUtil.makeSmsOverloadSnackBar(getActivity(), mainView);
                AppLog.logD("onSmsSizeOverload", String.valueOf(smsCode));
            }

            @Override
            public void onSmsNotSend(int smsCode,int smsSendErrorCode) {
                SnackUtil.makeSmsNotSentSnackBar(getActivity(), mainView, smsSendErrorCode);
                AppLog.logD("onSmsNotSend", String.valueOf(smsCode));
            }

            @Override
            public void onSmsOperationNotSupported(int smsCode, String notSupportedOperation) {
                AppLog.logD("onSmsOperationNotSupported", String.valueOf(smsCode));
                SnackUtil.makeSnackBar(MBankApplication.appContext, mainView, Snackbar.LENGTH_LONG, SnackType.ERROR, notSupportedOperation);
            }
        });
    }

    /**
     * Filters the account list according to the transaction kind, then builds one page per
     * filtered account and records the side each page starts on.
     */
    private void setViewPager() {
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        // The list is cleared first, so its size and indices match the pages added below even when
        // the pager is rebuilt.
        array.clear();
        // For transfers, the filter depends on target_type. DEPOSIT uses (true, true, false), IBAN
        // and INS_TRANSFER use (true, false, false), and CARD or CARD_SHETAB use (false, true,
        // false). Any other target type leaves the previous filter in place.
        if (transaction instanceof TransferTransaction) {
            if (AccountType.valueOf(transaction.getExtraData().get("target_type")) != AccountType.CARD && AccountType.valueOf(transaction.getExtraData().get("target_type")) != AccountType.CARD_SHETAB) {
                if (AccountType.valueOf(transaction.getExtraData().get("target_type")) == AccountType.DEPOSIT) {
                    AccountManager.getInstance().filterList(true, true, false);
                } else if (AccountType.valueOf(transaction.getExtraData().get("target_type")) == AccountType.IBAN || AccountType.valueOf(transaction.getExtraData().get("target_type")) == AccountType.INS_TRANSFER) {
                    AccountManager.getInstance().filterList(true, false, false);
                }
            } else {
                AccountManager.getInstance().filterList(false, true, false);
            }
        } else if (transaction instanceof ChargeTransaction) {
            // Charge and charge-PIN purchases take their third filter flag from the
            // buy_charge_with_shetab_card switch. Bills allow every flag.
            AccountManager.getInstance().filterList(true, true, getResources().getBoolean(R.bool.buy_charge_with_shetab_card));
        } else if (transaction instanceof ChargePinTransaction) {
            AccountManager.getInstance().filterList(true, true, getResources().getBoolean(R.bool.buy_charge_with_shetab_card));
        } else if (transaction instanceof BillTransaction) {
            AccountManager.getInstance().filterList(true, true, true);
        } else if (transaction instanceof LoanTransaction) {
            // Loan payments take their second and third flags from the bank-card and Shetab-card
            // resource switches.
            AccountManager.getInstance().filterList(true, getResources().getBoolean(R.bool.bank_card_available_for_loan_payment), getResources().getBoolean(R.bool.shetab_card_available_for_loan_payment));
        }
        // Each page receives its filtered position in its arguments and reports side changes back
        // through onViewChanged.
        for (int i = 0; i < AccountManager.getInstance().getFilteredAccountSize(); i++) {
            DepositCardPaymentFragment fragment = new DepositCardPaymentFragment();
            fragment.setCardStateListener(this);
            Bundle bundle = new Bundle();
            bundle.putInt("position", i);
            fragment.setArguments(bundle);
            viewPagerAdapter.addFragment(fragment);
            // An account without a bank card starts on its deposit side, marked true. Every other
            // account starts on its card side, marked false.
            array.add(!AccountManager.getInstance().getFilteredAccount(i).isBankCardAvailable());
        }
        viewPager.setClipToPadding(false);
        // The horizontal padding of 80 pixels, together with setClipToPadding(false), lets the
        // neighbouring cards show at both edges. The 20-pixel page margin keeps them apart.
        viewPager.setPadding(80, 0, 80, 0);
        viewPager.setPageMargin(20);
        // Keeps up to three pages on each side of the current one alive, so their fragments and
        // their reported sides are not rebuilt while scrolling.
        viewPager.setOffscreenPageLimit(3);
        // On first build the pager starts on the last account. For example, with four filtered
        // accounts it opens at index 3. With none, the value becomes -1.
        if (currentCardPosition == -1) {
            currentCardPosition = AccountManager.getInstance().getFilteredAccountSize() - 1;
        }
        // The adapter is attached before the current item is set, because setCurrentItem needs the
        // pages to exist.
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(currentCardPosition);
    }

    @Override
    public void onViewChanged(final int position, boolean showDeposit) {
        array.set(position, showDeposit);
        if (position == currentCardPosition) {
            if (!NetworkUtil.isInternetConnected()) {
                password.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.VISIBLE);
            }
            // Switching to the card side forces a numeric field and clears it. This stops an
            // account password typed earlier from being sent as a card password, and the reverse
            // on the other branch.
            if (!showDeposit) {
                password.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.VISIBLE);
                password.setHint(getResources().getString(R.string.input_your_card_password));
                password.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                password.setSelection(password.getText().length());
                if (passwordLayout.getError() != null) {
                    passwordLayout.setError(getString(R.string.input_your_card_password));
                }
                password.setText("");
            } else {
                // On the deposit side the keyboard and field are hidden under the same
                // saved-password, session and online test used in onPageSelected.
                if (SettingManager.getInstance().isPasswordSaved() && AuthenticationManager.getInstance().isSessionOrPasswordExist() && NetworkUtil.isInternetConnected()) {
                    Utils.hideKeyboard(getActivity());
                    password.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.GONE);
                }
                password.setHint(getResources().getString(R.string.input_your_account_password));
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                password.setSelection(password.getText().length());
                if (passwordLayout.getError() != null) {
                    passwordLayout.setError(getString(R.string.input_your_account_password));
                }
                password.setText("");
            }
        }
    }

    @Override
    public void onAuthenticationComplete(int authenticationCode, BaseRequest.Builder authenticatedBuilder, long transactionId) {
        transferService = ServiceGenerator.getInstance().createService(TransferService.class);
        paymentService = ServiceGenerator.getInstance().createService(PaymentService.class);
        loanService = ServiceGenerator.getInstance().createService(LoanService.class);
        // ACH: a multi-signature source goes through the cartable ACH request instead of the
        // direct one. Both carry the amount, source deposit, target IBAN, owner name and tracker
        // id.
        if (authenticationCode == AUTHENTICATION_CODE_ACH_TRANSFER_RESPONSE) {
            if (!getTransaction().getSource().isMultiSignature()) {
                AchTransferRequest.Builder builder = new AchTransferRequest.Builder(authenticatedBuilder);
                builder.amount(getTransaction().getAmount())
                        .ownerName(getTransaction().getExtraData().get("target_name"))
                        .shebaNumber(getTransaction().getExtraData().get("target_num"))
                        .sourceDepositNumber(getTransaction().getSource().getDepositNumber())
                        .trackerId(getTransaction().getExtraData().get("ref_num"));
                payaCall = transferService.achTransfer(builder.build());
            } else {
                CartableAchNormalTransferRequest.Builder builder = new CartableAchNormalTransferRequest.Builder(authenticatedBuilder);
                builder.amount(getTransaction().getAmount())
                        .sourceDepositNumber(getTransaction().getSource().getDepositNumber())
                        .ibanNumber(getTransaction().getExtraData().get("target_num"))
                        .ownerName(getTransaction().getExtraData().get("target_name"))
                        .trackerId(getTransaction().getExtraData().get("ref_num"));
                payaCall = transferService.cartableACHNormalTransfer(builder.build());
            }
            // With the agreement switch on, the built call is sent only when the checkbox is
            // ticked. Otherwise the user sees an error, progress stops and the pending record is
            // deleted. Building a Retrofit Call does not execute it, so nothing is sent for an
            // unchecked box.
            if (getResources().getBoolean(R.bool.show_ach_agreement)) {
                if (terms.isChecked())
                    transaction.getOnPrepareCallListener().callReady(payaCall, transactionId);
                else {
                    SnackUtil.makeSnackBar(getContext(), getView(), Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.you_must_agree));
                    finishProgress();
                    transaction.delete(transactionId);
                }
            } else {
                transaction.getOnPrepareCallListener().callReady(payaCall, transactionId);
            }
        } else if (authenticationCode == AUTHENTICATION_CODE_RTGS_TRANSFER_RESPONSE) {
            // A contact is loaded only when people_id is present, non-empty and not "-1". Its
            // stored name then takes the place of target_name when the receiver name is split.
            People p = null;
            if (getTransaction().getExtraData().containsKey("people_id") && !StringUtil.isNullOrEmptyString(getTransaction().getExtraData().get("people_id")) && !getTransaction().getExtraData().get("people_id").equals("-1")) {
                p = People.findById(People.class, Long.valueOf(getTransaction().getExtraData().get("people_id")));
            }
            if (!getTransaction().getSource().isMultiSignature()) {
                // The receiver name is the first space-separated word and the family name is the
                // second. For example, "first second third" sends "first" and "second", and a
                // one-word name sends an empty family name.
                RtgsNormalTransferRequest.Builder builder = new RtgsNormalTransferRequest.Builder(authenticatedBuilder);
                builder.trackerId(getTransaction().getExtraData().get("ref_num"))
                        .amount(getTransaction().getAmount())
                        .destinationIbanNumber(getTransaction().getExtraData().get("target_num"))
                        .receiverName(p != null ? p.getName().split(" ")[0] : getTransaction().getExtraData().get("target_name").split(" ")[0])
                        .receiverFamily(nameWord(p != null ? p.getName() : getTransaction().getExtraData().get("target_name"), 1))
                        .sourceDepositNumber(getTransaction().getSource().getDepositNumber());
                satna = transferService.rtgsTransfer(builder.build());
            } else {
                CartableRTGSNormalTransferRequest.Builder builder = new CartableRTGSNormalTransferRequest.Builder(authenticatedBuilder);
                builder.amount(getTransaction().getAmount())
                        .trackerId(getTransaction().getExtraData().get("ref_num"))
                        .sourceDepositNumber(getTransaction().getSource().getDepositNumber())
                        .destinationIbanNumber(getTransaction().getExtraData().get("target_num"))
                        .receiverName(p != null ? p.getName().split(" ")[0] : getTransaction().getExtraData().get("target_name").split(" ")[0])
                        .receiverFamily(nameWord(p != null ? p.getName() : getTransaction().getExtraData().get("target_name"), 1));
                satna = transferService.cartableRTGSNormalTransfer(builder.build());
            }
            transaction.getOnPrepareCallListener().callReady(satna, transactionId);
        } else if (authenticationCode == AUTHENTICATION_CODE_CARD_TRANSFER_RESPONSE || authenticationCode == AUTHENTICATION_CODE_CARD_SHETAB_TRANSFER_RESPONSE) {
            CardTransferRequest.Builder builder = new CardTransferRequest.Builder(authenticatedBuilder);
            builder.amount(getTransaction().getAmount())
                    .destination(getTransaction().getExtraData().get("target_num"))
                    .destinationType(getTransaction().getExtraData().get("target_type_destination_transfer"))
                    .pan(getTransaction().getSource().getPan())
                    .trackerId(getTransaction().getExtraData().get("ref_num"));
            Call<CardTransferResponse> cardCall = transferService.cardTransfer(builder.build());
            transaction.getOnPrepareCallListener().callReady(cardCall, transactionId);
        } else if (authenticationCode == AUTHENTICATION_CODE_DEPOSIT_TRANSFER_RESPONSE) {
            if (getTransaction().getSourceType() == AccountType.DEPOSIT) {
                if (!getTransaction().getSource().isMultiSignature()) {
                    NormalTransferRequest.Builder builder = new NormalTransferRequest.Builder(authenticatedBuilder);
                    builder.trackerId(getTransaction().getExtraData().get("ref_num"))
                            .amount(getTransaction().getAmount())
                            .destinationDeposit(getTransaction().getExtraData().get("target_num"))
                            .sourceDeposit(getTransaction().getSource().getDepositNumber());
                    normalCall = transferService.normalTransfer(builder.build());
                } else {
                    CartableNormalTransferRequest.Builder builder = new CartableNormalTransferRequest.Builder(authenticatedBuilder);
                    builder.trackerId(getTransaction().getExtraData().get("ref_num"))
                            .amount(getTransaction().getAmount())
                            .destinationDeposit(getTransaction().getExtraData().get("target_num"))
                            .sourceDeposit(getTransaction().getSource().getDepositNumber());
                    normalCall = transferService.cartableNormalTransfer(builder.build());
                }
                transaction.getOnPrepareCallListener().callReady(normalCall, transactionId);
            } else if (getTransaction().getSourceType() == AccountType.CARD) {
                CardTransferRequest.Builder builder = new CardTransferRequest.Builder(authenticatedBuilder);
                builder.amount(getTransaction().getAmount())
                        .destination(getTransaction().getExtraData().get("target_num"))
                        .destinationType(getTransaction().getExtraData().get("target_type_destination_transfer"))
                        .pan(getTransaction().getSource().getPan())
                        .trackerId(getTransaction().getExtraData().get("ref_num"));
                Call<CardTransferResponse> cardCall = transferService.cardTransfer(builder.build());
                transaction.getOnPrepareCallListener().callReady(cardCall, transactionId);
            }
        } else if (authenticationCode == BILL_TRANSACTION_AUTHENTICATION_MANAGER) {
            // Bills accept both card types and pay by PAN. A deposit source pays by deposit
            // number. Both send bill_id and pay_id.
            if (getTransaction().getSourceType() == AccountType.CARD || getTransaction().getSourceType() == AccountType.CARD_SHETAB) {
                BillCardPaymentRequest.Builder builder = new BillCardPaymentRequest.Builder(authenticatedBuilder);
                builder.trackerId(getTransaction().getExtraData().get("ref_num"))
                        .pan(getTransaction().getSource().getPan())
                        .billId(getTransaction().getExtraData().get("bill_id"))
                        .payId(getTransaction().getExtraData().get("pay_id"));
                Call<BillPaymentResponse> call = paymentService.payBillByCard(builder.build());
                transaction.getOnPrepareCallListener().callReady(call, transactionId);
            } else if (getTransaction().getSourceType() == AccountType.DEPOSIT) {
                BillDepositPaymentRequest.Builder builder = new BillDepositPaymentRequest.Builder(authenticatedBuilder);
                builder.trackerId(getTransaction().getExtraData().get("ref_num"))
                        .depositNumber(getTransaction().getSource().getDepositNumber())
                        .billId(getTransaction().getExtraData().get("bill_id"))
                        .payId(getTransaction().getExtraData().get("pay_id"));
                Call<BillPaymentResponse> call = paymentService.payBillByDeposit(builder.build());
                transaction.getOnPrepareCallListener().callReady(call, transactionId);
            }
        } else if (authenticationCode == CHARGE_TRANSACTION_AUTHENTICATION_MANAGER) {
            // One top-up builder is shared by both sources. Only the source field differs, between
            // deposit number and PAN, along with the endpoint.
            TopUpRequest.Builder builder = new TopUpRequest.Builder(authenticatedBuilder);
            if (getTransaction().getSourceType() == AccountType.DEPOSIT) {
                builder.amount(getTransaction().getAmount())
                        .trackerId(getTransaction().getExtraData().get("ref_num"))
                        .productId(getTransaction().getExtraData().get("product_id"))
                        .vendorId(getTransaction().getExtraData().get("service_type"))
                        .sourceDeposit(getTransaction().getSource().getDepositNumber())
                        .destPhoneNumber(getTransaction().getExtraData().get("dest_phone_number"));
                Call<TopUpResponse> call = paymentService.getTopUpByDeposit(builder.build());
                transaction.getOnPrepareCallListener().callReady(call, transactionId);
            } else if (getTransaction().getSourceType() == AccountType.CARD) {
                builder.amount(getTransaction().getAmount())
                        .trackerId(getTransaction().getExtraData().get("ref_num"))
                        .productId(getTransaction().getExtraData().get("product_id"))
                        .vendorId(getTransaction().getExtraData().get("service_type"))
                        .pan(getTransaction().getSource().getPan())
                        .destPhoneNumber(getTransaction().getExtraData().get("dest_phone_number"));
                Call<TopUpResponse> call = paymentService.getTopUpByCard(builder.build());
                transaction.getOnPrepareCallListener().callReady(call, transactionId);
            }
        } else if (authenticationCode == CHARGE_PIN_TRANSACTION_AUTHENTICATION_MANAGER) {
            // Charge PIN purchases mirror the top-up branch but carry no destination phone number.
            ChargePinRequest.Builder builder = new ChargePinRequest.Builder(authenticatedBuilder);
            if (getTransaction().getSourceType() == AccountType.DEPOSIT) {
                builder.amount(getTransaction().getAmount())
                        .trackerId(getTransaction().getExtraData().get("ref_num"))
                        .productId(getTransaction().getExtraData().get("product_id"))
                        .vendorId(getTransaction().getExtraData().get("service_type"))
                        .sourceDeposit(getTransaction().getSource().getDepositNumber());
                Call<ChargePinResponse> call = paymentService.getChargePinByDeposit(builder.build());
                transaction.getOnPrepareCallListener().callReady(call, transactionId);
            } else if (getTransaction().getSourceType() == AccountType.CARD) {
                builder.amount(getTransaction().getAmount())
                        .trackerId(getTransaction().getExtraData().get("ref_num"))
                        .productId(getTransaction().getExtraData().get("product_id"))
                        .vendorId(getTransaction().getExtraData().get("service_type"))
                        .pan(getTransaction().getSource().getPan());
                Call<ChargePinResponse> call = paymentService.getChargePinByCard(builder.build());
                transaction.getOnPrepareCallListener().callReady(call, transactionId);
            }

        } else if (authenticationCode == LOAN_TRANSACTION_AUTHENTICATION_MANAGER) {
            if (getTransaction().getSourceType() == AccountType.DEPOSIT) {
                // Deposit loan payments send the fixed payment method "CUSTOM_DEPOSIT" along with
                // the chosen deposit number. The card branch sends the amount as applyAmount
                // together with the PAN.
                PayLoanRequest.Builder builder = new PayLoanRequest.Builder(authenticatedBuilder);
                builder.amount(getTransaction().getAmount())
                        .loanNumber(getTransaction().getExtraData().get("loan_number"))
                        .customDepositNumber(getTransaction().getSource().getDepositNumber())
                        .paymentMethod("CUSTOM_DEPOSIT");
                Call<PayLoanResponse> call = loanService.payLoanByDeposit(builder.build());
                transaction.getOnPrepareCallListener().callReady(call, transactionId);
            } else if (getTransaction().getSourceType() == AccountType.CARD) {
                CardPayLoanRequest.Builder builder = new CardPayLoanRequest.Builder(authenticatedBuilder);
                builder.applyAmount(getTransaction().getAmount())
                        .loanNumber(getTransaction().getExtraData().get("loan_number"))
                        .pan(getTransaction().getSource().getPan());
                Call<CardPayLoanResponse> call = loanService.payLoanByCard(builder.build());
                transaction.getOnPrepareCallListener().callReady(call, transactionId);
            }
        } else if (authenticationCode == AUTHENTICATION_CODE_INSTITUTE_TRANSFER_RESPONSE) {
            // The institutional transfer uses the stored username as payer name, target_num as
            // payment id, selectedInstituteId from extra data and an empty description.
            InstitutionalTransferRequest.Builder builder = new InstitutionalTransferRequest.Builder(authenticatedBuilder);
            builder.amount(getTransaction().getAmount())
                    .trackerId(getTransaction().getExtraData().get("ref_num"))
                    .description("")
                    .institutionId(getTransaction().getExtraData().get("selectedInstituteId"))
                    .payerName(SettingManager.getInstance().getUsername())
                    .paymentId(getTransaction().getExtraData().get("target_num"))
                    .sourceDepositNumber(getTransaction().getSource().getDepositNumber());
            Call<InstitutionalTransferResponse> cardCall = transferService.institutionalTransfer(builder.build());
            transaction.getOnPrepareCallListener().callReady(cardCall, transactionId);
        }
    }

    /**
     * Returns the word at the given index after splitting on single spaces, or an empty string
     * when there are fewer words. For example, "a b" with index 1 gives "b", and "a" with index 1
     * gives "".
     */
    private static String nameWord(String name, int index) {
        String[] words = name.split(" ");
        return index < words.length ? words[index] : "";
    }

    @Override
    public void onRegisterNotComplete(int authenticationCode, long transactionId, AppPageFragment appPageFragment) {
        SnackUtil.makeRegisterNotCompleteSnackBar(appPageFragment);
        finishProgress();
        transaction.delete(transactionId);
    }

    @Override
    public void onCardInformationNotComplete(int authenticationCode, long transactionId) {
        // Only the codes that can involve a card (bill, charge, card transfers, charge PIN and
        // loan) react here. They drop the pending record and open the card edit page for the
        // current account. Other codes are ignored.
        if (authenticationCode == BILL_TRANSACTION_AUTHENTICATION_MANAGER || authenticationCode == CHARGE_TRANSACTION_AUTHENTICATION_MANAGER || authenticationCode == AUTHENTICATION_CODE_CARD_TRANSFER_RESPONSE || authenticationCode == AUTHENTICATION_CODE_CARD_SHETAB_TRANSFER_RESPONSE ||
                authenticationCode == CHARGE_PIN_TRANSACTION_AUTHENTICATION_MANAGER || authenticationCode == LOAN_TRANSACTION_AUTHENTICATION_MANAGER) {
            finishProgress();
            transaction.delete(transactionId);
            Bundle bundle = new Bundle();
            bundle.putInt("CARD_MODE", CardManageMode.EDIT.ordinal());
            // As in sendWithSms, the filtered page index is mapped back to the full-list index
            // expected by the edit page.
            bundle.putInt("position", AccountManager.getInstance().findIndexOfFilteredIndex(currentCardPosition));
            fragmentCommandListener.openFragment(1010, bundle);
        }
    }

    @Override
    public void updateUIWithReceivedSMS(long notificationId) {
        Notification notification = Notification.findById(Notification.class, notificationId);
        if (notification != null) {
            // The status is set to false and saved before the receipt opens.
            notification.setStatus(false);
            notification.save();
            // Takes the first history row linked to this notification. get(0) throws if no row is
            // linked.
            TransactionHistory history = TransactionHistory.find(TransactionHistory.class, "NOTIFICATION_ID=?", String.valueOf(notification.getId())).get(0);
            // Replaces the pending id so that openReceiptFragment shows the row matched by the SMS
            // reply.
            transactionId = history.getId();
            // Closes the waiting dialog from the SMS flow before the page switches to the receipt.
            dismissDialogWithTimer();
            openReceiptFragment();
        }
    }
}
