/*
 * Shows a list of prepaid charge-PIN products for a chosen mobile operator and starts the purchase
 * of one of them. Selecting an operator in the spinner, or tapping retry, requests that operator's
 * products from the charge service. A successful response becomes a header row plus one row per
 * product in the recycler; failures hide the list and show a status message instead. Tapping a
 * product builds a PinChargePayment and pushes a confirmation screen. When the payment makes its
 * network call, the result's PIN and serial are stored in transaction history, the source card's
 * balance is updated and a receipt screen is pushed.
 */
package com.lannedor.mbank.fragment.chargeInternet;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lannedor.checkversion.R;
import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.fragment.PaymentConfirmationFragment;
import com.lannedor.mbank.fragment.ReceiptFragment;
import com.lannedor.mbank.network.request.ChargeProductRequest;
import com.lannedor.mbank.network.response.ChargePinResponse;
import com.lannedor.mbank.network.response.ChargeProductResponse;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ServiceLocator;
import com.lannedor.mbank.network.service.ChargeService;
import unnamed.PinChargePayment;
import unnamed.NetworkUtils;
import unnamed.ChargeUtil;
import unnamed.DateUtil;
import unnamed.AppUtils;
import unnamed.ProductListAdapter;
import com.lannedor.mbank.adapter.OperatorSpinnerAdapter;
import unnamed.ProductItem;
import unnamed.Logger;
import unnamed.OperatorParams;
import unnamed.ApiCallback3;
import unnamed.ChargeItemListener;
import unnamed.TransferSubscriberCallback;
import unnamed.ApiCallback2;

public class ChargePinListFragment extends AppPageFragment {
    private CustomRecycleView productRecycler;
    private ChargeItemListener productSelectionListener;
    private AppCompatSpinner operatorSpinner;
    /**
     * Spinner positions index this array directly, so its order must match the spinner adapter,
     * which initOperatorSpinner builds from this same array.
     */
    String[] operators = new String[]{"irancell", "hamrah_aval", "rightel", "talia"};
    private String selectedOperator;
    /**
     * Incremented once per product request, and each callback keeps its own copy. A response is
     * applied only if its copy still equals this counter. For example, switching operators twice
     * issues requests 1 and 2; if request 1 answers late it sees 1 != 2 and is dropped, so only
     * the latest operator's products appear.
     */
    private int productRequestCount = 0;
    private ArrayList<ProductItem> productItems;
    private ImageButton retryButton;
    private LinearLayout statusLayout;
    private CustomTextView statusText;
    /**
     * Stays null until the fragment is first both visible and resumed. It therefore also marks
     * whether the spinner has been initialized and whether the view has been inflated once.
     */
    private Context context = null;
    private boolean visibleToUser;
    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only while context is still null. After that the cached view is returned, so
        // the widgets bound to the fields stay the same instances across view recreation.
        if (context == null) {
            view = inflater.inflate(2131493066, container, false);
            return view;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        suppressResumeActions();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // The context null check makes initOperatorSpinner run only once. Later visibility changes
        // just log.
        if (visibleToUser && isResumed()) {
            // only at fragment screen is resumed
            if (context == null) {
                context = getActivity();
                initOperatorSpinner();
            }
            Log.d("localTAG", "this fragment is now visible");
        } else {
            // When hidden, the action bar goes back to the primary color, undoing the operator
            // color set on selection. This is skipped until initialization has happened.
            if (context != null) {
                getBaseActivity().setActionBarColor(getResources().getColor(R.color.colorPrimary));
            }
            Log.d("localTAG", "this fragment is now invisible");
        }
    }

    private void initOperatorSpinner() {
        operatorSpinner.setAdapter(new OperatorSpinnerAdapter(this.getContext(), operators));
        // Starts the spinner at the index ChargeUtil returns for this context. The selection
        // listener set in setupListeners is what loads products for the chosen operator.
        operatorSpinner.setSelection(ChargeUtil.getOperatorIndex(getContext()));
    }

    /**
     * Each value maps to one status string resource in showErrorFrom, and its name is sent as the
     * value of the logged event.
     */
    enum ErrorType {
        NO_INTERNET,
        FAILED,
        TIMED_OUT,
        NULL_RESPONSE
    }

    private void showError(ErrorType type) {
        showErrorFrom(type, "pin_charge");
    }

    /**
     * The event is logged even when the fragment is detached. The isAdded check comes after
     * logging because getString and the views need an attached fragment. The from argument records
     * the trigger: network callbacks pass "pin_charge", and the offline paths pass the spinner or
     * retry source.
     */
    private void showErrorFrom(ErrorType type, String from) {
        logEvent(CustomEvent.EventLoggingLevel.LOW, new CustomEvent.CustomEvent("init_no_response", from, type.name()));
        if (!isAdded())
            return;
        statusLayout.setVisibility(View.VISIBLE);
        productRecycler.setVisibility(View.GONE);
        switch (type) {
            case NO_INTERNET:
                statusText.setText(getString(2131690559));
                break;
            case FAILED:
                statusText.setText(getString(2131690087));
                break;
            case TIMED_OUT:
                statusText.setText(getString(2131690784));
                break;
            case NULL_RESPONSE:
                statusText.setText(getString(2131690381));
                break;
        }
    }

    private void requestChargeProducts() {
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("get_charge_products", "pin_charge", null));
        startProgress();
        // Pre-increment: this request's number is the new counter value, which the callback
        // compares against later.
        final int requestNumber = ++productRequestCount;
        ChargeProductRequest request = new ChargeProductRequest();
        request.setVendorId(ChargeUtil.getVendorId(selectedOperator));
        request.setCategoryId("2");
        Call<ChargeProductResponse> chargeProduct;
        ChargeService chargeApi = ServiceLocator.getInstance().getService(ChargeService.class);

        // A boolean resource chooses between the REST endpoint and the other endpoint. The same
        // flag picks the call name given to the callback, so the two must be read from the same
        // resource.
        if(getResources().getBoolean(2131034130)){
            chargeProduct = chargeApi.getChargeProductFromRest(request);
        }
        else  {
            chargeProduct = chargeApi.getChargeProduct(request);
        }

        chargeProduct.enqueue(new ApiCallback3<ChargeProductResponse>(getBaseActivity(), getResources().getBoolean(2131034130)?"get_charge_product_from_rest":"get_charge_product") {
            @Override
            public void onSuccess(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                // Drops responses that arrive after the fragment is detached or after a newer
                // request has started.
                if (!isAdded() || requestNumber != productRequestCount)
                    return;
                ChargeProductResponse cpr = response.body();
                // Product rows get type 4; addProductItems puts its own header row of type 5 above
                // them.
                addProductItems(MBankApplication.appContext.getString(2131689781), cpr, 4);
                onDataLoaded();
            }

            @Override
            public void onAuthenticationReject(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                Logger.d("chargeFragment","onAuthenticationReject");
            }

            @Override
            public void onSessionIdExpired(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                Logger.d("chargeFragment","onSessionIdExpired");
            }

            @Override
            public void onRequestFail(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response, String responseMsg) {
                Logger.d("chargeFragment","onRequestFail");
                // Request failure, timeout and a null response replace the list with the status
                // layout. Authentication rejection and session expiry only log here.
                showError(ErrorType.FAILED);
            }

            @Override
            public void onRequestTimeOut(Call<ChargeProductResponse> call, Throwable t) {
                Logger.d("chargeFragment","onRequestTimeOut");
                showError(ErrorType.TIMED_OUT);
            }

            @Override
            public void onNullResponse(Call<ChargeProductResponse> call) {
                Logger.d("chargeFragment","onNullResponse");
                showError(ErrorType.NULL_RESPONSE);
            }

            @Override
            public void onNoContent(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {

            }
        });
    }

    /**
     * Replaces productItems with a new list. Index 0 is a header of type 5 with a null product;
     * the response's products follow in order, each with the given type and an empty title. For
     * example, 3 products give 4 items, with products at positions 1 to 3. Expects cpr and its
     * product list to be non-null.
     */
    private void addProductItems(String title, ChargeProductResponse cpr, int type) {
        if (!isAdded())
            return;
        productItems = new ArrayList<>();
        ProductItem temp;
        // header row above the product list
        temp = new ProductItem();
        temp.setProduct(null);
        temp.setType(5);
        temp.setTitle(getString(2131690652));
        // Inserting at size() appends, keeping the response order.
        productItems.add(productItems.size(), temp);
        for (int i = 0; i < cpr.getProducts().size(); i++) {
            temp = new ProductItem();
            temp.setProduct(cpr.getProducts().get(i));
            temp.setType(type);
            temp.setTitle("");
            productItems.add(productItems.size(), temp);
        }
    }

    /**
     * Swaps the status layout for the list and installs a fresh LinearLayoutManager with item
     * animations turned off. It then calls onDataError, which is what actually attaches an adapter
     * built from productItems.
     */
    @Override
    public void onDataLoaded() {
        statusLayout.setVisibility(View.GONE);
        productRecycler.setVisibility(View.VISIBLE);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        productRecycler.setLayoutManager(llm);
        productRecycler.setItemAnimator(null);
        onDataError();
    }

    @Override
    public void onDataError() {
        // The adapter gets the current productItems, the operator and the selection listener.
        // Positions it reports back are indices into productItems.
        ProductListAdapter productListAdapter = new ProductListAdapter(getContext(), productItems, selectedOperator, productSelectionListener);
        productRecycler.setAdapter(productListAdapter);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void bindViews() {
        // Must run before setupListeners and initOperatorSpinner, because both dereference these
        // fields.
        productRecycler = (CustomRecycleView) findViewById(R.id.mrl_product_list);
        operatorSpinner = (AppCompatSpinner) findViewById(R.id.csc_operator_spinner);
        statusLayout = (LinearLayout) findViewById(R.id.status_layout);
        statusText = (CustomTextView) findViewById(R.id.error_msg);
        retryButton = (ImageButton) findViewById(R.id.ibt_retry);
    }

    @Override
    public void setupListeners() {
        // The position is an index into productItems, where index 0 is the header row and holds no
        // product.
        productSelectionListener = new ChargeItemListener() {
            @Override
            public void onProductSelected(int position) {
                ChargeProductResponse.Product product = productItems.get(position).getProduct();
                String productId = product.getId();
                // The label is a fixed Persian prefix plus the operator's display title. It is
                // used both for analytics and as the payment's label.
                String label = "پین شارژ " + ChargeUtil.getOperatorTitle(getContext(),selectedOperator);
                // The same product type value goes into the add-to-cart event, the purchase event
                // and the type_id metadata.
                String productType = String.valueOf(8);
                // Kept as a local so the purchase event logged later in the response callback
                // reports the same price.
                Double finalAmount = (Double) product.getFinalPrice().doubleValue();
                logEvent(new CustomEvent.EcommerceAddToCardEvent(productId, label ,productType, 1L, finalAmount, finalAmount, "USD", null, DateUtil.getCurrentDateTime(), 8 ));

                // Metadata handed to the payment: reference number, operator, current time in
                // milliseconds, type, product id and the product's vendor id as service_type.
                HashMap<String, String> additionalData = new HashMap<String, String>();
                additionalData.put("ref_num", AppUtils.getReferenceNumber(getActivity()));
                additionalData.put("operator", selectedOperator);
                additionalData.put("date", String.valueOf(DateUtil.getCurrentTimeMillis()));
                additionalData.put("type_id", productType);
                additionalData.put("product_id", productId);
                additionalData.put("service_type", product.getVendorId());
                // longValue() drops any fractional part of the price; for example, 12.7 becomes
                // 12.
                final PinChargePayment transaction = new PinChargePayment(ChargePinListFragment.this,
                        product.getFinalPrice().longValue(),
                        label, additionalData,
                        new OperatorParams(ChargeUtil.getOperatorParams(selectedOperator)));
                // The payment calls this listener with its prepared call. The amount argument is
                // passed on to saveAndShowReceipt as the transaction-history id.
                transaction.setRequestListener(new TransferSubscriberCallback() {
                    @Override
                    public <T> void onCall(Call<T> call, final long amount) {
                        startProgress();
                        call.enqueue(new ApiCallback2<T>((MainActivity) getActivity(), transaction) {
                            @Override
                            public void onSuccess(Call<T> call, Response<T> response) {
                                //TODO: what happens when this line throws exception?!
                                ChargePinResponse chargePinResponse = (ChargePinResponse) response.body();
                                // Receipt saving runs first, then the purchase event, then the
                                // card balance update.
                                saveAndShowReceipt(transaction, amount, chargePinResponse);
                                logEvent(new CustomEvent.EcommercePurchaseEvent(
                                        "USD",
                                        finalAmount,
                                        String.valueOf(amount),
                                        null, null, null, null,
                                        8 )
                                );
                                // The card is updated only if the response carries a balance. The
                                // blocked amount becomes -1 if it was non-zero and 0 otherwise;
                                // for example, 5000 becomes -1 and 0 stays 0.
                                if (response.body() instanceof ChargePinResponse &&
                                        ((ChargePinResponse) response.body()).getBalance() != null) {
                                    AccountCard accountCard = transaction.getSourceCard();
                                    accountCard.setLastBalance(((ChargePinResponse) response.body()).getBalance());
                                    accountCard.setLastBlockedAmount(accountCard.getLastBlockedAmount() != 0L ? -1L : 0L);
                                    accountCard.save();
                                }
                            }

                            @Override
                            public void onFailure(Call<T> call, Throwable t) {
                                // On failure this callback only hides the keyboard and logs; it
                                // does not touch the list or the receipt.
                                AppUtils.hideKeyboard(getActivity());
                                Logger.e("failed", "on failure");
                            }
                        });
                    }
                });
                // The confirmation screen is pushed right away. The network call happens only when
                // the transaction invokes the listener set above.
                PaymentConfirmationFragment paymentConfirmationFragment = new PaymentConfirmationFragment();
                paymentConfirmationFragment.setTransaction(transaction);
                pushFragment(paymentConfirmationFragment);
            }

            @Override
            public void onProductUnselected() {
            }

            @Override
            public void onProductFlagChanged(boolean flag) {
            }

            @Override
            public void onProductPositionChanged(int position) {
            }
        };

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the spinner's current position rather than the position parameter; the
                // array lookup relies on the order shown in the operators field.
                selectedOperator = operators[operatorSpinner.getSelectedItemPosition()];
                getBaseActivity().setActionBarColor(getResources().getColor(ChargeUtil.getOperatorColor(selectedOperator)));
                // Offline devices get the no-internet status without a request being sent.
                if (NetworkUtils.isNetworkAvailable()) {
                    logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("request_for_pin_charge", "operator_spinner", selectedOperator));
                    requestChargeProducts();
                } else {
                    showErrorFrom(ErrorType.NO_INTERNET, "operator_spinner");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Retry repeats the spinner path for the current selectedOperator, which is null if no
        // operator has been selected yet.
        retryButton.setOnClickListener(v -> {
            if (NetworkUtils.isNetworkAvailable()) {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("request_for_pin_charge", "retry_sending_request", selectedOperator));
                requestChargeProducts();
            } else {
                showErrorFrom(ErrorType.NO_INTERNET, "retry_sending_request");
            }
        });
    }

    /**
     * Looks up the history row by the given id and expects it to exist. It writes the PIN and
     * serial and saves the row before committing the transaction with the returned balance. The
     * receipt is then built from that same id.
     */
    private void saveAndShowReceipt(PinChargePayment transaction, long transactionId, ChargePinResponse response) {
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("save_pin", "pin_charge", String.valueOf(transactionId)));
        TransactionHistory transactionHistory = TransactionHistory.findById(TransactionHistory.class, transactionId);
        transactionHistory.setPin(response.getPin());
        transactionHistory.setSerial(response.getSerial());
        transactionHistory.save();
        transaction.setBalance(response.getBalance());
        transaction.commit();

        ReceiptFragment receiptFragment = ReceiptFragment.newInstanceById(transactionId);
        AppUtils.hideKeyboard(getActivity());
        pushFragmentWithFlag(receiptFragment, true);
    }

    @Override
    public int getTitleResId() {
        return (1020);
    }

    @Override
    public CharSequence getTitleText() {
        return "";
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }
}
