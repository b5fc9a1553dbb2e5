/*
 * Lists the charge products for the selected mobile operator and turns a tapped product into a
 * charge PIN purchase. Selecting an operator in the spinner sets the shared operator field and,
 * when online, requests that operator's products; the response is sorted by price and bound to the
 * grid, or an error panel replaces the grid. Tapping a grid item builds a ChargePinTransaction
 * from the stored response and opens PaymentConfirmation with it. When the prepared payment call
 * later succeeds, the PIN and serial are written to the transaction history, the card balance may
 * be updated, and the receipt is shown.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lannedor.mbank.R;
import com.lannedor.mbank.adapter.ChargeGridAdapter;
import com.lannedor.mbank.adapter.OperatorSpinnerAdapter;
import com.lannedor.mbank.common.AppLog;
import com.lannedor.mbank.common.ImageClass;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.interfaces.AppCallback;
import com.lannedor.mbank.interfaces.OnCallReady;
import com.lannedor.mbank.interfaces.PaymentCallback;
import com.lannedor.mbank.network.ChargeServiceGenerator;
import com.lannedor.mbank.network.request.ChargeProductRequest;
import com.lannedor.mbank.network.response.ChargePinResponse;
import com.lannedor.mbank.network.response.ChargeProductResponse;
import com.lannedor.mbank.network.service.ChargeService;
import com.lannedor.mbank.transaction.ChargePinTransaction;
import com.lannedor.mbank.util.NetworkUtil;
import com.lannedor.mbank.util.OperatorUtil;
import com.lannedor.mbank.util.TimeUtil;
import com.lannedor.mbank.util.Utils;
import com.lannedor.mbank.view.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ChargePinFragment extends AppPageFragment {
    private GridView chargeGrid;
    private AppCompatSpinner operatorSpinner;
    private LinearLayout noInternetLayout;
    private RelativeLayout chargeRoot;
    private CustomTextView noInternetTextView;
    private ImageButton retrySendingRequest;
    /**
     * Spinner positions map to these keys by index, e.g. position 2 selects "rightel", which then
     * drives vendor id, colour, logo and name lookups.
     */
    String[] operatorType = new String[]{"irancell", "hamrah_aval", "rightel", "talia"};
    private String operator;
    private ChargeProductResponse chargeProductResponse;
    private enum Response_Type{
        NO_INTERNET , FAILED , TIMED_OUT ,NULL_RESPONSE
    }
    private ChargeGridAdapter chargeGridAdapter = null;
    private ChargeGridAdapter.ChargeItemListener chargeItemListener;
    /**
     * Overwritten with the spinner position on every selection.
     */
    private int defaultOperator = 1;
    /**
     * Counts product requests so that a response can tell whether a newer request has been sent
     * since it started.
     */
    private int productRequestCount = 0;

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_charge_pin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout();
    }

    private void initLayout() {
        // Relies on bindViews having already filled operatorSpinner; the adapter gets the same
        // operatorType array, so its positions match the lookups in onItemSelected.
        operatorSpinner.setAdapter(new OperatorSpinnerAdapter(getContext(), operatorType));
    }

    private void initGridView(ChargeProductResponse chargeProductResponse){
        noInternetLayout.setVisibility(View.GONE);
        // Sorts the response's product list in place, cheapest final price first, before the
        // adapter is built, so grid positions follow ascending price.
        Collections.sort(chargeProductResponse.getProducts(), new Comparator<ChargeProductResponse.Product>() {
            @Override
            public int compare(ChargeProductResponse.Product o1, ChargeProductResponse.Product o2) {
                return o1.getFinalPrice().compareTo(o2.getFinalPrice());
            }
        });
        chargeGrid.setVisibility(View.VISIBLE);
        // Kept because the click handler looks products up by grid position in this same sorted
        // list.
        this.chargeProductResponse=chargeProductResponse;
        // chargeItemListener is passed in at construction, so it must already have been created by
        // setupListeners when products arrive.
        chargeGridAdapter = new ChargeGridAdapter(getContext(),chargeProductResponse,operator,chargeItemListener);
        chargeGrid.setAdapter(chargeGridAdapter);
    }

    // Fills the grid with empty placeholder items for testing the layout.
    private void createTestProducts(ChargeProductResponse chargeProductResponse){
        ChargeProductResponse.Product p = null;
        List<ChargeProductResponse.Product> l = new ArrayList<>();
        for(int i=0;i<8;i++){
            l.add(p);
        }
        chargeProductResponse = new ChargeProductResponse();
        chargeProductResponse.setProducts(l);
        initGridView(chargeProductResponse);

    }

    private void initNoResponse(Response_Type status){
        // Error and product views are exclusive: the panel is shown and the grid hidden, and
        // initGridView reverses both.
        noInternetLayout.setVisibility(View.VISIBLE);
        chargeGrid.setVisibility(View.GONE);
        switch (status){
            case NO_INTERNET:
                noInternetTextView.setText(getString(R.string.requesting_with_no_internet));
                break;
            case FAILED:
                noInternetTextView.setText(getString(R.string.fail_response_from_server));
                break;
            case TIMED_OUT:
                noInternetTextView.setText(getString(R.string.time_out_from_server));
                break;
            case NULL_RESPONSE:
                noInternetTextView.setText(getString(R.string.null_response_from_server));
        }
    }

    private void getChargeProducts() {
        startProgress();
        // Captured per request; e.g. two quick operator changes give requests 1 and 2, and when
        // request 1 answers after the counter reached 2 its result is dropped.
        final int requestNumber = ++productRequestCount;
        ChargeProductRequest chargeProductRequest = new ChargeProductRequest();
        chargeProductRequest.setVendorId(OperatorUtil.getOperatorVendorId(operator));
        chargeProductRequest.setCategoryId("2");
        ChargeService chargeService = ChargeServiceGenerator.getInstance().createService(ChargeService.class);
        // A boolean resource decides which of the two service endpoints is used for the same
        // request object.
        Call<ChargeProductResponse> call = getResources().getBoolean(R.bool.charge_product_from_rest)?
                chargeService.getChargeProductFromRest(chargeProductRequest) : chargeService.getChargeProduct(chargeProductRequest);
        call.enqueue(new AppCallback<ChargeProductResponse>(getBaseActivity()) {
            @Override
            public void onRequestSuccess(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                // Only the most recent request may fill the grid, so a slow answer for an earlier
                // operator cannot replace the current operator's products.
                if (requestNumber != productRequestCount) {
                    return;
                }
                ChargeProductResponse chargeProductResponse = response.body();
                initGridView(chargeProductResponse);

            }

            @Override
            public void onAuthenticationReject(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                AppLog.logI("chargeFragment","onAuthenticationReject");
            }

            @Override
            public void onSessionIdExpired(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                AppLog.logI("chargeFragment","onSessionIdExpired");
            }

            @Override
            public void onPasswordExpired(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {

            }

            @Override
            public void onRequestFail(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response, String errorMsg) {
                AppLog.logI("chargeFragment","onRequestFail");
                // Failure, timeout and null-body outcomes each map to their own message in the
                // shared error panel.
                initNoResponse(Response_Type.FAILED);
            }

            @Override
            public void onRequestTimeOut(Call<ChargeProductResponse> call, Throwable t) {
                AppLog.logI("chargeFragment","onRequestTimeOut");
                initNoResponse(Response_Type.TIMED_OUT);
            }

            @Override
            public void onNullResponse(Call<ChargeProductResponse> call) {
                AppLog.logI("chargeFragment","onNullResponse");
                initNoResponse(Response_Type.NULL_RESPONSE);
            }
        });
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public int getTitleResId() {
        return 1020;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.charge_pin_fragment);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    protected void bindViews() {
        chargeRoot = mainView.findViewById(R.id.charge_item_root);
        chargeGrid = mainView.findViewById(R.id.charge_pin_grid);
        operatorSpinner = mainView.findViewById(R.id.spinner_sim_operator);
        noInternetLayout = mainView.findViewById(R.id.no_internet_layout);
        noInternetTextView = mainView.findViewById(R.id.no_internet_text_view);
        retrySendingRequest = mainView.findViewById(R.id.iv_retry);
    }

    @Override
    protected void setupListeners() {
        // Builds the purchase flow for one grid item; position indexes the sorted list stored in
        // chargeProductResponse.
        chargeItemListener = new ChargeGridAdapter.ChargeItemListener() {
            @Override
            public void OnChargeClick(int position) {
                List<String> headerData = new ArrayList<>();
                // The header line combines a fixed label with the display name of the current
                // operator.
                headerData.add("پین شارژ " + OperatorUtil.getOperatorName(getContext(), operator));

                HashMap<String, String> extraData = new HashMap<>();
                // Extra data carries a fresh reference id, the operator key, the current date and
                // the chosen product's id and vendor id for the transaction.
                extraData.put("ref_num", Utils.getNextTransactionRefId(getActivity()));
                extraData.put("operator", operator);
                extraData.put("date", String.valueOf(TimeUtil.getCurrentDate()));
                extraData.put("type_id", String.valueOf(8));
                extraData.put("product_id", chargeProductResponse.getProducts().get(position).getId());
                extraData.put("service_type", chargeProductResponse.getProducts().get(position).getVendorId());

                // The chosen product's final price, as a long, becomes the transaction amount; the
                // operator logo is attached for display.
                final ChargePinTransaction chargePinTransaction = new ChargePinTransaction(ChargePinFragment.this, chargeProductResponse.getProducts().get(position).getFinalPrice().longValue(), headerData, extraData, new ImageClass(OperatorUtil.getOperatorLogo(operator)));
                // The transaction hands back the prepared payment call and its transaction id;
                // only then does progress start and the call get enqueued.
                chargePinTransaction.setOnPrepareCallListener(new OnCallReady() {
                    @Override
                    public <T> void callReady(Call<T> call, final long transactionId) {
                        startProgress();
                        call.enqueue(new PaymentCallback<T>((MainActivity) getActivity(), chargePinTransaction, transactionId) {

                            @Override
                            public void onSuccess(Call<T> call, Response<T> response) {
                                // Saving the PIN runs before the balance update, and it also opens
                                // the receipt screen.
                                ChargePinResponse chargePinResponse = (ChargePinResponse) response.body();
                                savePin(chargePinTransaction, transactionId, chargePinResponse);

                                if (response.body() instanceof ChargePinResponse) {
                                    // The card's stored balance is changed only when the response
                                    // carries a balance value.
                                    if (((ChargePinResponse) response.body()).getBalance() != null) {
                                        AccountCard card = chargePinTransaction.getSource();
                                        card.setLastBalance(((ChargePinResponse) response.body()).getBalance());
                                        card.save();
                                    }
                                }
                            }

                            @Override
                            public void onFail(Call<T> call, Throwable t) {
                                // On failure only the keyboard is hidden and an error is logged;
                                // no history record is written.
                                Utils.hideKeyboard(getActivity());
                                AppLog.logE("failed", "on failure");

                            }
                        });
                    }

                    @Override
                    public void amountIsNotInRange(long value, long max) {

                    }
                });

                // Opening the confirmation screen is the only step here that passes the
                // transaction on; the payment call is enqueued only once the transaction reports
                // its call ready.
                PaymentConfirmation paymentConfirmation = new PaymentConfirmation();
                paymentConfirmation.setTransaction(chargePinTransaction);
                startFragment(paymentConfirmation);
            }
        };
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                defaultOperator = position;
                // Reads the selected position again from the spinner, which equals the position
                // argument, and stores the operator key that every later request and click uses.
                operator = operatorType[operatorSpinner.getSelectedItemPosition()];
                // The action bar takes the colour linked to the chosen operator.
                getBaseActivity().setActionBarBackgroundColor(getResources().getColor(OperatorUtil.getOperatorColor(operator)));
                // Products are requested only when a connection is present; otherwise the
                // no-internet message replaces the grid without any network call.
                if (NetworkUtil.isInternetConnected()) {
                    getChargeProducts();
                }else {
                    initNoResponse(Response_Type.NO_INTERNET);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Retry repeats the selection logic for the current operator and passes through the same
        // stale-response counter.
        retrySendingRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isInternetConnected()) {
                    getChargeProducts();
                }else {
                    initNoResponse(Response_Type.NO_INTERNET);
                }
            }
        });
    }

    private void savePin(ChargePinTransaction chargePinTransaction, long transactionId, ChargePinResponse chargePinResponse) {
        // Loads the history record by the transaction id that PaymentCallback was given, then
        // fills in the PIN and serial from the server response.
        TransactionHistory transactionHistory = TransactionHistory.findById(TransactionHistory.class, transactionId);
        transactionHistory.setPin(chargePinResponse.getPin());
        transactionHistory.setSerial(chargePinResponse.getSerial());
        // Saved before the receipt opens, because the receipt is given only the id and not the PIN
        // data.
        transactionHistory.save();

        // Marks the transaction finished with the same id before leaving this screen.
        chargePinTransaction.done(transactionId);

        ReceiptFragment receiptFragment = new ReceiptFragment();
        receiptFragment.setId(transactionId);
        Utils.hideKeyboard(getActivity());
        startFragment(receiptFragment);
    }
}
