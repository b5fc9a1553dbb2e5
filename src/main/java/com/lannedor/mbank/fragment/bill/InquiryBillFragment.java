/*
 * A fragment screen that looks up utility, phone and car bills, or lists traffic fines, by a
 * number the user types, and then starts payment for the bill that was found. Choosing a type
 * through selectType sets the title, the hint, whether a confirmation dialog is used, and restores
 * the text typed earlier for that type. An inquiry goes from requestInquiry through sendInquiry.
 * Fines use an Rx stream into the fines view; every other type uses a Retrofit callback that
 * builds a Bill and shows it. Payment always goes through startPayment, which reads the shared
 * billId and payId fields and pushes a confirmation screen.
 */
package com.lannedor.mbank.fragment.bill;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.BillType;
import com.lannedor.mbank.enums.InquiryType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.fragment.PaymentConfirmationFragment;
import com.lannedor.mbank.fragment.ReceiptFragment;
import com.lannedor.mbank.fragment.bill.fines.FinesView;
import com.lannedor.mbank.network.request.BillinquiryRequest;
import com.lannedor.mbank.network.response.BillPaymentResponse;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomTextView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.BillPayment;
import unnamed.KeyboardUtil;
import com.lannedor.mbank.util.BillValidationUtil;
import unnamed.NetworkUtils;
import unnamed.BillUtils;
import unnamed.SnackUtil;
import unnamed.AmountFormatter;
import unnamed.DateUtil;
import unnamed.AppUtils;
import unnamed.Bill;
import unnamed.BillRepository;
import unnamed.ApiResponse2;
import unnamed.FineItem;
import unnamed.TransactionRepository;
import unnamed.Logger;
import unnamed.OperatorParams;
import unnamed.BillService;
import unnamed.BillFinesRepository;
import unnamed.InquiryOptionDialog;
import unnamed.BillListener;
import unnamed.FinesViewHolderListener;
import unnamed.TransferSubscriberCallback;
import unnamed.ApiCallback2;

public class InquiryBillFragment extends AppPageFragment {
    /**
     * List of saved bills for the selected type. It is hidden while fines are selected.
     */
    private BillviewList billList;
    private BillViewItem selectedBillView;
    private FinesView finesView;

    private CustomEditText inputField;
    private CustomTextView titleView;
    private CustomTextView hintView;

    private RadioButton gasRadio;
    private RadioButton taxRadio;
    private RadioButton waterRadio;
    private RadioButton electricityRadio;
    private RadioButton tciRadio;
    private RadioButton mciRadio;

    private CustomButton payButton;
    private AppBarLayout appBar;

    /**
     * Injected when possible; onViewCreated falls back to the application component if it is still
     * null.
     */
    @Inject
    public BillFinesRepository billService;

    /**
     * The last bill built from a successful non-fines inquiry.
     */
    private Bill selectedBill;

    /**
     * Type string sent with every inquiry. selectType keeps it in step with selectedType.
     */
    private String inquiryTypeName = String.valueOf(InquiryType.MCI);

    /**
     * True while an inquired bill is on screen. Both the pay button and the DONE key read it to
     * choose between a new inquiry and paying.
     */
    boolean billShown = false;
    /**
     * Set when a confirmation or receipt screen is pushed, and cleared in onResume. While true,
     * the first text watcher leaves the result views and the pay button alone.
     */
    boolean receiptShown = false;
    /**
     * Ids of the bill about to be paid. An inquiry, a saved-bill pick or a fine pick sets them,
     * and startPayment reads them.
     */
    private String billId = "";
    private String payId = "";
    private Context context = null;
    private View view;
    /**
     * Holds the last choice confirmed in the inquiry dialog. pay uses it to label MCI and TCI
     * payments.
     */
    boolean midRequested = false;

    /**
     * Set by setInputConfig: true for TCI and MCI, false for the other types.
     */
    boolean useDialog = true;
    /**
     * Read by pay to pick the payment description. selectType sets it together with selectedType.
     */
    private Enum currentType = InquiryType.MCI;

    /**
     * Type whose slot the input text is saved into. It also sends TAX inquiries to the fines
     * stream.
     */
    private Enum selectedType = InquiryType.MCI;
    /**
     * Last text typed for each type, so switching type back restores it.
     */
    private String gasInput = "";
    private String waterInput = "";
    private String mciInput = "";
    private String tciInput = "";
    private String electricityInput = "";
    private String taxInput = "";

    /**
     * Payment ids of fines already paid, taken from local history and passed to the fines view
     * with each fines result.
     */
    private List<String> finePaymentIds;
    /**
     * Recreated for every fines inquiry and disposed in onDestroy.
     */
    private CompositeDisposable disposables;
    private DisposableObserver<ApiResponse2> billFinesObserver;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is assigned only in the first onResume, so the layout is inflated once; later
        // calls return the same view.
        if (context == null) {
            view = inflater.inflate(R.layout.fragment_bill_inquiry, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSoftInputAdjust(true);
        // Runs only before the first resume. It hides both result views, and because
        // resetView(selectedBillView) touches payButton, bindViews must already have bound the
        // views.
        if (context == null) {
            resetView(selectedBillView);
            resetView(finesView);
            if (billService == null) {
                billService = MBankApplication.getComponent().getBillFinesRepository();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        appBar.setExpanded(true);
        receiptShown = false;
        // The bill list is set up once, with MCI items to match the initial selectedType.
        if (context == null) {
            context = getActivity();
            billList.setupBills(activity, contentView, BillViewType.INQUIRY.name());
            billList.setItems(InquiryType.MCI.name());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void bindViews() {
        // Binds only while context is null, that is, before the first resume; after that the
        // existing references are kept.
        if (context == null) {
            inputField = (CustomEditText) findViewById(R.id.editTextInput);
            payButton = (CustomButton) findViewById(R.id.buttonPay);
            gasRadio = (RadioButton) findViewById(R.id.radioButtonGas);
            taxRadio = (RadioButton) findViewById(R.id.radioButtonTax);
            waterRadio = (RadioButton) findViewById(R.id.radioButtonWater);
            electricityRadio = (RadioButton) findViewById(R.id.radioButtonElectricity);
            tciRadio = (RadioButton) findViewById(R.id.radioButtonTci);
            mciRadio = (RadioButton) findViewById(R.id.radioButtonMci);
            titleView = (CustomTextView) findViewById(R.id.titleTextView);
            hintView = (CustomTextView) findViewById(R.id.hintTextView);
            selectedBillView = (BillViewItem) findViewById(R.id.selectedBillView);
            finesView = (FinesView) findViewById(R.id.finesView);
            appBar = (AppBarLayout) findViewById(R.id.appBar);
            billList = (BillviewList) findViewById(R.id.billViewList);
        }
    }

    /**
     * Collects the payment ids of all fine transactions in the history.
     */
    public void loadFinePaymentIds() {
        // Rebuilt from scratch on each call, so the list only holds fines present in the current
        // history.
        finePaymentIds = new ArrayList<>();

        List<TransactionHistory> transactionHistoryList = TransactionRepository.getInstance().getTypeThreeTransactions();

        for (int i = 0; i < transactionHistoryList.size(); i++) {
            // A transaction is counted as a fine by the bill type derived from its bill id; its
            // payment id is what the fines view compares against.
            if (BillUtils.getBillType(transactionHistoryList.get(i).getBillId()) == BillType.FINES) {
                finePaymentIds.add(transactionHistoryList.get(i).getPaymentId());
            }
        }
    }

    /**
     * Returns the local id of the first history entry whose payment id matches, or 0 when none
     * does. onReceiptClick treats 0 as having no receipt to show.
     */
    public Long findIdByPaymentId(String paymentId) {
        List<TransactionHistory> transactionHistoryList = TransactionRepository.getInstance().getTypeThreeTransactions();

        for (int i = 0; i < transactionHistoryList.size(); i++) {
            if (transactionHistoryList.get(i).getPaymentId().matches(paymentId)) {
                return transactionHistoryList.get(i).getId();
            }
        }

        return 0L;
    }

    /**
     * Cold Observable from the repository. sendInquiry subscribes it on io and observes on the
     * main thread.
     */
    public Observable<ApiResponse2> fetchFines(BillinquiryRequest request) {
        return billService.getBillFines(request);
    }

    /**
     * A new observer is created per inquiry, because a DisposableObserver can be subscribed only
     * once.
     */
    private DisposableObserver<ApiResponse2> createFinesObserver() {
        return new DisposableObserver<ApiResponse2>() {
            @Override
            public void onNext(ApiResponse2 value) {
                showFines(value);
            }

            public void showFines(ApiResponse2 response) {
                // A response missing its data or item list is ignored, and the current view stays
                // as it is.
                if (response != null && response.getData() != null && response.getData().getItems() != null) {
                    // Passing false hides the pay button and reveals the fines view; billShown is
                    // left unchanged.
                    setBillShown(false);
                    finesView.setData(response.getData(), finePaymentIds);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Paired with startProgress in sendInquiry, here and in onComplete, so the busy
                // state ends whether the stream errors or completes.
                resetActivityState();
                try {
                    // A timeout gets the generic message. Any other error is read as an HTTP
                    // error, and anything that throws while it is read falls to the catch, which
                    // also shows the generic message.
                    if (e instanceof SocketTimeoutException) {
                        SnackUtil.show(getContext(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                                getString(R.string.error_unkown));
                    } else {
                        // With no error body, no message is shown at all.
                        if (((HttpException) e).response().errorBody() != null) {
                            String errorMessage = NetworkUtils.parseError(((HttpException) e).response().errorBody()).getMsg();
                            errorMessage = errorMessage == null ? getString(R.string.unknown_error) : errorMessage;
                            SnackUtil.show(getContext(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, errorMessage);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    SnackUtil.show(getContext(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.error_unkown));
                }
            }

            @Override
            public void onComplete() {
                resetActivityState();
            }
        };
    }

    /**
     * With the dialog, nothing is sent until the user confirms, and the checkbox choice becomes
     * the mid flag. Without it, mid is always "false" and midRequested keeps its old value.
     */
    public void requestInquiry(final String inputData, final String type) {
        if (useDialog) {
            InquiryOptionDialog dialog = new InquiryOptionDialog(getContext());
            dialog.setOnConfirmListener(isChecked -> {
                inquire(inputData, type, isChecked);
            });
            dialog.show();
        } else {
            sendInquiry(inputData, type, "false");
        }
    }

    /**
     * Remembers the choice so pay and the payment description can use it after the inquiry
     * returns.
     */
    private void inquire(final String inputData, final String type, boolean isChecked) {
        midRequested = isChecked;
        sendInquiry(inputData, type, Boolean.toString(midRequested));
    }

    /**
     * The mid argument is upper-cased, so a Boolean "true" is sent as "TRUE".
     */
    private void sendInquiry(final String inputData, final String type, String mid) {
        // With no connection, it returns before startProgress, so there is no busy state to undo.
        if (!NetworkUtils.checkConnection(getActivity(), contentView)) {
            return;
        }

        // Each branch below calls resetActivityState in its completion, error or response handler.
        startProgress();
        BillinquiryRequest.Builder builder = new BillinquiryRequest.Builder();
        builder.number(inputData)
                .type(type)
                .mid(mid.toUpperCase());

        BillinquiryRequest request = builder.build();

        // Only TAX goes to the fines endpoint; every other type uses the bill inquiry call.
        if (selectedType.equals(InquiryType.TAX)) {
            // A new container is made per fines inquiry; the previous one is disposed first, so
            // onDestroy's dispose of the latest covers them all.
            if (disposables != null) {
                disposables.dispose();
            }
            disposables = new CompositeDisposable();
            billFinesObserver = fetchFines(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(createFinesObserver());

            disposables.add(billFinesObserver);

        } else {
            // The callback runs on the main thread, so it updates views directly.
            ApiClient.getInstance().create(BillService.class).billinquiry(request).enqueue(new Callback<BillinquiryRequest>() {
                @Override
                public void onResponse(Call<BillinquiryRequest> call, Response<BillinquiryRequest> response) {
                    // Runs first in both the success and error paths, so the busy state clears
                    // even when an early return follows.
                    activity.resetActivityState();

                    // Error bodies are shown as an indefinite snack; a null message falls back to
                    // unknown_error. Parse failures are only printed.
                    if (!response.isSuccessful()) {
                        try {
                            if (response.errorBody() != null) {
                                String errorMessage = NetworkUtils.parseError(response.errorBody()).getMsg();
                                errorMessage = errorMessage == null ? getString(R.string.unknown_error) : errorMessage;
                                SnackUtil.show(getContext(), contentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, errorMessage);
                            }

                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else {
                        try {
                            // All four parts are needed to build a Bill. If any is missing, the
                            // user sees billinquiry_failed and no bill is shown.
                            if (response.body() == null || response.body().getData() == null
                                    || response.body().getData().getBillId() == null
                                    || response.body().getData().getPayId() == null) {
                                SnackUtil.show(getContext(), contentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, getString(R.string.billinquiry_failed));
                                return;
                            }

                            billId = response.body().getData().getBillId().trim();
                            payId = response.body().getData().getPayId().trim();
                            // Long.parseLong drops leading zeros, so "0001234500" becomes
                            // "1234500"; the same payId string is later used to mark the bill
                            // paid. Non-numeric ids throw here, and the catch below then leaves
                            // the bill unshown.
                            payId = String.valueOf(Long.parseLong(payId));
                            // A missing expiry date is stored as -1, and so is a missing mid
                            // expiry.
                            long expireDate = response.body().getData().getExpireDate() != null ?
                                    response.body().getData().getExpireDate() : -1;

                            long midExpireDate = response.body().getData().getMidExpireDate() != null ?
                                    response.body().getData().getMidExpireDate() : -1;

                            // The bill number is taken from the input field as it stands now, not
                            // from the response.
                            selectedBill = new Bill(billId, payId, inputField.getText().toString(),
                                    expireDate, midExpireDate);

                            selectedBillView.setData(selectedBill, contentView);
                            // Fines are hidden first so that only the inquired bill is visible,
                            // then setBillShown(true) switches the button to paying.
                            resetView(finesView);
                            setBillShown(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BillinquiryRequest> call, Throwable throwable) {
                    try {
                        activity.resetActivityState();
                        // Network-level failures always show server_unreachable, whatever the
                        // cause.
                        SnackUtil.show(getContext(), contentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR,
                                getString(R.string.server_unreachable));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        // Only onPayClick acts on the bill; the other callbacks just log their event.
        billList.setListener(new BillListener() {
            @Override
            public void onPayClick(Bill bill) {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("on_bill_pay_item_click", "bill", null));
                onBillItemSelected(bill);
            }

            @Override
            public void onInquiryClick(Bill bill) {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("on_bill_Inquiry_item_click", "bill", null));

            }

            @Override
            public void onDeleteClick(Bill bill) {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("on_bill_del_click", "bill", null));

            }

            @Override
            public void onHistoryClick(Bill bill) {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("on_bill_history_lick", "bill", null));

            }

            @Override
            public void onEditClick(Bill bill) {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("on_bill_edit_lick", "bill", null));

            }
        });
        // This fires on any text change, including setText from setInputConfig, so an edited
        // number clears an old result and the button goes back to inquiring.
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // resetView on the bill item also clears billShown, so the next DONE or button
                // press makes a new inquiry instead of paying.
                if (billShown && !receiptShown) {
                    payButton.setVisibility(View.VISIBLE);
                    resetView(selectedBillView);
                }
                if (!receiptShown) {
                    payButton.setVisibility(View.VISIBLE);
                    resetView(finesView);
                }
            }

        });

        // The DONE key behaves the same as the pay button, and the keyboard is hidden first in
        // both cases.
        inputField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                AppUtils.hideKeyboard(activity);
                if (!billShown) {
                    if (inputField.getText().toString().isEmpty()) {
                        inputField.setError(getString(R.string.you_should_enter_number));
                    } else {
                        requestInquiry(inputField.getText().toString(), inquiryTypeName);
                    }
                } else {
                    pay();
                }
                // Returning true consumes DONE; other actions fall through to the default
                // handling.
                return true;
            }

            return false;
        });

        payButton.setOnClickListener(v -> {
            if (!billShown) {
                if (inputField.getText().toString().isEmpty()) {
                    inputField.setError(getString(R.string.you_should_enter_number));
                } else {
                    requestInquiry(inputField.getText().toString(), inquiryTypeName);
                }
            } else {
                pay();
            }
        });

        // Tapping the shown bill pays it directly, without checking billShown.
        selectedBillView.setOnClickListener(view1 -> {
            pay();
        });

        // Each radio button routes into selectType, which resets the screen for that type.
        electricityRadio.setOnClickListener(view1 -> {
            selectType(InquiryType.ELECTRICITY);
        });

        gasRadio.setOnClickListener(view1 -> {
            selectType(InquiryType.GAS);
        });

        taxRadio.setOnClickListener(view1 -> {
            selectType(InquiryType.TAX);
        });

        waterRadio.setOnClickListener(view1 -> {
            selectType(InquiryType.WATER);
        });

        tciRadio.setOnClickListener(view1 -> {
            selectType(InquiryType.TCI);
        });

        mciRadio.setOnClickListener(view1 -> {
            selectType(InquiryType.MCI);
        });

        // A second watcher that stores the text under selectedType. selectType sets selectedType
        // before calling setInputConfig, so the restored text is saved back into the new type's
        // own slot and not into the previous type's slot.
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setTypeInput(selectedType, inputField.getText().toString());
            }
        });

        // Paying a fine overwrites the shared billId and payId with the fine's own ids before
        // startPayment reads them.
        finesView.setFinesViewHolderListener(new FinesViewHolderListener() {
            @Override
            public void onPayClick(FineItem bill) {
                if (bill != null) {
                    billId = bill.getBillId();
                    payId = bill.getPaymentId();
                    // Empty parts become "", so a fine with neither info nor car number still
                    // sends a lone line break.
                    String taxInfo = !TextUtils.isEmpty(bill.getInfo()) ? bill.getInfo() : "";
                    String carNumberInfo = !TextUtils.isEmpty(bill.getCarNumber()) ? bill.getCarNumber() : "";
                    startPayment(taxInfo + "\n" + carNumberInfo);
                }
            }

            @Override
            public void onReceiptClick(FineItem bill) {
                long newId = findIdByPaymentId(bill.getPaymentId());
                // 0 means no local transaction has this payment id, so nothing opens and
                // receiptShown stays false.
                if (newId != 0L) {
                    ReceiptFragment fragment = ReceiptFragment.newInstanceFromHistory(newId, true);
                    pushFragment(fragment);
                    AppUtils.hideKeyboard(getActivity());
                    receiptShown = true;
                }
            }
        });
    }

    /**
     * Both result views are hidden and the saved-bill list is shown again before the per-type
     * setup; the TAX case then hides the list.
     */
    public void selectType(Enum newType) {
        appBar.setExpanded(true);
        resetView(selectedBillView);
        resetView(finesView);
        billList.setVisibility(View.VISIBLE);
        // String.valueOf on the enum gives its toString, which becomes the type sent with the next
        // inquiry.
        inquiryTypeName = String.valueOf(newType);
        hintView.setText(getString(R.string.title_stroke_payment_number));
        hintView.setHint(getString(R.string.title_stroke_payment_number));
        inputField.setError(null);
        selectedType = newType;

        /**
         * load bill items
         */
        try {
            // Runs here on the main thread: setItems hands the list its new items, which the
            // list's adapter may take on that thread only.
            loadBillItems(newType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The branches set currentType, pick the title and hint, and restore that type's saved
        // input. TCI and MCI also turn on the confirmation dialog.
        if (newType.equals(InquiryType.ELECTRICITY)) {
            currentType = InquiryType.ELECTRICITY;
            setInputConfig(false, getString(R.string.title_bill_inquiry_electricity),
                    getString(R.string.title_stroke_payment_number), electricityInput);
        } else if (newType.equals(InquiryType.GAS)) {
            currentType = InquiryType.GAS;
            setInputConfig(false, getString(R.string.title_bill_inquiry_gas),
                    getString(R.string.title_stroke_payment_id), gasInput);
        } else if (newType.equals(InquiryType.WATER)) {
            currentType = InquiryType.WATER;
            setInputConfig(false, getString(R.string.title_bill_inquiry_water),
                    getString(R.string.title_stroke_payment_number), waterInput);
        } else if (newType.equals(InquiryType.TCI)) {
            currentType = InquiryType.TCI;
            setInputConfig(true, getString(R.string.title_bill_inquiry_tci),
                    getString(R.string.title_stroke_car_id), tciInput);
        } else if (newType.equals(InquiryType.MCI)) {
            currentType = InquiryType.MCI;
            setInputConfig(true, getString(R.string.title_bill_inquiry_mci),
                    getString(R.string.title_stroke_landline_number), mciInput);
        } else if (newType.equals(InquiryType.TAX)) {
            currentType = InquiryType.TAX;
            // Loaded before any fines inquiry can be made for this type, so finePaymentIds is
            // filled by the time the fines observer's onNext runs.
            loadFinePaymentIds();
            setInputConfig(false, getString(R.string.title_bill_inquiry_fines),
                    getString(R.string.title_stroke_tax_id), taxInput);
            billList.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the enum's name, for example "GAS", as the list's item key.
     */
    private void loadBillItems(Enum newType) {
        billList.setItems(newType.name());
    }

    /**
     * Setting the text fires both input watchers; see the second watcher for why this runs after
     * selectedType is set.
     */
    public void setInputConfig(boolean useDialog, String titleText, String hintText, String setInput) {
        this.useDialog = useDialog;
        titleView.setText(titleText);
        hintView.setText(hintText);
        inputField.setHint(hintText);
        inputField.setText(setInput);
    }


    /**
     * Types outside the six handled cases are ignored, and nothing is stored for them.
     */
    public void setTypeInput(Enum type, String input) {
        if (type.equals(InquiryType.ELECTRICITY)) {
            electricityInput = input;
        } else if (type.equals(InquiryType.GAS)) {
            gasInput = input;
        } else if (type.equals(InquiryType.WATER)) {
            waterInput = input;
        } else if (type.equals(InquiryType.TCI)) {
            tciInput = input;
        } else if (type.equals(InquiryType.MCI)) {
            mciInput = input;
        } else if (type.equals(InquiryType.TAX)) {
            taxInput = input;
        }
    }

    /**
     * Only true sets billShown; false leaves it as it is and switches the screen to fines.
     */
    public void setBillShown(Boolean value) {
        if (value) {
            billShown = value;
            payButton.setVisibility(View.VISIBLE);
            payButton.setText(getString(R.string.pay_bill));
            KeyboardUtil.showView(selectedBillView);
        } else {
            payButton.setVisibility(View.INVISIBLE);
            KeyboardUtil.showView(finesView);
        }
    }

    /**
     * Only a BillViewItem resets billShown and restores the inquiry button; any other view is just
     * hidden.
     */
    public void resetView(View view) {
        if (view instanceof BillViewItem) {
            payButton.setText(getString(R.string.request_bill_check));
            payButton.setVisibility(View.VISIBLE);
            billShown = false;
        }
        KeyboardUtil.hideView(view);
    }

    /**
     * Builds the second description line from currentType. MCI adds a mobile or landline label;
     * TCI adds a car info line and that label; every other type passes an empty string.
     */
    public void pay() {
        if (currentType == InquiryType.MCI) {
            String strType = midRequested ? getString(R.string.mobile_bill) :
                    getString(R.string.landline_bill);
            startPayment(inputField.getText().toString() + "\n" + strType);
        } else if (currentType == InquiryType.TCI) {
            // Both values come from payId, and the car info line is added only when both are
            // nonzero. Otherwise typeString stays empty, leaving a blank middle line.
            int kilowattage = BillUtils.getBillYear(payId);
            int validityPeriod = BillUtils.getBillMonth(payId);

            String typeString = "";
            if (kilowattage != 0 && validityPeriod != 0) {
                typeString = getString(R.string.bill_type_car_bill_info, kilowattage, validityPeriod);
            }

            String stroke = midRequested ? getString(R.string.mobile_bill) :
                    getString(R.string.landline_bill);
            startPayment(inputField.getText().toString() + "\n" + typeString + "\n" + stroke);
        } else {
            startPayment("");
        }
    }

    /**
     * Pays a saved bill from the list. Unlike pay, it picks the type from the bill id and reads
     * the mobile or landline choice from the bill's own isMidSession, not from midRequested.
     */
    public void onBillItemSelected(Bill billData) {
        billId = billData.getBillId();
        payId = billData.getPayId();

        // The type comes from the bill id, so it may differ from the radio button currently
        // selected.
        String billType = BillUtils.getInquiryTypeName(billData.getBillId());

        if (billType.equals(InquiryType.MCI.name())) {
            String strType = billData.isMidSession() ? getString(R.string.mobile_bill) :
                    getString(R.string.landline_bill);
            startPayment(billData.getNumber() + "\n" + strType);
        } else if (billType.equals(InquiryType.TCI.name())) {
            int kilowattage = BillUtils.getBillYear(billData.getPayId());
            int validityPeriod = BillUtils.getBillMonth(billData.getPayId());

            String typeString = "";
            if (kilowattage != 0 && validityPeriod != 0) {
                typeString = getString(R.string.bill_type_car_bill_info, kilowattage, validityPeriod);
            }

            String stroke = billData.isMidSession() ? getString(R.string.mobile_bill) :
                    getString(R.string.landline_bill);
            startPayment(billData.getNumber() + "\n" + typeString + "\n" + stroke);
        } else {
            startPayment("");
        }
    }

    /**
     * billId and payId must both parse as long, or parseLong throws before validation runs. A pair
     * that fails validation shows error_payid_account and pushes nothing.
     */
    private void startPayment(String paymentData) {
        if (BillValidationUtil.isPayCodeValid(Long.parseLong(billId), Long.parseLong(payId))) {
            AppUtils.hideKeyboard(activity);
            // Command parameters sent with the payment. The bill type, target name and icon are
            // all derived from billId.
            HashMap<String, String> cmdParams = new HashMap<>();
            cmdParams.put("ref_num", AppUtils.getRefNumber(getContext()));
            cmdParams.put("bill_id", billId);
            cmdParams.put("bill_type", String.valueOf(BillUtils.getBillType(billId)));
            cmdParams.put("pay_id", payId);
            cmdParams.put("target_name", BillUtils.getBillTypeName(getContext(), billId));
            cmdParams.put("date", String.valueOf(DateUtil.now()));

            BillPayment paymentRequest = new BillPayment(this, AmountFormatter.getAmount(payId),
                    getString(R.string.payment_type_bill) +
                            " " + BillUtils.getBillTypeName(getContext(), billId),
                    paymentData, cmdParams, new OperatorParams(BillUtils.getBillIcon(billId)));
            // The confirmation screen calls this with the prepared call and the id of its history
            // entry. That id is used later to open the receipt.
            paymentRequest.setPaymentCallback(new TransferSubscriberCallback() {
                @Override
                public <T> void onCall(Call<T> paymentCall, final long transactionHistoryId) {
                    startProgress();
                    paymentCall.enqueue(new ApiCallback2<T>((MainActivity) getActivity(), paymentRequest) {
                        @Override
                        public void onSuccessResponse(Call<T> call, Response<T> response) {
                            // Account details are updated only for a BillPaymentResponse that
                            // carries a balance. Any other body skips straight to finishing and
                            // the receipt.
                            if (response.body() instanceof BillPaymentResponse) {
                                BillPaymentResponse paymentResponse = (BillPaymentResponse) response.body();
                                paymentRequest.setReferralNumber(paymentResponse.getReferralNumber());
                                Long balance = paymentResponse.getBalance();
                                if (balance != null) {
                                    paymentRequest.setBalance(balance);
                                    AccountCard card = paymentRequest.getCard();
                                    card.setLastBalance(balance);
                                    // A nonzero blocked amount becomes -1 and zero stays 0, then
                                    // the card is saved.
                                    card.setLastBlockedAmount((card.getLastBlockedAmount() != 0L) ?
                                            -1L : 0L);
                                    card.save();

                                    // The bill is marked paid under the numeric form of payId. For
                                    // an inquired bill this matches the payId already stripped of
                                    // leading zeros, so "0001234500" is stored as "1234500".
                                    saveCardPayment(Long.parseLong(payId));
                                }
                            }

                            // The request is finished and the receipt pushed even when the body
                            // was not a BillPaymentResponse.
                            paymentRequest.finish();
                            ReceiptFragment receiptFragment = ReceiptFragment.newInstanceById(transactionHistoryId);
                            AppUtils.hideKeyboard(InquiryBillFragment.this.activity);
                            pushFragment(receiptFragment);
                        }

                        @Override
                        public void onFailureResponse(Call<T> call, Throwable t) {
                            AppUtils.hideKeyboard(InquiryBillFragment.this.activity);
                            Logger.log("failed", "on failure");
                        }
                    });
                }
            });
            // Set before the confirmation is pushed, so the input watcher leaves the views alone
            // until onResume clears it again.
            receiptShown = true;

            PaymentConfirmationFragment fragment = new PaymentConfirmationFragment();
            fragment.setTransaction(paymentRequest);
            pushFragment(fragment);
        } else {
            SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG,
                    SnackType.ERROR, getString(R.string.error_payid_account));
        }
    }

    /**
     * Keys the paid status by the decimal string of the id, with no leading zeros.
     */
    public void saveCardPayment(long result) {
        BillRepository.getInstance().setBillStatus(String.valueOf(result), true);
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.title_inquiry_bill_pay);
    }

    @Override
    public int getTitleResId() {
        return 1065;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the latest fines container. Each earlier container was disposed when
        // sendInquiry replaced it.
        if (disposables != null) {
            disposables.dispose();
        }
    }


}
