/*
 * Collects a four-part loan number and an amount and starts a loan payment, online when connected
 * or by an SMS request when offline and allowed. readArguments fills the fields from arguments or
 * from a stored loan detail and locks the number fields, and onResume copies the due amount into
 * the amount field. The static startLoanPayment looks up the loan owner's name on the server, then
 * executeLoanPayment builds a LoanPayment, pushes a confirmation page and, when the payment's
 * server call succeeds, saves the transaction and opens a receipt. The static cancelCallback and
 * smsCallback are shared by all instances: setupListeners sets them, onDestroy clears them only
 * while they still belong to this instance, and the SMS route is offered only while both are set.
 */
package com.lannedor.mbank.fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import io.reactivex.functions.Consumer;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import androidx.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.map.R;
import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.ConnectionStatus;
import com.lannedor.mbank.enums.LoanPayStatus;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.network.request.OwnerRequest;
import com.lannedor.mbank.network.response.CardPayLoanResponse;
import com.lannedor.mbank.network.response.LoanDetailResponse;
import com.lannedor.mbank.network.response.OwnerResponse;
import com.lannedor.mbank.network.response.PayLoanResponse;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ApiCallback3;
import unnamed.ApiCallback2;
import unnamed.ApiClient;
import unnamed.AccountManager;
import unnamed.AmountFormatter;
import unnamed.AmountTextWatcher;
import unnamed.AppUtils;
import unnamed.CancelCallback;
import unnamed.ClickListenerWrapper;
import unnamed.KeyboardUtil2;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.OperatorParams;
import unnamed.ApiService;
import unnamed.TransferSubscriberCallback;
import unnamed.LoanPayment;
import unnamed.PersianDate;
import unnamed.PreferenceStore;
import unnamed.PreferenceStore2;
import unnamed.SettingManager;
import unnamed.SmsCallback;
import unnamed.SmsManager;
import com.lannedor.mbank.interfaces.SmsRequest;
import unnamed.SnackUtil;
import unnamed.SupportPopup;
import unnamed.CouchbaseSyncManager;

public class PayLoanFragment extends AppPageFragment {
    /**
     * Shared across instances and non-null only after some instance's setupListeners; besides
     * being passed to progress dialogs, it gates the SMS route in startLoanPayment.
     */
    private static CancelCallback cancelCallback;
    /**
     * Listener handed to SmsManager for every SMS send; the last instance to run setupListeners
     * owns it.
     */
    private static SmsCallback smsCallback;
    /**
     * This instance's own listener, kept so onDestroy can tell whether the static field still
     * points to it.
     */
    private SmsCallback ownSmsCallback;
    private CustomEditText loanPart1Edit;
    private CustomEditText loanPart2Edit;
    private CustomEditText loanPart3Edit;
    private CustomEditText loanPart4Edit;
    private CustomEditText amountEdit;
    private TextView amountInWordsView;
    private CustomTextView messageView;
    /**
     * Due amount from the arguments or the stored loan detail; 0 or less means none is known,
     * which clears the amount field and hides the suggestion.
     */
    private long loanAmount;
    private String loanNumber;
    /**
     * Text for messageView, set only by applyLoanDetail; null leaves the view's text unchanged.
     */
    private String message;
    private CustomTextView titleView;

    /**
     * Turned off once the user accepts the tip popup, after which mismatched amounts no longer
     * vibrate or show the tip for this instance.
     */
    private boolean shouldVibrate = true;
    private SupportPopup tipDialog;
    private LinearLayout suggestionLayout;
    /**
     * Amount suggested in the field: loanAmount divided by 10 when the token setting is on, with
     * integer division truncating, e.g. 12345 gives 1234.
     */
    long payableAmount;
    private CustomButton payButton;
    /**
     * Last parsed field value; an empty field leaves the previous value in place.
     */
    private long enteredAmount;

    /**
     * Optional hooks for callers of startLoanPayment: onFail runs on owner-lookup failure or
     * payment error, onPaymentSuccess before the receipt opens.
     */
    interface PaymentCallback {
        void onPaymentSuccess(LoanPayment payment);

        void onFail();
    }

    /**
     * readArguments checks only whether the amount key is present, so even an amount of 0 skips
     * the stored loan detail.
     */
    public static PayLoanFragment newInstance(String loanNumber, long amount) {
        PayLoanFragment fragment = new PayLoanFragment();

        Bundle bundle = new Bundle();
        bundle.putString("loan_number", loanNumber);
        bundle.putLong("amount_amount", amount);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_pay_loan, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText(getString(SettingManager.getInstance().isTokenEnabled() ? R.string.title_tamin_ejtemaei : R.string.title_loan_pay));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (message != null) {
            messageView.setText(message);
        }

        if (loanAmount > 0) {
            // Example with the token setting on: loanAmount 50000 puts "5000" in the field, while
            // the words line is built from the unscaled 50000.
            payableAmount = SettingManager.getInstance().isTokenEnabled() ? loanAmount / 10 : loanAmount;
            amountEdit.setText(String.valueOf(payableAmount));
            amountInWordsView.setText(AmountFormatter.toWords(this.loanAmount));
            // Closes any tip popup left over from an earlier amount check.
            if (tipDialog != null)
                tipDialog.dismiss();
        } else {
            amountEdit.setText("");
            amountInWordsView.setText("");
        }
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        // Without arguments the number fields stay empty and editable.
        if (getArguments() == null)
            return;
        loanNumber = getArguments().getString("loan_number");
        if (getArguments().containsKey("amount_amount")) {
            loanAmount = getArguments().getLong("amount_amount");
        } else {
            // No amount argument, so the stored loan detail may set loanAmount and message.
            applyLoanDetail(PreferenceStore.getLoanDetail(loanNumber));
        }
        // An empty loan number leaves the four number fields editable.
        if (TextUtils.isEmpty(loanNumber)) {
            return;
        }
        String[] split = loanNumber.split(Pattern.quote("."));

        loanPart1Edit.setText(split[0]);
        loanPart2Edit.setText(split[1]);
        loanPart3Edit.setText(split[2]);
        loanPart4Edit.setText(split[3]);

        // A loan number passed in cannot be edited.
        loanPart1Edit.setEnabled(false);
        loanPart2Edit.setEnabled(false);
        loanPart3Edit.setEnabled(false);
        loanPart4Edit.setEnabled(false);
    }

    /**
     * The overdue amount plus the penalty wins when positive. Otherwise the first
     * NOT_PAID_BEFORE_MATURITY row with a positive unpaid amount sets the amount and a message
     * with its pay date as a Persian date. If no row qualifies, loanAmount stays at or below 0 and
     * message stays null. Example: overdue 0, penalty 0 and one such row with 3000 unpaid gives
     * loanAmount 3000.
     */
    private void applyLoanDetail(LoanDetailResponse loanDetailResponse) {
        if (loanDetailResponse == null)
            return;
        // intValue drops any fractional part of the penalty before it is added.
        loanAmount = loanDetailResponse.getTotalMaturedUnpaidAmount() + loanDetailResponse.getPenalty().intValue();
        if (loanAmount > 0) {
            message = getString(R.string.msg_pay_doues);
        } else {
            ArrayList<LoanDetailResponse.LoanRow> loanRows = loanDetailResponse.getLoanRows();
            int size = loanRows.size();
            for (int i = 0; i < size; i++) {
                LoanDetailResponse.LoanRow item = loanRows.get(i);
                // The enum's name is compared with the row's status text, ignoring case.
                if (LoanPayStatus.NOT_PAID_BEFORE_MATURITY.toString().equalsIgnoreCase(item.getPayStatus())) {
                    if (0 < item.getUnpaidAmount()) {
                        PersianDate persianDate = new PersianDate();
                        persianDate.setTimeInMillis(item.getPayDate());
                        message = getString(R.string.before_deadline, persianDate.toDateString());
                        loanAmount = item.getUnpaidAmount();
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected void bindViews() {
        loanPart1Edit = findViewById(R.id.ed_loan_id_part1);
        loanPart2Edit = findViewById(R.id.ed_loan_id_part2);
        loanPart3Edit = findViewById(R.id.ed_loan_id_part3);
        loanPart4Edit = findViewById(R.id.ed_loan_id_part4);
        amountEdit = findViewById(R.id.ed_loan_amount);
        messageView = findViewById(R.id.tv_loan_message);
        titleView = findViewById(R.id.tv_amount_title);
        payButton = findViewById(R.id.btn_primary);
        amountInWordsView = findViewById(R.id.tv_amount_inwords);
        suggestionLayout = findViewById(R.id.layout_suggestion);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Both fields hold the same object, and onDestroy relies on that identity.
        smsCallback = ownSmsCallback = new SmsCallback() {

            @Override
            public void onSmsSent(int smsOperation, int operatorServer) {
                // Once the SMS is sent, a waiting progress is shown whose cancel hook is the
                // shared cancelCallback.
                startPaymentRequest(getString(R.string.msg_progress_waiting_for_owner_title), getString(R.string.msg_progress_waiting_for_owner), getString(R.string.msg_progress_waiting_for_owner_negative), 10, cancelCallback);
            }

            @Override
            public void onNoChange(int status) {
                SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.NORMAL, getResources().getString(R.string.msg_no_change));
            }

            @Override
            public void onSendFailed(int smsOperation) {
                SnackUtil.showByCode(getActivity(), contentView, 3);
            }

            @Override
            public void onSmsError(int smsOperation) {
                SnackUtil.showGenericError(getActivity(), contentView);
            }

            @Override
            public void onOperatorError(int smsOperation, int operatorServer) {
                // The operator server value is passed through as the message code.
                SnackUtil.showByCode(getActivity(), contentView, operatorServer);
            }

            @Override
            public void onSmsOperationNotSupported(int smsOperation, String message) {
                Logger.log("onSmsOperationNotSupported", String.valueOf(smsOperation));
                // The text supplied with the callback is shown as an error snackbar.
                SnackUtil.show(MBankApplication.appContext, contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, message);
            }
        };

        // Each number part moves focus onward once its length equals its integer resource; the
        // fourth part moves to the amount field.
        loanPart1Edit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (loanPart1Edit.getText().length() == getResources().getInteger(R.integer.loan_id_part1)) {
                    loanPart2Edit.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        loanPart2Edit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (loanPart2Edit.getText().length() == getResources().getInteger(R.integer.loan_id_part2)) {
                    loanPart3Edit.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        loanPart3Edit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (loanPart3Edit.getText().length() == getResources().getInteger(R.integer.loan_id_part3)) {
                    loanPart4Edit.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        loanPart4Edit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (loanPart4Edit.getText().length() == getResources().getInteger(R.integer.loan_id_part4)) {
                    amountEdit.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // The Done key goes through the same empty-field checks as the pay button.
        amountEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onPayClicked(v);
                return true;
            }
            return false;
        });

        // The same handler as the Done key, so both run the empty-field checks.
        payButton.setOnClickListener(new ClickListenerWrapper(this::onPayClicked));

        // Cancelling the progress does nothing further here; the value matters because a non-null
        // cancelCallback enables the SMS route.
        cancelCallback = new CancelCallback() {
            @Override
            public void onCanceled() {

            }
        };

        // The field gets AmountTextWatcher, and its text is read back later with
        // AmountFormatter.parse.
        amountEdit.addTextChangedListener(new AmountTextWatcher(amountEdit));

        // wait for typing to pause before checking the entered amount
        RxTextView.afterTextChangeEvents(amountEdit)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createAmountHandler(amountEdit));

        // Tapping the suggestion fills the field with payableAmount and hides the suggestion and
        // words; the text change then feeds the debounced amount check again.
        suggestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEdit.setText(String.valueOf(payableAmount));
                suggestionLayout.setVisibility(View.GONE);
                amountInWordsView.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Checks the four number parts, then the amount, in that order; the first empty field gets
     * focus and an error and stops the payment. The amount's value is not compared with the due
     * amount here.
     */
    private void onPayClicked(View view) {
        if (loanPart1Edit.getText().toString().isEmpty()) {
            loanPart1Edit.requestFocus();
            loanPart1Edit.setError(getString(R.string.msg_dep_num_edit_empty));
            return;
        }
        if (loanPart2Edit.getText().toString().isEmpty()) {
            loanPart2Edit.requestFocus();
            loanPart2Edit.setError(getString(R.string.msg_dep_num_edit_empty));
            return;
        }
        if (loanPart3Edit.getText().toString().isEmpty()) {
            loanPart3Edit.requestFocus();
            loanPart3Edit.setError(getString(R.string.msg_dep_num_edit_empty));
            return;
        }
        if (loanPart4Edit.getText().toString().isEmpty()) {
            loanPart4Edit.requestFocus();
            loanPart4Edit.setError(getString(R.string.msg_dep_num_edit_empty));
            return;
        }
        if (amountEdit.getText().toString().isEmpty()) {
            amountEdit.requestFocus();
            amountEdit.setError(getString(R.string.msg_dep_num_edit_empty));
            return;
        }

        submitPayment();
    }

    /**
     * Wraps checkAmount as the Rx consumer; checkAmount declares Exception to match
     * Consumer.accept.
     */
    private Consumer<? super TextViewAfterTextChangeEvent> createAmountHandler(EditText viewFrom) {
        return event -> checkAmount(viewFrom, event);
    }

    /**
     * Acts only when a due amount is known: it parses the field, shows the suggestion and words,
     * then either hides them on a match or, while shouldVibrate is on, vibrates for 100 ms, shows
     * the tip popup and hides the keyboard. With no due amount it clears the words and hides the
     * suggestion.
     */
    private void checkAmount(EditText viewFrom, TextViewAfterTextChangeEvent event) throws Exception {
        if (loanAmount > 0) {
            if (!TextUtils.isEmpty(viewFrom.getText()))
                enteredAmount = AmountFormatter.parse(viewFrom.getText().toString().trim());

            suggestionLayout.setVisibility(View.VISIBLE);
            amountInWordsView.setVisibility(View.VISIBLE);
            // With the token setting on, the entered value is compared with payableAmount times
            // 10, e.g. payable 5000 against 50000.
            if (enteredAmount != payableAmount * (SettingManager.getInstance().isTokenEnabled() ? 10 : 1)) {
                if (shouldVibrate) {
                    Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    // VibrationEffect exists from API 26; older releases use the plain millisecond
                    // overload.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        v.vibrate(100);
                    }
                    showTipDialog(viewFrom, activity);
                    KeyboardUtil2.hideKeyboard(activity, viewFrom);
                }
            } else {
                suggestionLayout.setVisibility(View.GONE);
                amountInWordsView.setVisibility(View.GONE);
            }
        } else {
            amountInWordsView.setText("");
            suggestionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates a popup anchored to the amount field. Accepting it turns off further vibration and
     * tips and dismisses it, and the popup is kept in tipDialog so onResume can also dismiss it.
     */
    private void showTipDialog(View view, Context context) {

        View layout = LayoutInflater.from(context).inflate(R.layout.pop_blue, null);
        CustomTextView labelTextView = layout.findViewById(R.id.tv_pop_blue);
        Button agreeButton = layout.findViewById(R.id.btn_pop_blue_yes);
        labelTextView.setText(getString(R.string.confirm_minimum_payment));

        tipDialog = new SupportPopup(context, layout);

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouldVibrate = false;
                tipDialog.dismiss();
            }
        });
        tipDialog.showAt(view);
    }

    private void submitPayment() {
        loanNumber = loanPart1Edit.getText().toString().trim() + "." + loanPart2Edit.getText().toString().trim() + "." + loanPart3Edit.getText().toString().trim() + "." + loanPart4Edit.getText().toString().trim();
        startLoanPayment(loanNumber, AmountFormatter.parse(amountEdit.getText().toString()), this, null);
    }

    /**
     * Static so other pages can start a loan payment on their own fragment. When connected, it
     * shows progress and looks up the owner, continuing only if the response has a body. When
     * offline with the SMS resource flag on and both shared callbacks set, it sends the SMS at
     * once if SMS connection is enabled in settings, or else shows a no-network dialog whose
     * button starts the SMS. In every other case it shows the no-network dialog with no action.
     */
    public static void startLoanPayment(final String number, final long amount, AppPageFragment appPageFragment, PaymentCallback paymentCallback) {
        final OwnerRequest request = OwnerRequest.newBuilder().number(number).type("LOAN").pan(AccountManager.getInstance().getPan()).build();

        // Stays null unless both shared callbacks exist, in which case the dialog gets no SMS
        // button.
        ClickListenerWrapper smsClickListener = null;
        final PaymentCallback successCallback = paymentCallback;
        if (cancelCallback != null && smsCallback != null) {
            smsClickListener = new ClickListenerWrapper(view -> startPaymentOnClick(request, amount, appPageFragment, view));
        }
        if (NetworkUtils.isConnected()) {
            appPageFragment.startProgress();
            ApiClient.getInstance().createService(ApiService.class).getOwner(request).enqueue(new ApiCallback3<OwnerResponse>(appPageFragment.getBaseActivity(), "get_owner") {
                @Override
                public void onSuccess(Call<OwnerResponse> call, Response<OwnerResponse> response) {
                    if (response.body() != null) {
                        executeLoanPayment(number, amount, response.body().getName(), appPageFragment, successCallback);
                    }
                }

                @Override
                public void onFailure(Call<OwnerResponse> call, Throwable t) {
                    if (successCallback != null)
                        successCallback.onFail();
                    // The caller's onFail runs before the base failure handling.
                    super.onFailure(call, t);
                }
            });

        } else if (appPageFragment.getResources().getBoolean(R.bool.using_sms_operation2) && cancelCallback != null && smsCallback != null) {
            if (SettingManager.getInstance().isSmsConnection()) {
                startSmsVerification(request, amount, appPageFragment);
            } else {
                appPageFragment.showDefaultConfirmDialog(appPageFragment.getString(R.string.err_bad_network), appPageFragment.getString(R.string.err_no_net), null, smsClickListener, null);
            }
        } else {
            appPageFragment.showDefaultConfirmDialog(appPageFragment.getString(R.string.err_bad_network), appPageFragment.getString(R.string.err_no_net), null, null, null);
        }

    }

    /**
     * Adapts the dialog button click to startSmsVerification.
     */
    private static void startPaymentOnClick(OwnerRequest request, long amount, AppPageFragment modulePageFragment, View view) {
        startSmsVerification(request, amount, modulePageFragment);
    }

    /**
     * Switches the connection status to SMS and shows progress before sending, so the progress is
     * up when SMS results arrive.
     */
    private static void startSmsVerification(OwnerRequest request, long amount, AppPageFragment modulePageFragment) {
        SettingManager.getInstance().setConnectionStatus(ConnectionStatus.SMS);   //Sms operation
        modulePageFragment.startPaymentRequest(modulePageFragment.getString(R.string.msg_progress_pay_loan_title), modulePageFragment.getString(R.string.msg_progress_waiting_for_owner), modulePageFragment.getString(R.string.cancel), 10, cancelCallback);
        sendPaymentRequest(request, amount);
    }

    /**
     * The waiting flag and amount go into preferences before sending; results reach the shared
     * smsCallback, which must be set by then.
     */
    private static void sendPaymentRequest(SmsRequest smsRequest, long amount) {
        PreferenceStore2.putBoolean("waiting_for_owner", true);
        PreferenceStore2.putLong("amount", amount);
        SmsManager.getInstance().send(smsRequest, 2010, smsCallback);
    }

    /**
     * The host activity must be a MainActivity because of the cast. This method builds the payment
     * with its extras (reference number, owner, loan number, target type, amount as text) and only
     * pushes the confirmation page; nothing is enqueued until the payment's callback is invoked
     * with a call. On success the caller is notified first, then the tracking number and balance
     * are taken from whichever response type arrived, the transaction is saved and the receipt
     * opens by server id. On error the caller's onFail runs and the activity state is reset.
     */
    private static void executeLoanPayment(String number, long amount, String ownerName, AppPageFragment appPageFragment, PaymentCallback paymentCallback) {
        MainActivity mainActivity = ((MainActivity) appPageFragment.activity);
        HashMap<String, String> extras = new HashMap<>();
        extras.put("ref_num", AppUtils.generateRefNum(appPageFragment.getContext()));
        extras.put("target_name", ownerName);
        extras.put("loan_number", number);
        extras.put("target_type", AccountType.LOAN_NUMBER.name());
        extras.put("amount", String.valueOf(amount));
        final LoanPayment payment = new LoanPayment(appPageFragment, amount, String.format(appPageFragment.getString(R.string.message_loan_pay_description), number), ownerName, extras, new OperatorParams(R.drawable.ic_top_up));

        payment.setCallback(new TransferSubscriberCallback() {
            @Override
            public <T> void onCall(Call<T> call, long serverId) {
                mainActivity.startProgress();
                call.enqueue(new ApiCallback2<T>(mainActivity, payment) {
                    @Override
                    public void onSuccess(Call<T> call, Response<T> response) {
                        if (paymentCallback != null)
                            paymentCallback.onPaymentSuccess(payment);

                        if (response.body() instanceof PayLoanResponse) {
                            PayLoanResponse payLoanResponse = (PayLoanResponse) response.body();
                            payment.setTrackingNumber(payLoanResponse.getDocumentNumber());
                            Long balance = payLoanResponse.getBalance();
                            if (balance != null) {
                                payment.setBalance(balance);
                                AccountCard depositCard = payment.getSourceCard();
                                depositCard.setLastBalance(balance);
                                // A non-zero blocked amount is stored as -1 and zero stays 0, e.g.
                                // 2500 becomes -1.
                                depositCard.setLastBlockedAmount(depositCard.getLastBlockedAmount() != 0 ? -1L : 0L);
                                depositCard.save();
                            }
                        } else if (response.body() instanceof CardPayLoanResponse) {
                            CardPayLoanResponse payLoanResponse = (CardPayLoanResponse) response.body();
                            payment.setTrackingNumber(payLoanResponse.getTrackingNumber());
                            Long balance = payLoanResponse.getLedgerBalance();
                            if (balance != null) {
                                payment.setBalance(balance);
                                AccountCard cardCard = payment.getSourceCard();
                                cardCard.setLastBalance(balance);
                                cardCard.setLastBlockedAmount(cardCard.getLastBlockedAmount() != 0 ? -1L : 0L);
                                cardCard.save();
                            }
                        }

                        payment.setTargetInfo(-1L, number.replace(".", "-"));
                        payment.saveTransaction();
                        CouchbaseSyncManager.startSyncIfAllowed();

                        ReceiptFragment fragment = ReceiptFragment.newInstanceById(serverId);
                        AppUtils.hideKeyboard(mainActivity);
                        appPageFragment.pushFragment(fragment);
                    }

                    @Override
                    public void onError(Call<T> call, Throwable t) {
                        if (paymentCallback != null)
                            paymentCallback.onFail();

                        mainActivity.resetActivityState();
                    }
                });
            }

        });
        PaymentConfirmationFragment paymentFragment = new PaymentConfirmationFragment();
        paymentFragment.setTransaction(payment);
        appPageFragment.pushFragment(paymentFragment);
    }

    /**
     * Uses the stored loanNumber and loanAmount rather than the amount in the field, and skips the
     * owner lookup and any callback.
     */
    public void payToTarget(String ownerName) {
        executeLoanPayment(loanNumber, loanAmount, ownerName, this, null);
    }

    @Override
    public void onDestroy() {
        // The shared callbacks are cleared only if this instance still owns them, so a newer
        // instance's callbacks survive; once cleared, startLoanPayment offers no SMS route until
        // another instance runs setupListeners.
        if (smsCallback == ownSmsCallback) {
            smsCallback = null;
            cancelCallback = null;
        }
        super.onDestroy();
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.pay);
    }

    @Override
    public int getTitleResId() {
        return 1027;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }
}
