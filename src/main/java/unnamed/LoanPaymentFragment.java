/*
 * Collects a loan number split across four fields and a payment amount, prefilled from the
 * arguments or from stored loan detail, then looks up the loan owner and opens a payment
 * confirmation screen. When online, the owner name comes from a getOwner call and flows into
 * startPayLoan, which builds a LoanPayment with a PayLoanCallback and hands it to
 * PaymentConfirmationFragment; when offline it can fall back to sending the request by SMS. The
 * static smsOperationListener and cancelListener are shared with the static helpers, so the SMS
 * paths work only between setupListeners installing them and onDestroy clearing them. Amount edits
 * are debounced and checked against the prefilled amount, with a vibration and a warning dialog
 * when they differ.
 */
package unnamed;

import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import io.reactivex.functions.Consumer;
import com.jakewharton.rxbinding2.widget.RxTextView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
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

import androidx.annotation.NonNull;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.ConnectionStatus;
import com.lannedor.mbank.enums.LoanPayStatus;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.network.request.OwnerRequest;
import com.lannedor.mbank.network.response.LoanDetailResponse;
import com.lannedor.mbank.network.response.OwnerResponse;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class LoanPaymentFragment extends BaseFragment {
    /**
     * Static so the static SMS helpers can reach it; it holds whichever instance ran
     * setupListeners last, or null.
     */
    public static SmsCallback smsOperationListener;
    /**
     * Its presence, together with smsOperationListener, is the condition requestOwnerAndPay checks
     * before offering or using the SMS path.
     */
    public static CancelListener cancelListener;
    /**
     * Remembers this instance's listener so onDestroy can tell whether the static one still
     * belongs to this fragment.
     */
    private SmsCallback ownSmsListener;
    public CustomEditText loanNumberPart1Edit, loanNumberPart2Edit, loanNumberPart3Edit, loanNumberPart4Edit, amountEditText;
    public String loanNumber, delayedInstallmentsMessage;
    public CustomTextView messageTextView, currencyTextView;
    /**
     * dueAmount is the amount owed, baseAmount is what gets prefilled (dueAmount, or dueAmount /
     * 10 in token mode), and enteredAmount is the last amount parsed from the field.
     */
    public long dueAmount, enteredAmount, baseAmount;
    public CustomButton commitButton;
    public TextView installmentAmountView;
    public LinearLayout undoAmountLayout;
    /**
     * Starts true and is turned off only by the warning dialog's button, after which amount
     * changes no longer warn for this instance.
     */
    public boolean warningEnabled = true;
    /**
     * Kept so onResume can close a warning left open when a due amount is reapplied.
     */
    public SupportDialog warningDialog;

    /**
     * The arguments use the keys "loan_number" and "amount_amount", which onCreate reads back; a
     * loan number is expected in dotted four-part form.
     */
    public static LoanPaymentFragment newInstance(String loanNumber, long dueAmount) {
        LoanPaymentFragment fragment = new LoanPaymentFragment();
        Bundle args = new Bundle();
        args.putString("loan_number", loanNumber);
        args.putLong("amount_amount", dueAmount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Without arguments nothing is prefilled and the four loan fields stay editable.
        if (getArguments() == null) {
            return;
        }
        loanNumber = getArguments().getString("loan_number");
        // An explicit amount in the arguments wins; otherwise the due amount and message come from
        // the stored loan detail, which may leave dueAmount at 0.
        if (getArguments().containsKey("amount_amount"))
            dueAmount = getArguments().getLong("amount_amount");
        else
            applyLoanDetail(PreferenceStore.getLoanDetail(loanNumber));

        //Divide Loan number to 4 parts
        if (TextUtils.isEmpty(loanNumber))
            return;
        String[] loanNumberParts = loanNumber.split(Pattern.quote("."));
        // Parts 0 to 3 are read directly, so the number needs at least four dot-separated parts,
        // and the edit texts set in bindViews must already be bound.
        loanNumberPart1Edit.setText(loanNumberParts[0]);
        loanNumberPart2Edit.setText(loanNumberParts[1]);
        loanNumberPart3Edit.setText(loanNumberParts[2]);
        loanNumberPart4Edit.setText(loanNumberParts[3]);

        //Disable Loan number parts
        loanNumberPart1Edit.setEnabled(false);
        loanNumberPart2Edit.setEnabled(false);
        loanNumberPart3Edit.setEnabled(false);
        loanNumberPart4Edit.setEnabled(false);
    }

    @Override
    public void bindViews() {
        // Every field used by the listeners and lifecycle methods is assigned here, so this must
        // run before setupListeners, onCreate or onResume touch them.
        loanNumberPart1Edit = (CustomEditText) findView(R.id.loan_number_edit_text1);
        loanNumberPart2Edit = (CustomEditText) findView(R.id.loan_number_edit_text2);
        loanNumberPart3Edit = (CustomEditText) findView(R.id.loan_number_edit_text3);
        loanNumberPart4Edit = (CustomEditText) findView(R.id.loan_number_edit_text4);
        amountEditText = (CustomEditText) findView(R.id.loan_amount_edit_text);
        messageTextView = (CustomTextView) findView(R.id.loan_message_text_view);
        currencyTextView = (CustomTextView) findView(R.id.loan_amount_currency_text_view);
        commitButton = (CustomButton) findView(R.id.commit_cheque_button);
        installmentAmountView = (TextView) findView(R.id.amount_of_installment);
        undoAmountLayout = (LinearLayout) findView(R.id.undoAmount_btn);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        // Assigned to both the static field and ownSmsListener, so onDestroy can clear the static
        // reference only if no newer instance replaced it.
        smsOperationListener = ownSmsListener = new SmsCallback() {
            @Override
            public void onSmsSent(int type, int status) {
                // Once the SMS is sent, a waiting dialog is shown with the static cancel listener.
                showWaitingDialog(
                        getString(R.string.wait_dialog_title_sms_sent),
                        getString(R.string.wait_dialog_desc_hold_for_sms_response),
                        getString(R.string.wait_dialog_btn_title),
                        10, getCancelListener());
            }

            @Override
            public void onSmsPermissionDenied(int type) {
                SnackbarHelper.showSnackbar(getHostActivity(), snackbarView, 0, SnackType.NORMAL, getResources().getString(R.string.please_grant_sms_access));
            }

            @Override
            public void onSmsOperationNotSupported(int type, String error) {
                Logger.d("onSmsOperationNotSupported", String.valueOf(type));
                SnackbarHelper.showSnackbar(MBankApplication.appContext, snackbarView, 0, SnackType.ERROR, error);
            }

            @Override
            public void onSmsStatus(int type, int status) {
                SnackUtil.showByCode(getHostActivity(), snackbarView, status);
            }

            @Override
            public void onSmsFailed(int status) {
                // Failures are always reported with code 3, whatever status arrives.
                SnackUtil.showByCode(getHostActivity(), snackbarView, 3);
            }

            @Override
            public void onSmsNoResponse(int status) {
                SnackUtil.showGenericError(getHostActivity(), snackbarView);
            }

        };
        loanNumberPart1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When part 1 reaches the length in the account_first_part integer resource, focus
                // moves on to part 2; the three watchers below chain the same way, and the last
                // moves focus to the amount field.
                if (getLoanNumberPart1Edit(LoanPaymentFragment.this).getText().length() == getResources().getInteger(R.integer.account_first_part))
                    getLoanNumberPart2Edit(LoanPaymentFragment.this).requestFocus();
            }
        });
        loanNumberPart2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (getLoanNumberPart2Edit(LoanPaymentFragment.this).getText().length() == getResources().getInteger(R.integer.account_second_part))
                    getLoanNumberPart3Edit(LoanPaymentFragment.this).requestFocus();
            }
        });
        loanNumberPart3Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (getLoanNumberPart3Edit(LoanPaymentFragment.this).getText().length() == getResources().getInteger(R.integer.account_third_part))
                    getLoanNumberPart4Edit(LoanPaymentFragment.this).requestFocus();
            }
        });
        loanNumberPart4Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (getLoanNumberPart4Edit(LoanPaymentFragment.this).getText().length() == getResources().getInteger(R.integer.account_fourth_part))
                    getAmountEditText(LoanPaymentFragment.this).requestFocus();
            }
        });

        // The Done action goes through the same empty-field checks as the commit button.
        amountEditText.setOnEditorActionListener((view, actionId, event) -> onEditorAction(view, actionId, event));

        // The click and the keyboard Done action both end in onCommitClick.
        commitButton.setOnClickListener(new ClickListenerWrapper(this::onCommitClick));

        // A no-op listener, but its non-null value is what enables the SMS branches in
        // requestOwnerAndPay.
        cancelListener = new CancelListener() {
            @Override
            public void onCanceled() {

            }
        };
        amountEditText.addTextChangedListener(new AmountTextWatcher(amountEditText));

        // Debounced by 200 ms so onAmountChanged runs once after typing pauses, and observed on
        // the main thread because it changes views and shows a dialog.
        RxTextView.afterTextChangeEvents(amountEditText)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createAmountObserver(amountEditText));

        undoAmountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo restores the prefilled baseAmount and hides the undo and installment views;
                // this edit in turn feeds the debounced amount observer.
                getAmountEditText(LoanPaymentFragment.this).setText(String.valueOf(baseAmount));
                getUndoAmountLayout(LoanPaymentFragment.this).setVisibility(View.GONE);
                getInstallmentAmountView(LoanPaymentFragment.this).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay_loan, container, false);
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.pay_loan_title);
    }

    @Override
    public void onDestroy() {
        // Another instance may have installed its own listeners since, and those are left in
        // place; only this instance's pair is cleared.
        if (smsOperationListener == ownSmsListener) {
            smsOperationListener = null;
            cancelListener = null;
        }
        super.onDestroy();
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public int getFragmentId() {
        return 1027;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The message is set by applyLoanDetail during onCreate and shown here each time the
        // fragment resumes.
        if (delayedInstallmentsMessage != null) {
            messageTextView.setText(delayedInstallmentsMessage);
        }
        if (dueAmount > 0) {
            // In token mode the prefilled amount is a tenth of the due amount with integer
            // division, so 125005 gives 12500; otherwise it is dueAmount itself.
            baseAmount = SettingManager.getInstance().isTokenEnabled() ? dueAmount / 10 : dueAmount;
            amountEditText.setText(String.valueOf(baseAmount));
            installmentAmountView.setText(MoneyFormatter.formatAmount(dueAmount));
            // A warning left open from an earlier edit is closed when the amount is reset.
            if (warningDialog != null) {
                warningDialog.dismiss();
            }
        } else {
            // Without a due amount, the amount field and the installment label are cleared.
            amountEditText.setText("");
            installmentAmountView.setText("");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The currency label follows the same token setting that scales baseAmount in onResume.
        currencyTextView.setText(getString(SettingManager.getInstance().isTokenEnabled() ? R.string.toman : R.string.rial));
    }

    private boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Only the Done action commits and is reported as handled; other actions fall through to
        // default handling.
        if (id == EditorInfo.IME_ACTION_DONE) {
            onCommitClick(textView);
            return true;
        }
        return false;
    }

    private void onCommitClick(View view) {
        // Fields are checked in order, parts 1 to 4 then the amount, and only the first empty one
        // gets focus and the error before returning.
        if (loanNumberPart1Edit.getText().toString().isEmpty()) {
            loanNumberPart1Edit.requestFocus();
            loanNumberPart1Edit.setError(getString(R.string.empty_error));
            return;
        }
        if (loanNumberPart2Edit.getText().toString().isEmpty()) {
            loanNumberPart2Edit.requestFocus();
            loanNumberPart2Edit.setError(getString(R.string.empty_error));
            return;
        }
        if (loanNumberPart3Edit.getText().toString().isEmpty()) {
            loanNumberPart3Edit.requestFocus();
            loanNumberPart3Edit.setError(getString(R.string.empty_error));
            return;
        }
        if (loanNumberPart4Edit.getText().toString().isEmpty()) {
            loanNumberPart4Edit.requestFocus();
            loanNumberPart4Edit.setError(getString(R.string.empty_error));
            return;
        }
        if (amountEditText.getText().toString().isEmpty()) {
            amountEditText.requestFocus();
            amountEditText.setError(getString(R.string.empty_error));
            return;
        }
        // Reached only when all five fields are non-empty.
        requestPayment();
    }

    public final void requestPayment() {
        loanNumber = loanNumberPart1Edit.getText().toString().trim() + "." + loanNumberPart2Edit.getText().toString().trim() + "."
                + loanNumberPart3Edit.getText().toString().trim() + "." + loanNumberPart4Edit.getText().toString().trim();
        long amount = MoneyFormatter.parseAmount(amountEditText.getText().toString());
        requestOwnerAndPay(loanNumber, amount, this, null);
    }

    public void payWithName(String ownerName) {
        // Pays the stored dueAmount, not the amount currently typed in the field.
        startPayLoan(loanNumber, dueAmount, ownerName, this, null);
    }

    public static void startPayLoan(final String loanId, final long paymentAmount, final String loanTitle, BaseFragment fragment, final PayLoanListener listener) {
        // The host must be a MainActivity, because PayLoanCallback needs one for its progress
        // dialog and fragment display.
        MainActivity activity = (MainActivity) fragment.getHostActivity();
        HashMap<String, String> additionalData = new HashMap<>();
        // These entries travel with the transaction: a fresh reference number, the owner name as
        // target name, the loan number, the LOAN_NUMBER account type and the amount as text.
        additionalData.put("ref_num", AppUtils.generateRefNumber(fragment.getParentActivity()));
        additionalData.put("target_name", loanTitle);
        additionalData.put("loan_number", loanId);
        additionalData.put("target_type", AccountType.LOAN_NUMBER.name());
        additionalData.put("amount", String.valueOf(paymentAmount));
        // The display title is the loan_title string formatted with the loan number.
        LoanPayment transaction = new LoanPayment(fragment, paymentAmount, String.format(fragment.getString(R.string.loan_title), loanId), loanTitle, additionalData,
                new ConfirmationHeader(R.drawable.profile_bg_white));
        // The payment's result flows into PayLoanCallback, which later enqueues the call and
        // reports to the listener.
        transaction.setCallback(new PayLoanCallback(activity, transaction, listener, loanId));
        PaymentConfirmationFragment paymentConfirmationFragment = new PaymentConfirmationFragment();
        paymentConfirmationFragment.setTransaction(transaction);
        // Payment itself is not sent here; the confirmation screen drives it with this
        // transaction.
        fragment.openFragment(paymentConfirmationFragment);
    }

    public static void sendPayLoanSms(ApiRequest2 request, long amount) {
        // Flags in PreferenceStore2 that an owner reply is awaited and saves the amount before the
        // SMS goes out.
        PreferenceStore2.putBoolean("waiting_for_owner", true);
        PreferenceStore2.putLong("amount", amount);
        // Sent with code 2010 through the static listener, which is null once the last fragment
        // that set it has been destroyed.
        SmsSender.getInstance().sendSms(
                request,
                2010,
                smsOperationListener);
    }

    public final Consumer<? super TextViewAfterTextChangeEvent> createAmountObserver(EditText view) {
        // Wraps onAmountChanged for the debounced Rx subscription set up in setupListeners.
        return event -> onAmountChanged(view, event);
    }

    private void onAmountChanged(EditText view, TextViewAfterTextChangeEvent event) throws Exception {
        if (dueAmount > 0) {
            // An empty field leaves enteredAmount at its previous value instead of resetting it.
            if (!TextUtils.isEmpty(view.getText()))
                enteredAmount = MoneyFormatter.parseAmount(view.getText().toString().trim());
            undoAmountLayout.setVisibility(View.VISIBLE);
            installmentAmountView.setVisibility(View.VISIBLE);
            // In token mode the base is scaled back by 10 before comparing, so a base of 12500 is
            // compared with 125000; any mismatch counts as a change of the amount.
            if (enteredAmount != (baseAmount * (SettingManager.getInstance().isTokenEnabled() ? 10 : 1))) {
                // With warnings off, a changed amount only shows the undo and installment views.
                if (warningEnabled) {
                    Vibrator vibrator = (Vibrator) hostContext.getSystemService(Context.VIBRATOR_SERVICE);
                    // VibrationEffect exists only from API 26 (Android O), so older devices use
                    // the duration-only vibrate call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(100);
                    }
                    // The dialog is anchored to the amount field and the keyboard is hidden so the
                    // dialog stays visible.
                    showWarningDialog(view, hostContext);
                    KeyboardUtils.hideKeyboard(hostContext, view);
                }
            } else {
                // A matching amount hides undo and the installment label again.
                undoAmountLayout.setVisibility(View.GONE);
                installmentAmountView.setVisibility(View.GONE);
            }
        } else {
            // With no due amount there is nothing to compare against, so the label is cleared and
            // undo hidden.
            installmentAmountView.setText("");
            undoAmountLayout.setVisibility(View.GONE);
        }
    }

    public final void showWarningDialog(View anchorView, Context context) {
        // A fresh view and dialog are built on every call and the field is replaced, so only the
        // latest dialog can be dismissed through warningDialog.
        View customView = LayoutInflater.from(context).inflate(R.layout.qa_warning, null);
        CustomTextView msgTextView = customView.findViewById(R.id.msg_text_view);
        Button understoodBtn = customView.findViewById(R.id.understood_btn);
        msgTextView.setText(getString(R.string.do_not_changed_loan_amount));
        warningDialog = new SupportDialog(context, customView);
        understoodBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing the button turns off warnings for the rest of this fragment's life.
                warningEnabled = false;
                warningDialog.dismiss();
            }
        });
        warningDialog.showAt(anchorView);
    }


    public static void requestOwnerAndPay(final String target, final long amount, final BaseFragment fragment, final PayLoanListener listener) {
        final OwnerRequest request = OwnerRequest.newBuilder()
                .number(target)
                .type("LOAN")
                .pan(AccountManager.getInstance().getPan())
                .build();
        // A retry button is offered only when both static listeners exist, since retrying goes
        // through sendSmsPayment.
        ClickListenerWrapper sendAgainListener = null;
        if (cancelListener != null && smsOperationListener != null)
            sendAgainListener = new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSmsPayment(request, amount, fragment);
                }
            });
        // Offline, SMS is used only if the sms_transaction_enable resource is true, both listeners
        // exist and the SMS connection setting is on; otherwise a connection error dialog is
        // shown, with the retry button only when the listeners exist.
        if (!NetworkUtils.isConnected()) {
            if (fragment.getResources().getBoolean(R.bool.sms_transaction_enable)) {
                if (cancelListener != null && smsOperationListener != null) {
                    if (SettingManager.getInstance().isSmsConnection())
                        sendSmsPayment(request, amount, fragment);
                    else
                        fragment.showMessageDialog(fragment.getString(R.string.connection_error),
                                fragment.getString(R.string.send_request_error),
                                null, sendAgainListener, null);
                } else
                    fragment.showMessageDialog(fragment.getString(R.string.connection_error),
                            fragment.getString(R.string.send_request_error),
                            null, null, null);
            } else
                fragment.showMessageDialog(fragment.getString(R.string.connection_error),
                        fragment.getString(R.string.send_request_error),
                        null, null, null);
        } else {
            // Online, the owner name is fetched first and the payment starts only from the success
            // callback.
            fragment.startProgress();
            ApiClient3.getInstance().createService(ApiService.class).getOwner(request)
                    .enqueue(new ApiCallback3<OwnerResponse>(fragment.getBaseActivity(), "get_owner") {
                        @Override
                        public void onSuccessResponse(Call<OwnerResponse> call, Response<OwnerResponse> response) {
                            // A response without a body ends here without starting a payment or
                            // notifying the listener.
                            if (response.body() != null) {
                                String ownerName = response.body().getName();
                                startPayLoanWithName(target, amount, ownerName, fragment, listener);
                            }
                        }

                        @Override
                        public void onFailure(@NotNull Call<OwnerResponse> call, @NotNull Throwable t) {
                            // The optional listener is notified before the base class handles the
                            // failure.
                            if (listener != null)
                                listener.onPayFailed();
                            super.onFailure(call, t);
                        }
                    });
        }
    }

    public static CancelListener getCancelListener() {
        return cancelListener;
    }

    public static void sendSmsPayment(final OwnerRequest request, final long amount, final BaseFragment fragment) {
        // The connection status is switched to SMS before the waiting dialog and the send.
        SettingManager.getInstance().setConnectionStatus(ConnectionStatus.SMS);
        fragment.showWaitingDialog(fragment.getString(R.string.wait_dialog_title_sending_sms),
                fragment.getString(R.string.wait_dialog_desc_hold_for_sms_response),
                fragment.getString(com.lannedor.map.R.string.cancel), 10, cancelListener);
        sendPayLoanSms(request, amount);
    }

    public static void startPayLoanWithName(final String target, final long amount, final String ownerName, final BaseFragment fragment, final PayLoanListener listener) {
        // Delegates to startPayLoan with the same arguments.
        startPayLoan(target, amount, ownerName, fragment, listener);
    }

    /**
     * These static accessors let the anonymous listeners above reach this instance's fields.
     */
    public static CustomEditText getLoanNumberPart4Edit(LoanPaymentFragment Obj) {
        return Obj.loanNumberPart4Edit;
    }

    public static CustomEditText getLoanNumberPart3Edit(LoanPaymentFragment Obj) {
        return Obj.loanNumberPart3Edit;
    }

    public static CustomEditText getLoanNumberPart2Edit(LoanPaymentFragment Obj) {
        return Obj.loanNumberPart2Edit;
    }

    public static CustomEditText getLoanNumberPart1Edit(LoanPaymentFragment Obj) {
        return Obj.loanNumberPart1Edit;
    }

    public static TextView getInstallmentAmountView(LoanPaymentFragment Obj) {
        return Obj.installmentAmountView;
    }

    public static LinearLayout getUndoAmountLayout(LoanPaymentFragment Obj) {
        return Obj.undoAmountLayout;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setWarningEnabled(LoanPaymentFragment Obj, boolean warningEnabled) {
        return Obj.warningEnabled = warningEnabled;
    }

    public static SupportDialog getWarningDialog(LoanPaymentFragment Obj) {
        return Obj.warningDialog;
    }

    public static CustomEditText getAmountEditText(LoanPaymentFragment Obj) {
        return Obj.amountEditText;
    }

    public final void applyLoanDetail(LoanDetailResponse loanDetail) {
        if (loanDetail == null) {
            return;
        }

        // Overdue amount is matured unpaid plus penalty; 300000 + 20000 gives 320000, which
        // selects the delayed message and stops.
        dueAmount = loanDetail.getTotalMaturedUnpaidAmount() + loanDetail.getPenalty();
        // if anything is overdue, show the delayed installments message
        if (dueAmount > 0) {
            delayedInstallmentsMessage = getString(R.string.delayed_installments_and_penalty_msg);
            return;
        }

        // else show the first non paid installment

        ArrayList<LoanDetailResponse.LoanRow> loanRows = loanDetail.getLoanRows();
        // Rows are scanned in order and the first one counts that is NOT_PAID_BEFORE_MATURITY
        // (compared ignoring case) with an unpaid amount above 0.
        for (int i = 0, size = loanRows.size(); i < size; i++) {
            LoanDetailResponse.LoanRow loanRow = loanRows.get(i);
            if (LoanPayStatus.NOT_PAID_BEFORE_MATURITY.toString().equalsIgnoreCase(loanRow.getPayStatus())
                    && 0 < loanRow.getUnpaidAmount()) {
                CalendarDate payDate = new CalendarDate();
                payDate.setTimeInMillis(loanRow.getPayDate());
                // The message names the month of that row's pay date, and its unpaid amount
                // becomes the due amount.
                delayedInstallmentsMessage = getString(R.string.installment_month_parameter, payDate.getMonthName());
                dueAmount = loanRow.getUnpaidAmount();
                // If no row qualifies, dueAmount keeps the computed sum, which is at most 0, and
                // no message is set.
                return;
            }
        }
    }

    public interface PayLoanListener {
        void onPaySuccess(LoanPayment payLoanTransaction);

        void onPayFailed();
    }
}
