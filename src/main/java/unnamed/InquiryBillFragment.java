/*
 * Android screen for inquiring and paying utility bills and car fines. The user picks a kind with
 * a radio button (electricity, gas, water, TCI, MCI, or TAX for car fines), types a number and
 * submits it. startInquiry may first ask for a mid or end session, then inquireBill calls the
 * server and shows either a single bill card or a fines list. Paying, from the card, a fine row or
 * the bills list, goes through showPaymentConfirmation, which opens a confirmation screen and then
 * a receipt. paymentIdTotal and billAndPayId hold the current bill id and pay id, and isBillCard
 * decides whether submitting inquires or pays.
 */
package unnamed;

import com.lannedor.mbank.util.BillValidationUtil;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.InquiryBillHistory;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.BillType;
import com.lannedor.mbank.enums.InquiryType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.fragment.bill.BillViewItem;
import com.lannedor.mbank.fragment.bill.BillViewType;
import com.lannedor.mbank.fragment.bill.BillsViewList;
import com.lannedor.mbank.fragment.bill.fines.FinesView;
import com.lannedor.mbank.fragment.bill.fines.fineHistory.FinesHistoryView;
import com.lannedor.mbank.network.request.BillinquiryRequest;
import com.lannedor.mbank.network.response.BillPaymentResponse;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomAutoCompleteEditText;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Inquiry bill
 */

public class InquiryBillFragment extends BaseFragment {

    /**
     * Used only by requestBillFines, for TAX inquiries; if injection left it null, onViewCreated
     * fetches it from the application component.
     */
    @Inject
    public BillFinesRepository finesRepository;
    public CustomAutoCompleteEditText billNumber;
    public Bill bill;
    public BillViewItem billViewItem;
    public FinesView finesView;
    public FinesHistoryView fineHistoryView;
    public AppBarLayout appBar;
    public CustomButton billReceipt;
    /**
     * Set true only by showBillState(true) after a successful non-fines inquiry, which makes the
     * receipt button and the keyboard Done action pay instead of inquire. selectBillItem on the
     * bill card sets it back to false.
     */
    public boolean isBillCard = false;
    /**
     * True while a confirmation or receipt screen has been opened from here; it stops the first
     * text watcher from resetting the result views. onResume clears it.
     */
    public boolean isPaected = false;
    /**
     * Request type string sent to the server; selectInquiryType keeps it in step with type.
     */
    public String inquiryType = String.valueOf(InquiryType.MCI);
    public RadioButton gasBill;
    public RadioButton carBill;
    public RadioButton waterBill;
    public RadioButton electricityBill;
    public RadioButton tciBill;
    public RadioButton mciBill;
    public CustomTextView billID;
    public CustomTextView billNumberTitle;
    /**
     * Last choice from the session dialog; payCurrentBill uses it to pick the mid-session or
     * end-session label.
     */
    public boolean isMidSession = false;
    /**
     * When true, startInquiry shows the session chooser before inquiring. updateInputFields sets
     * it true only for TCI and MCI, and its initial true matches the MCI default.
     */
    public boolean processingHasRun = true;
    /**
     * Pay id of the current bill. showPaymentConfirmation parses it with Long.parseLong, so it
     * must be a non-empty numeric string by then.
     */
    public String billAndPayId = "";
    /**
     * Bill id of the current bill, also parsed as a long before payment; the bill type, name and
     * icon are derived from it.
     */
    public String paymentIdTotal = "";
    /**
     * Number sent as the inquiry number in the payment parameters. Depending on the path it is the
     * typed text, a bill's number, its bill id or the fines identifier.
     */
    public String billInquiryNumber = "";
    /**
     * Number last submitted for inquiry; saveInquiryHistory uses it as the history key.
     */
    public String inquiryNumber = "";
    /**
     * Doubles as a first-run flag. It stays null until the first onResume copies hostContext into
     * it, and onCreateView, bindViews, onViewCreated and onResume only do their one-time setup
     * while it is null.
     */
    public Context context = null;
    /**
     * Currently selected kind. It decides whether inquireBill goes through the fines observable
     * (TAX) or the Retrofit call.
     */
    public InquiryType type = InquiryType.MCI;
    /**
     * selectInquiryType sets it to the same value as type for each of the six handled kinds;
     * payCurrentBill reads it to build the detail text.
     */
    public InquiryType typeOnCard = InquiryType.MCI;
    /**
     * Last text typed for each kind, written by the second text watcher and put back into the
     * field when that kind is selected again.
     */
    public String InquiryNumberElec = "";
    public String InquiryNumberGas = "";
    public String InquiryNumbeWater = "";
    public String InquiryNumberTCI = "";
    public String InquiryNumberMCI = "";
    public String InquiryNumberTax = "";
    public BillsViewList billsListView;
    /**
     * Holds the running fines request. It is replaced on each TAX inquiry and disposed in
     * onDestroy.
     */
    public CompositeDisposable disposible;
    /**
     * Pay ids of stored fines transactions, handed to finesView along with new fines data. It is
     * rebuilt each time TAX is selected.
     */
    public List<String> finesPaymentId;
    public View viewRoot;
    public ArrayList<InquiryBillHistory> billHistories;
    public InquiryHistoryAdapter adapter;
    /**
     * Subscription of the background history query. It is replaced by refreshHistory and disposed
     * in onDestroy.
     */
    public Disposable billDisposable;
    /**
     * Delete callback given to each InquiryHistoryAdapter; it is assigned at the end of
     * setListeners.
     */
    public InquiryHistoryButtonListener listener;

    /**
     * Runs on the main thread because refreshHistory observes on AndroidSchedulers.mainThread().
     */
    private void onHistoryLoaded(ArrayList arrayList) throws Exception {
        if (billDisposable != null)
            billDisposable.dispose();
    }

    /**
     * Callback from BillPeriodChooserDialog. It keeps the choice for later labels and passes it as
     * "true" or "false", which inquireBill upper-cases to "TRUE" or "FALSE".
     */
    private void onMidSessionChosen(String billNumber, String inquiryType, boolean midSession) {
        isMidSession = midSession;
        inquireBill(billNumber, inquiryType, Boolean.toString(midSession));
    }

    @Override
    public CharSequence getSubtitleText() {
        return null;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.inquiry_bill);
    }

    /**
     * shows the loaded history in the input suggestions and, for fines, in the history view
     */
    private void showHistory(String type) {
        // Reached through runOnUiThread from loadHistory. A new adapter is built on each load and
        // replaces the autocomplete's suggestions with the fresh histories.
        adapter = new InquiryHistoryAdapter(hostContext, listener);
        adapter.setHistories(billHistories);
        billNumber.setAdapter(adapter);
        // The enum name "TAX" contains no regex characters, so matches acts as plain equality
        // here. Only the fines kind also fills the history panel.
        if (type.matches(InquiryType.TAX.name())) {
            fineHistoryView.setData(billHistories);
        }
    }

    /**
     * The car radio button selects the TAX kind, which is the fines flow.
     */
    private void onCarClick(View view) {
        selectInquiryType(InquiryType.TAX);
    }

    private void onWaterClick(View view) {
        selectInquiryType(InquiryType.WATER);
    }

    private void onTciClick(View view) {
        selectInquiryType(InquiryType.TCI);
    }

    private void onMciClick(View view) {
        selectInquiryType(InquiryType.MCI);
    }

    /**
     * Same logic as onReceiptButtonClick. Returning true consumes the Done action; any other
     * action returns false so the default handling still runs.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtil.hideKeyboard(activity);
            if (!isBillCard) {
                // An empty field shows an inline error and sends no request. requireNonNull throws
                // if the text is null.
                if (Objects.requireNonNull(billNumber.getText()).toString().isEmpty())
                    billNumber.setError(getString(R.string.please_enter_text));
                else {
                    inquiryNumber = billNumber.getText().toString();
                    startInquiry(billNumber.getText().toString(), inquiryType);
                }
            } else {
                // isBillCard is true only after a successful bill inquiry, so Done then pays the
                // shown bill.
                payCurrentBill();
            }

            return true;
        }
        return false;
    }

    private void onReceiptButtonClick(View view) {
        if (!isBillCard) {
            if (Objects.requireNonNull(billNumber.getText()).toString().isEmpty())
                billNumber.setError(getString(R.string.please_enter_text));
            else {
                inquiryNumber = billNumber.getText().toString();
                startInquiry(billNumber.getText().toString(), inquiryType);
            }
        } else {
            payCurrentBill();
        }
    }

    /**
     * Tapping the bill card pays it, just like the next-step button.
     */
    private void onBillItemClick(View view) {
        payCurrentBill();
    }

    private void onElectricityClick(View view) {
        selectInquiryType(InquiryType.ELECTRICITY);
    }

    private void onGasClick(View view) {
        selectInquiryType(InquiryType.GAS);
    }

    /**
     * Called once, 300 ms after the first onResume. It binds the list to the host, fills it for
     * the current kind and starts the history load.
     */
    private void loadBills() {
        // bind the bills list to the host
        billsListView.bindHost(activity, hostView, BillViewType.INQUIRY.name());
        billsListView.setItems(type.name());
        // load history from DB
        refreshHistory(type.name());
    }

    /**
     * Runs on the io scheduler through Observable.fromCallable in refreshHistory. The database
     * read happens here, and loadHistory posts the display to the UI thread.
     */
    private ArrayList queryHistory(String type) throws Exception {
        return loadHistory(type);
    }

    /**
     * saves the inquiry to the history if it is new and reloads the history.
     */
    public final void saveInquiryHistory(String billNumber, String billType, String inquiryNumber) {
        // The check takes only the inquiry number, so a number that is already stored is not saved
        // again. The history is refreshed in either case.
        if (!TransactionRepository.getInstance().hasInquiryBillHistory(inquiryNumber)) {
            InquiryBillHistory billHistory = InquiryBillHistory.newBuilder()
                    .billName(billNumber)
                    .inquiryNumber(inquiryNumber)
                    .type(billType)
                    .build();
            billHistory.save();
        }
        refreshHistory(billType);
    }

    /**
     * Kinds other than the six listed are ignored and keep nothing.
     */
    public final void storeInquiryNumber(InquiryType type, String mInquiryNumber) {
        if (type == InquiryType.ELECTRICITY) {
            InquiryNumberElec = mInquiryNumber;
        } else if (type == InquiryType.GAS) {
            InquiryNumberGas = mInquiryNumber;
        } else if (type == InquiryType.WATER) {
            InquiryNumbeWater = mInquiryNumber;
        } else if (type == InquiryType.TCI) {
            InquiryNumberTCI = mInquiryNumber;
        } else if (type == InquiryType.MCI) {
            InquiryNumberMCI = mInquiryNumber;
        } else if (type == InquiryType.TAX) {
            InquiryNumberTax = mInquiryNumber;
        }
    }

    /**
     * Resets the screen for the new kind. It expands the app bar, hides both result views (which
     * also returns the button to inquiry mode and clears isBillCard), shows the bills list, hides
     * the fines history and clears any input error.
     */
    public final void selectInquiryType(InquiryType mType) {
        appBar.setExpanded(true);
        selectBillItem(billViewItem);
        selectBillItem(finesView);
        billsListView.setVisibility(View.VISIBLE);
        fineHistoryView.setVisibility(View.GONE);
        inquiryType = String.valueOf(mType);
        billID.setText(getString(R.string.bill_id));
        billID.setHint(getString(R.string.bill_id));
        billNumber.setError(null);
        // type must be set before updateInputFields, whose setText fires the second text watcher;
        // that watcher then stores the restored number under the new kind.
        type = mType;
        billsListView.setItems(mType.name());
        refreshHistory(mType.name());

        if (mType == InquiryType.ELECTRICITY) {
            typeOnCard = InquiryType.ELECTRICITY;
            // Passing false means no session dialog. Electricity and water ask for a bill id,
            // while gas asks for a subscription number.
            updateInputFields(false, getString(R.string.inquiry_electricity), getString(R.string.bill_id), InquiryNumberElec);
        } else if (mType == InquiryType.GAS) {
            typeOnCard = InquiryType.GAS;
            updateInputFields(false, getString(R.string.inquiry_gas), getString(R.string.subscription_num), InquiryNumberGas);
        } else if (mType == InquiryType.WATER) {
            typeOnCard = InquiryType.WATER;
            updateInputFields(false, getString(R.string.inquiry_water), getString(R.string.bill_id), InquiryNumbeWater);
        } else if (mType == InquiryType.TCI) {
            typeOnCard = InquiryType.TCI;
            // TCI and MCI pass true, so startInquiry asks for a mid or end session before sending.
            updateInputFields(true, getString(R.string.inquiry_tci), getString(R.string.tel_tci), InquiryNumberTCI);
        } else if (mType == InquiryType.MCI) {
            typeOnCard = InquiryType.MCI;
            updateInputFields(true, getString(R.string.inquiry_mci), getString(R.string.phone_number_sample), InquiryNumberMCI);
        } else if (mType == InquiryType.TAX) {
            typeOnCard = InquiryType.TAX;
            // Fines ids are loaded before any inquiry so finesView can mark paid fines. The bills
            // list is swapped for the fines history panel.
            loadFinesPaymentIds();
            updateInputFields(false, getString(R.string.inquiry_car), getString(R.string.car_card_number), InquiryNumberTax);
            billsListView.setVisibility(View.GONE);
            fineHistoryView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * paymentIdNumberView is the detail text shown on the confirmation screen. The payment request
     * is sent only when that screen calls onRequest on the listener set below.
     */
    public final void showPaymentConfirmation(String paymentIdNumberView, String billInquiryNumber) {
        KeyboardUtil.hideKeyboard(activity);
        // Both ids must be present; otherwise an error snackbar is shown and nothing opens.
        if (TextUtils.isEmpty(paymentIdTotal) || TextUtils.isEmpty(billAndPayId)) {
            SnackbarHelper.showSnackbar(getHostActivity(), hostView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.wrong_bill_or_payment_id_error));
            return;
        }
        // Both ids are parsed as long. A non-numeric id throws NumberFormatException here instead
        // of reaching the snackbar.
        if (!BillValidationUtil.isPayCodeValid(Long.parseLong(paymentIdTotal), Long.parseLong(billAndPayId))) {
            SnackbarHelper.showSnackbar(getHostActivity(), hostView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.wrong_bill_or_payment_id_error));
            return;
        }
        // Each confirmation gets a fresh reference number and the current time in millis. Bill
        // type and target name are derived from the bill id.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("ref_num", AppUtils.generateRefNumber(hostContext));
        parameters.put("bill_id", paymentIdTotal);
        parameters.put("bil_iquiry_number", billInquiryNumber);
        parameters.put("bill_type", String.valueOf(BillUtils.getBillType(paymentIdTotal)));
        parameters.put("pay_id", billAndPayId);
        parameters.put("target_name", BillUtils.getBillTypeName(hostContext, paymentIdTotal));
        parameters.put("date", String.valueOf(DateUtils.nowMillis()));

        // The amount is derived from the pay id by AmountFormatter, the title is the word for bill
        // plus the type name, and the header icon comes from the bill id.
        BillPayment billPayment = new BillPayment(this,
                AmountFormatter.getAmount(billAndPayId),
                getString(R.string.bill) + " " + (BillUtils.getBillTypeName(hostContext, paymentIdTotal)),
                paymentIdNumberView,
                parameters,
                new ConfirmationHeader(BillUtils.getBillIcon(paymentIdTotal))
        );


        // transactionId identifies the record that the receipt is opened for after success.
        billPayment.setRequestListener(new TransferSubscriberCallback() {
            @Override
            public <T> void onRequest(Call<T> call, long transactionId) {
                InquiryBillFragment.this.startProgress();
                call.enqueue(new ApiCallback4<T>((MainActivity) InquiryBillFragment.this.getHostActivity(), billPayment) {

                    @Override
                    public void onFailed(Call<T> call, Throwable t) {
                        // On failure this only hides the keyboard and logs; it opens no receipt
                        // and saves no transaction.
                        KeyboardUtil.hideKeyboard(InquiryBillFragment.this.activity);
                        Logger.log("failed", "on failure");
                    }

                    @Override
                    public void onSucceeded(Call<T> call, Response<T> response) {
                        // Only a BillPaymentResponse body updates the referral number, balance and
                        // pay-id cache.
                        if (response.body() instanceof BillPaymentResponse) {

                            BillPaymentResponse finesPaymentResponse = (BillPaymentResponse) response.body();
                            billPayment.setReferralNumber(finesPaymentResponse.getReferralNumber());
                            Long balance = finesPaymentResponse.getBalance();
                            if (balance != null) {
                                billPayment.setBalance(balance);

                                AccountCard accountCard = billPayment.getAccountCard();
                                accountCard.setLastBalance(balance);
                                // A nonzero blocked amount is replaced with -1 and zero stays 0;
                                // for example, 5000 becomes -1.
                                accountCard.setLastBlockedAmount(accountCard.getLastBlockedAmount() != 0L ? -1L : 0L);
                                accountCard.save();
                            }
                            // Reads billAndPayId when the response arrives, and stores a true flag
                            // in preferences under that pay id.
                            cacheBillId(Long.parseLong(billAndPayId));
                        }
                        // Runs for every successful response, whatever the body type, before the
                        // receipt for transactionId is opened.
                        billPayment.saveTransaction();
                        ReceiptFragment billReceipt = ReceiptFragment.newInstance(transactionId);

                        KeyboardUtil.hideKeyboard(InquiryBillFragment.this.activity);

                        InquiryBillFragment.this.openFragment(billReceipt);
                    }
                });

            }
        });
        // Set before opening the confirmation so edits meanwhile do not reset the result views;
        // onResume clears it on return.
        isPaected = true;
        PaymentConfirmationFragment confirmationFragment = new PaymentConfirmationFragment();
        confirmationFragment.setTransaction(billPayment);
        openFragment(confirmationFragment);
    }

    /**
     * Called on the io thread through queryHistory. It stores the list in billHistories and posts
     * showHistory to the UI thread, skipping the post when no activity is attached.
     */
    public final ArrayList<InquiryBillHistory> loadHistory(String type) {
        billHistories = TransactionRepository.getInstance().getInquiryBillHistory(type);
        Activity activity2 = activity;
        if (activity2 != null) {
            activity2.runOnUiThread(() -> showHistory(type));
        }
        return billHistories;
    }

    /**
     * setText fires both text watchers. The first hides the result views and shows the button
     * unless isPaected is set, and the second stores savedNumber back under type.
     */
    public final void updateInputFields(boolean isWriteByNumber, String title, String id, String savedNumber) {
        processingHasRun = isWriteByNumber;
        billNumberTitle.setText(title);
        billID.setText(id);
        billNumber.setHint(id);
        billNumber.setText(savedNumber);
    }

    @Override
    public void bindViews() {
        // Views are looked up only on the first creation; later calls keep the fields already
        // bound.
        if (context == null) {
            billNumber = (CustomAutoCompleteEditText) findView(R.id.et_billNumber_inquiryFrg);
            billReceipt = (CustomButton) findView(R.id.btn_Inquiry_receiveBillFrg);
            gasBill = (RadioButton) findView(R.id.rdbtn_gas_inquiry);
            carBill = (RadioButton) findView(R.id.rdbtn_penalty_car_inquiry);
            waterBill = (RadioButton) findView(R.id.rdbtn_water_inquiry);
            electricityBill = (RadioButton) findView(R.id.rdbtn_electiricy_inquiry);
            tciBill = (RadioButton) findView(R.id.rdbtn_tci_inquiry);
            mciBill = (RadioButton) findView(R.id.rdbtn_mci_inquiry);
            billNumberTitle = (CustomTextView) findView(R.id.tv_titleBill_inquiryFrg);
            billID = (CustomTextView) findView(R.id.tv_title_billNum_inquiryFrg);
            billViewItem = (BillViewItem) findView(R.id.cv_billview_inquiry);
            finesView = (FinesView) findView(R.id.fines_view);
            fineHistoryView = (FinesHistoryView) findView(R.id.fines_history_view);
            appBar = (AppBarLayout) findView(R.id.appbar_bill);
            billsListView = (BillsViewList) findView(R.id.billview_widget);
        }
    }

    /**
     * true is the single-bill result: the button becomes next step, isBillCard turns true and the
     * card expands. false is the fines result: the button is hidden and the fines list expands,
     * and isBillCard is left unchanged.
     */
    public final void showBillState(Boolean state) {
        fineHistoryView.setVisibility(View.GONE);
        if (state) {
            isBillCard = state;
            billReceipt.setVisibility(View.VISIBLE);
            billReceipt.setText(getString(R.string.next_step));
            ViewVisibilityUtils.expand(billViewItem);
        } else {
            billReceipt.setVisibility(View.INVISIBLE);
            ViewVisibilityUtils.expand(finesView);
        }
    }

    public final void cacheBillId(long payId) {
        // Key is the pay id as a decimal string, for example 123 becomes "123".
        PreferenceStore2.putBoolean(String.valueOf(payId), true);
    }

    @Override
    public void setListeners() {
        super.setListeners();
        // Click Listener
        billsListView.setListener(new BillListener() {
            @Override
            public void onInquiryClick(Bill bill) {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEventData("on_bill_Inquiry_item_click_inInquiryBillPage", "bill", null));
            }

            @Override
            public void onPayClick(Bill bill) {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEventData("on_bill_pay_item_click_inInquiryBillPage", "bill", null));
                payBill(bill);
            }

            @Override
            public void onDeleteClick(Bill bill) {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEventData("on_bill_del_click_inInquiryBillPage", "bill", null));
            }

            @Override
            public void onHistoryClick(Bill bill) {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEventData("on_bill_history_lick_inInquiryBillPage", "bill", null));
            }

            @Override
            public void onEditClick(Bill bill) {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEventData("on_bill_edit_lick_inInquiryBillPage", "bill", null));
            }
        });

        // Any edit while no payment screen is open hides both results and returns the button to
        // inquiry mode, so a stale result cannot be paid for a changed number.
        billNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (isBillCard && !isPaected) {
                    billReceipt.setVisibility(View.VISIBLE);
                    selectBillItem(billViewItem);
                }

                if (!isPaected) {
                    billReceipt.setVisibility(View.VISIBLE);
                    selectBillItem(finesView);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        billNumber.setOnEditorActionListener(this::onEditorAction);
        billReceipt.setOnClickListener(this::onReceiptButtonClick);
        billViewItem.setOnClickListener(this::onBillItemClick);
        electricityBill.setOnClickListener(this::onElectricityClick);
        gasBill.setOnClickListener(this::onGasClick);
        carBill.setOnClickListener(this::onCarClick);
        waterBill.setOnClickListener(this::onWaterClick);
        tciBill.setOnClickListener(this::onTciClick);
        mciBill.setOnClickListener(this::onMciClick);
        // remembers the typed number per inquiry type
        billNumber.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                InquiryType type1 = type;
                String Number_ = Objects.requireNonNull(billNumber.getText()).toString();
                storeInquiryNumber(type1, Number_);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        finesView.setFinesViewHolderListener(new FinesViewHolderListener() {
            @Override
            public void onReceiptClick(FineItem fineItem) {
                // SHOW THE RECIEPT
                Long recID = findTransactionIdByPaymentId(fineItem.getPaymentId());
                if (recID != 0) {
                    ReceiptFragment receiptFragment = ReceiptFragment.newInstanceFromHistory(recID, true);
                    openFragment(receiptFragment);
                    KeyboardUtil.hideKeyboard(Objects.requireNonNull(getHostActivity()));
                    // Marks a screen as opened so edits do not reset the fines list before
                    // onResume.
                    isPaected = true;
                }
            }

            @Override
            public void onPayClick(FineItem fineItem) {
                // SHOW THE APPROVAL MESSAGE
                if (fineItem != null) {
                    // The fine's ids become the current ids. Missing description or details become
                    // empty, so a description "X" with no details yields "X\n".
                    paymentIdTotal = fineItem.getBillId();
                    billAndPayId = fineItem.getPaymentId();
                    String description = "";
                    String details = "";
                    if (!TextUtils.isEmpty(fineItem.getDescription())) {
                        description = fineItem.getDescription();
                    }
                    if (!TextUtils.isEmpty(fineItem.getDetails())) {
                        details = fineItem.getDetails();
                    }
                    // billInquiryNumber here is the fines identifier stored by the fines observer.
                    showPaymentConfirmation(description + "\n" + details, billInquiryNumber);
                }
            }
        });
        fineHistoryView.setHistoryFinesViewHolderListener(new FineHistoryListener() {
            @Override
            public void onItemClick(InquiryBillHistory inquiryBillHistory) {
                // The panel is shown only for TAX, so inquiryType is the fines type when this
                // re-runs a saved inquiry.
                inquiryNumber = inquiryBillHistory.getInquiryNumber();

                startInquiry(inquiryBillHistory.getInquiryNumber(), inquiryType);
            }

            @Override
            public void onDeleteClick(InquiryBillHistory inquiryBillHistory) {
                // Removes the entry from the database only; the shown list is not reloaded here.
                TransactionRepository.getInstance().deleteInquiryBillHistory(inquiryBillHistory.getInquiryNumber());
            }
        });

        // Deletes a history entry by its inquiry number when the autocomplete adapter reports a
        // removal.
        listener = s -> TransactionRepository.getInstance().deleteInquiryBillHistory(s);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        if (context == null) {
            // Inflated only once; later calls return the cached viewRoot.
            viewRoot = inflater.inflate(R.layout.fragment_inquiry_bill, container, false);
        }
        return viewRoot;
    }

    @Override
    public void onDestroy() {
        // Disposing both subscriptions stops their observers from getting results after
        // destruction.
        super.onDestroy();
        if (disposible != null) {
            disposible.dispose();
        }
        if (billDisposable != null)
            billDisposable.dispose();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        appBar.setExpanded(true);

        // Clearing it here lets edits reset the result views again after returning from a
        // confirmation or receipt.
        isPaected = false;

        if (context == null) {
            context = hostContext;

            // Only the first resume loads bills and history, after a 300 ms delay on this thread's
            // looper.
            new Handler().postDelayed(() -> loadBills(), 300);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar(true);
        initFragment();

        if (context == null) {
            // On the first view creation both result views start hidden and the button is in
            // inquiry mode.
            selectBillItem(billViewItem);
            selectBillItem(finesView);
            if (finesRepository == null)
                finesRepository = MBankApplication.getAppComponent().getBillFinesRepository();
        }
    }

    @Override
    public int getFragmentId() {
        // Fixed identifier returned to the base fragment.
        return 1065;
    }

    /**
     * Scans every type-three transaction and keeps the payment ids of those whose bill id is
     * classified as FINES.
     */
    public final void loadFinesPaymentIds() {
        finesPaymentId = new ArrayList<>();
        List<TransactionHistory> billHistoryList = TransactionRepository.getInstance().getTypeThreeTransactions();
        for (int i = 0; i < billHistoryList.size(); i++) {
            if (BillUtils.getBillType(billHistoryList.get(i).getBillId()) == BillType.FINES) {
                finesPaymentId.add(billHistoryList.get(i).getPaymentId());
            }
        }
    }

    /**
     * A new observer is built per request because a DisposableObserver can be subscribed only
     * once.
     */
    public final DisposableObserver<ApiResponse2> createFinesObserver() {
        return new DisposableObserver<ApiResponse2>() {
            @Override
            public void onNext(@NotNull ApiResponse2 apiResponse2) {
                // Data without fines shows nothing; onComplete still stops the progress.
                if (apiResponse2 != null && apiResponse2.getData() != null && (apiResponse2.getData().getFines() != null)) {
                    showBillState(Boolean.FALSE);
                    finesView.setData(apiResponse2.getData(), finesPaymentId);
                    // History is saved with the server identifier as name and the submitted number
                    // as key, then the identifier is kept for payment.
                    saveInquiryHistory(apiResponse2.getData().getIdentifier(), InquiryType.TAX.name(), inquiryNumber);
                    billInquiryNumber = apiResponse2.getData().getIdentifier();
                }
            }

            @Override
            public void onComplete() {
                stopProgress();
            }

            @Override
            public void onError(@NotNull Throwable e) {
                stopProgress();
                try {
                    // A non-HTTP error makes the cast below throw, and the catch shows the timeout
                    // message. An HTTP error with no body shows no snackbar.
                    if (e instanceof SocketTimeoutException) {
                        SnackbarHelper.showSnackbar(hostContext, hostView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.time_out_exception));
                    } else if (((HttpException) e).response().errorBody() != null) {
                        String x = NetworkUtils.parseError(((HttpException) e).response().errorBody()).getResult().getMessage();
                        if (x == null) {
                            // Falls back to a generic check-input message when the server gives
                            // none.
                            x = getString(R.string.check_input);
                        }
                        SnackbarHelper.showSnackbar(hostContext, hostView, Snackbar.LENGTH_LONG, SnackType.ERROR, x);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    SnackbarHelper.showSnackbar(hostContext, hostView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.time_out_exception));
                }
            }
        };
    }

    public final Observable<ApiResponse2> requestBillFines(BillinquiryRequest request) {
        // Returns the repository's observable unsubscribed; inquireBill chooses the schedulers and
        // subscribes.
        return finesRepository.getBillFines(request);
    }

    /**
     * Linear scan where the first match wins, with 0L meaning none. matches treats paymentId as a
     * regex, which for ids made of digits is plain equality.
     */
    public final Long findTransactionIdByPaymentId(String paymentId) {
        List<TransactionHistory> billHistoryList = TransactionRepository.getInstance().getTypeThreeTransactions();
        for (int i = 0; i < billHistoryList.size(); i++) {
            if (billHistoryList.get(i).getPaymentId().matches(paymentId)) {
                return billHistoryList.get(i).getId();
            }
        }
        return 0L;
    }

    public final void payCurrentBill() {
        // SHOW Pay Dialog//
        billInquiryNumber = billNumber.getText().toString();
        if (typeOnCard == InquiryType.MCI) {
            String endMidSession;
            if (isMidSession) {
                endMidSession = getString(R.string.mid_session);
            } else {
                endMidSession = getString(R.string.end_session);
            }
            showPaymentConfirmation(billNumber.getText().toString() + "\n" +
                    endMidSession, billInquiryNumber);
        } else if (typeOnCard == InquiryType.TCI) {
            String yearMonth = "";
            int year, month;
            // Year and month come from the pay id. If either is 0 the period stays empty but its
            // line break remains.
            year = BillUtils.getBillYear(billAndPayId);
            month = BillUtils.getBillMonth(billAndPayId);
            if (month != 0 && year != 0) {
                yearMonth = getString(R.string.period_year_param_month_param, year, month);
            }
            String endMidSession;
            if (isMidSession) {
                endMidSession = getString(R.string.mid_session);
            } else {
                endMidSession = getString(R.string.end_session);
            }
            showPaymentConfirmation(billNumber.getText().toString() + "\n" + yearMonth + "\n" + endMidSession, billInquiryNumber);
        } else {
            // Kinds other than MCI and TCI show no detail text.
            showPaymentConfirmation("", billInquiryNumber);
        }
    }

    /**
     * Hides the given view. For the bill card it also resets the button to inquiry mode and clears
     * isBillCard, so submitting inquires again.
     */
    public final void selectBillItem(View view) {
        if (view instanceof BillViewItem) {
            billReceipt.setText(getString(R.string.inquiry));
            billReceipt.setVisibility(View.VISIBLE);
            isBillCard = false;
        }
        ViewVisibilityUtils.hide(view);
    }

    public final void payBill(Bill billItem) {
        paymentIdTotal = billItem.getBillId();
        billAndPayId = billItem.getPayId();
        // This local billNumber holds the kind's name derived from the bill id and hides the field
        // of the same name.
        String billNumber = BillUtils.getInquiryTypeName(billItem.getBillId());

        if (billNumber.equals(InquiryType.TCI.name()) || billNumber.equals(InquiryType.MCI.name()) || billNumber.equals(InquiryType.GAS.name())) {
            // TCI, MCI and gas send the item's own number, or empty when it has none; other kinds
            // send the bill id.
            billInquiryNumber = !TextUtils.isEmpty(billItem.getNumber()) ? billItem.getNumber() : "";
        } else billInquiryNumber = paymentIdTotal;

        String checkDetail;

        if (billNumber.equals(InquiryType.MCI.name())) {
            // Unlike payCurrentBill, the session label comes from the list item rather than
            // isMidSession.
            if (billItem.isMidSession()) {
                checkDetail = getString(R.string.mid_session);
            } else {
                checkDetail = getString(R.string.end_session);
            }
            showPaymentConfirmation(billItem.getNumber() + "\n" +
                    checkDetail, billInquiryNumber);

        } else if (billNumber.equals(InquiryType.TCI.name())) {
            String yearMonth = "";
            int year, month;
            year = BillUtils.getBillYear(billItem.getPayId());
            month = BillUtils.getBillMonth(billItem.getPayId());
            if (month != 0 && year != 0) {
                yearMonth = getString(R.string.period_year_param_month_param, year, month);
            }
            if (billItem.isMidSession()) {
                checkDetail = getString(R.string.mid_session);
            } else {
                checkDetail = getString(R.string.end_session);
            }
            showPaymentConfirmation(billItem.getNumber() + "\n" + yearMonth + "\n" + checkDetail, billInquiryNumber);
        } else {
            showPaymentConfirmation("", billInquiryNumber);
        }

    }

    /**
     * Each call disposes and replaces billDisposable. onHistoryLoaded disposes it once the result arrives, and
     * onDestroy disposes whichever one is held then. The list itself is shown by loadHistory, not
     * by the subscriber.
     */
    public final void refreshHistory(String mType) {
        // Run the INMEMORY Process to show the history
        if (billDisposable != null)
            billDisposable.dispose();
        // fromCallable defers the database read until subscription, on the io scheduler.
        billDisposable = Observable.fromCallable(() -> queryHistory(mType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHistoryLoaded);
    }

    public final void inquireBill(String number, String billtype, String isMidSession) {

        // Without a network the method returns at once: no progress, no request.
        if (!NetworkUtils.isNetworkAvailable(getHostActivity(), hostView)) {
            return;
        }
        // Event logging is wrapped so that a logging failure cannot block the inquiry.
        try {
            logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEventData("onInquiry_btn_click", "bill", null));
        } catch (Exception ignored) {

        }
        startProgress();
        BillinquiryRequest.Builder requestBuilder = new BillinquiryRequest.Builder();
        // The session flag is upper-cased, so "true" is sent as "TRUE".
        requestBuilder.number(number).type(billtype).mid(isMidSession.toUpperCase());
        BillinquiryRequest billinquiryRequest = requestBuilder.build();

        // Fines go through the RxJava repository, and every other kind through a Retrofit
        // callback.
        if (type.equals(InquiryType.TAX)) {

            // Disposing the earlier fines request keeps a late response from overwriting results
            // of a newer one.
            if (disposible != null) {
                disposible.dispose();
            }
            disposible = new CompositeDisposable();
            DisposableObserver<ApiResponse2> disposableObserver =
                    requestBillFines(billinquiryRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(createFinesObserver());

            disposible.add(disposableObserver);
        } else {
            // The response body is read as a BillinquiryRequest; both outcomes stop the loading
            // through activity.hideLoading.
            ApiClient.getInstance().create(BillService.class)
                    .getBillInquiry(billinquiryRequest)
                    .enqueue(new Callback<BillinquiryRequest>() {
                        @Override
                        public void onFailure(@NotNull Call<BillinquiryRequest> call, @NotNull Throwable t) {
                            try {
                                activity.hideLoading();
                                // Failures show an indefinite snackbar that stays until dismissed.
                                SnackbarHelper.showSnackbar(hostContext, hostView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, getString(R.string.null_response));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponse(@NotNull Call<BillinquiryRequest> call, @NotNull Response<BillinquiryRequest> response) {
                            activity.hideLoading();
                            if (!response.isSuccessful()) {
                                try {
                                    // Shows the server message, or the check-input text when it
                                    // has none; without an error body nothing is shown.
                                    if (response.errorBody() != null) {
                                        String x = NetworkUtils.parseError(response.errorBody()).getResult().getMessage();
                                        if (x == null) {
                                            x = getString(R.string.check_input);
                                        }
                                        SnackbarHelper.showSnackbar(hostContext, hostView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, x);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {

                                try {
                                    // All four values must be present; otherwise an unreachable
                                    // message is shown.
                                    if (response.body() != null && response.body().getData() != null && response.body().getData().getBillId() != null && response.body().getData().getPayId() != null) {

                                        // Both ids are trimmed first. The pay id is then reparsed
                                        // as a long, so "000123" becomes "123".
                                        paymentIdTotal = response.body().getData().getBillId().trim();
                                        billAndPayId = response.body().getData().getPayId().trim();
                                        // drops leading zeros of the pay id
                                        billAndPayId = String.valueOf(Long.parseLong(billAndPayId));
                                        // Period and maturity default to -1 when the response
                                        // leaves them out.
                                        long checkPeriod = response.body().getData().getPeriod() != null ? response.body().getData().getPeriod().longValue() : -1L;
                                        long checkMaturity = response.body().getData().getMaturity() != null ? response.body().getData().getMaturity().longValue() : -1L;
                                        bill = new Bill(paymentIdTotal, billAndPayId, billNumber.getText().toString(), checkPeriod, checkMaturity);
                                        billViewItem.setData(bill, hostView);

                                        // The fines view is hidden before the bill card is shown
                                        // with the next-step button.
                                        selectBillItem(finesView);

                                        showBillState(Boolean.TRUE);
                                    } else {
                                        SnackbarHelper.showSnackbar(hostContext, hostView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, getString(R.string.unreachable));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    public final void startInquiry(String number, String billtype) {
        // asks for the session first when the type needs it
        if (processingHasRun) {
            // Only TCI and MCI get here; the dialog's choice goes through onMidSessionChosen.
            BillPeriodChooserDialog billPeriodDialog = new BillPeriodChooserDialog(hostContext);
            billPeriodDialog.setListener(mid -> onMidSessionChosen(number, billtype, mid));
            billPeriodDialog.show();
        } else {
            // Kinds without sessions send "false" and leave isMidSession unchanged.
            inquireBill(number, billtype, "false");
        }
    }


}
