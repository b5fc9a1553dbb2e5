/*
 * Shows the top-up products one operator offers and starts paying for the one the user picks,
 * using the operator and SIM number passed in the arguments. When the view is created, it either
 * asks the server for products, redraws the last response it received, or shows a message panel
 * when there is no usable response. chargeProductResponse, chargeGridAdapter and firstTimeRequest
 * are shared by the network callback, the grid and the click listeners. A grid click builds a
 * ChargeTransaction and opens PaymentConfirmation. When that transaction hands back a ready call,
 * it is sent; on success the balance is stored and ReceiptFragment is opened. onViewCreated uses
 * chargeHeader right after super.onViewCreated, so the views must be bound by then.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lannedor.mbank.R;
import com.lannedor.mbank.adapter.ChargeGridAdapter;
import com.lannedor.mbank.common.AppLog;
import com.lannedor.mbank.common.ImageClass;
import unnamed.SettingManager;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.enums.ConnectionStatus;
import com.lannedor.mbank.interfaces.AppCallback;
import com.lannedor.mbank.interfaces.OnCallReady;
import com.lannedor.mbank.interfaces.PaymentCallback;
import com.lannedor.mbank.interfaces.SingleClickListener;
import com.lannedor.mbank.network.ChargeServiceGenerator;
import com.lannedor.mbank.network.request.ChargeProductRequest;
import com.lannedor.mbank.network.response.ChargeProductResponse;
import com.lannedor.mbank.network.response.TopUpResponse;
import com.lannedor.mbank.network.service.ChargeService;
import com.lannedor.mbank.transaction.ChargeTransaction;
import com.lannedor.mbank.util.NetworkUtil;
import com.lannedor.mbank.util.OperatorUtil;
import com.lannedor.mbank.util.TimeUtil;
import com.lannedor.mbank.util.Utils;
import com.lannedor.mbank.view.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ChargeFragment extends AppPageFragment {

    /**
     * Stays null until initGridView first runs, which is why the toggle listener checks it before
     * use.
     */
    private ChargeGridAdapter chargeGridAdapter = null;
    private GridView chargeGrid;
    /**
     * Last response passed to initGridView. It is reused when the view is rebuilt without a new
     * request, and the click listener reads it by grid position.
     */
    private ChargeProductResponse chargeProductResponse;
    private String operator;
    private LinearLayout chargeHeader;
    private SwitchCompat toggleCharge;
    private LinearLayout noInternetLayout;
    /**
     * Built in setupListeners. It must be assigned before initGridView runs, because the adapter
     * receives the reference held at that moment.
     */
    private ChargeGridAdapter.ChargeItemListener chargeItemListener;
    private String simNumber;
    private RelativeLayout chargeRoot;
    private ImageButton retrySendingRequest;
    private CustomTextView noInternetTextView;
    /**
     * Chooses which message initNoResponse puts in the panel. Only NO_INTERNET also involves the
     * SMS dialog.
     */
    private enum Response_Type{
        NO_INTERNET, FAILED, TIMED_OUT, NULL_RESPONSE
    }
    /**
     * Cleared only in onRequestSuccess, so after a failed, timed-out or empty reply a rebuilt view
     * requests the products again.
     */
    private boolean firstTimeRequest = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both keys are read from arguments that must be set before the view is created;
        // getArguments() returning null would throw here.
        operator = getArguments().getString("charge_operator");
        simNumber = getArguments().getString("sim_number");
        return inflater.inflate(R.layout.fragment_charge, container, false);
    }

    @Override
    public int getAccentColor() {
        // Action bar uses the operator's color
        return getResources().getColor(OperatorUtil.getOperatorColor(operator));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is tinted with the operator's resource and then hidden straight away; no code
        // here makes it visible again.
        chargeHeader.setBackgroundResource(OperatorUtil.getOperatorHeaderColor(operator));
        chargeHeader.setVisibility(View.GONE);

        // Connectivity is checked first, so when offline even a response already held in memory is
        // not redrawn here. Only the NO_INTERNET branch of initNoResponse can bring the grid back,
        // from the stored copy.
        if(NetworkUtil.isInternetConnected()) {
            if (firstTimeRequest){
                getChargeProducts();
            }else {
                // Reached after at least one successful request, so chargeProductResponse holds
                // that body and the grid is rebuilt without a network call.
                initGridView(chargeProductResponse);
            }
        } else {
            initNoResponse(Response_Type.NO_INTERNET);
        }
    }

    private void initGridView(ChargeProductResponse chargeProductResponse) {
        // This is the reverse of initNoResponse. The panel is hidden and the grid shown before the
        // new adapter is attached.
        noInternetLayout.setVisibility(View.GONE);
        chargeGrid.setVisibility(View.VISIBLE);
        this.chargeProductResponse = chargeProductResponse;
        // Each call builds a new adapter. isAmazing is taken from the switch's current state.
        // chargeItemListener comes from setListeners and is passed as it is at this
        // moment.
        chargeGridAdapter = new ChargeGridAdapter(getContext(), chargeProductResponse, operator, chargeItemListener);
        chargeGridAdapter.isAmazing = toggleCharge.isChecked();
        chargeGrid.setAdapter(chargeGridAdapter);
    }

    private void createTestProducts(ChargeProductResponse chargeProductResponse) {
        List<ChargeProductResponse.Product> products = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            products.add(null);
        }
        chargeProductResponse = new ChargeProductResponse();
        chargeProductResponse.setProducts(products);
        initGridView(chargeProductResponse);
    }

    /**
     * Get charge products from the server
     */
    private void getChargeProducts() {
        // Progress starts before the request is built. The request asks for product type "1" and
        // category "1", with the vendor id derived from the operator.
        startProgress();
        ChargeProductRequest chargeProductRequest = new ChargeProductRequest();
        // Product type id : constant number for the charge product id = 1
        chargeProductRequest.setProductTypeId("1");

        // Set operator vendor id
        chargeProductRequest.setVendorId(OperatorUtil.getOperatorVendorId(operator));

        // Category id is a constant number = 1
        chargeProductRequest.setCategoryId("1");

        // Request charge products
        ChargeService chargeService = ChargeServiceGenerator.getInstance().createService(ChargeService.class);
        Call<ChargeProductResponse> chargeProductResponseCall = chargeService.getChargeProduct(chargeProductRequest);
        // AppCallback receives the base activity. Each outcome arrives through one of the
        // overridden methods below, and each one either fills the grid, shows the panel, or only
        // logs.
        chargeProductResponseCall.enqueue(new AppCallback<ChargeProductResponse>(getBaseActivity()) {
            @Override
            public void onRequestSuccess(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                firstTimeRequest = false;
                // The body is stored under the operator, so the offline SMS path in initNoResponse
                // can read it back later, and it is then passed to the grid unchanged.
                ChargeProductResponse chargeProductResponse = response.body();
                saveChargeProductsToSharedPref(chargeProductResponse, operator);
                initGridView(chargeProductResponse);
            }

            @Override
            public void onAuthenticationReject(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                // Authentication rejection and session expiry only log. The grid and panel are
                // left in whatever state they were in.
                AppLog.logI("chargeFragment", "onAuthenticationReject");
            }

            @Override
            public void onSessionIdExpired(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                AppLog.logI("chargeFragment", "onSessionIdExpired");
            }

            @Override
            public void onPasswordExpired(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
            }

            @Override
            public void onRequestFail(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response, String errorMsg) {
                AppLog.logI("chargeFragment", "onRequestFail");
                // Each failure path shows the panel with its own message. The retry button is the
                // way to request again from this screen.
                initNoResponse(Response_Type.FAILED);
            }

            @Override
            public void onRequestTimeOut(Call<ChargeProductResponse> call, Throwable t) {
                AppLog.logI("chargeFragment", "onRequestTimeOut");
                initNoResponse(Response_Type.TIMED_OUT);
            }

            @Override
            public void onNullResponse(Call<ChargeProductResponse> call) {
                AppLog.logI("chargeFragment", "onNullResponse");
                initNoResponse(Response_Type.NULL_RESPONSE);
            }
        });
    }
    /**
     * The panel is always shown and the grid hidden first. For NO_INTERNET the grid can be shown
     * again if a stored product list exists for this operator.
     */
    private void initNoResponse(Response_Type response_type) {
        noInternetLayout.setVisibility(View.VISIBLE);
        chargeGrid.setVisibility(View.GONE);
        switch (response_type) {
            case NO_INTERNET:
                noInternetTextView.setText(getString(R.string.requesting_with_no_internet));
                // A boolean resource decides whether the SMS fallback is offered at all. Without
                // it, the dialog has no listeners and only informs the user.
                if(getResources().getBoolean(R.bool.sms_transaction_enable)) {
                    if (!SettingManager.getInstance().isSmsConnection()) {
                        // When the connection is not yet SMS, the dialog's listener switches the
                        // status to SMS and then loads the stored products. If nothing is stored
                        // for this operator, the panel stays visible.
                        showConnectionChooseDialog(
                                getString(R.string.connection_error),
                                getString(R.string.send_request_error),
                                null,
                                new SingleClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SettingManager.getInstance().setConnectionStatus(ConnectionStatus.SMS);
                                        if (getChargeProductsFromSharedPref(operator) != null) {
                                            initGridView(getChargeProductsFromSharedPref(operator));
                                        }
                                    }
                                }),
                                null);
                    } else {
                        // Already in SMS mode, so the stored list is shown at once without a
                        // dialog. A null result leaves the message panel in place.
                        if (getChargeProductsFromSharedPref(operator) != null) {
                            initGridView(getChargeProductsFromSharedPref(operator));
                        }
                    }
                } else {
                    showConnectionChooseDialog(
                            getString(R.string.connection_error),
                            getString(R.string.send_request_error),
                            null,
                            null,
                            null);
                }
                break;
            case FAILED:
                noInternetTextView.setText(getString(R.string.fail_response_from_server));
                break;
            case TIMED_OUT:
                noInternetTextView.setText(getString(R.string.time_out_from_server));
                break;
            case NULL_RESPONSE:
                noInternetTextView.setText(getString(R.string.null_response_from_server));
                break;
        }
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
        return getString(R.string.charge_fragment);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    protected void bindViews() {
        // Every view is looked up in mainView. These fields are used by onViewCreated and the
        // listeners, so this must run before both.
        chargeRoot = (RelativeLayout) mainView.findViewById(R.id.charge_item_root);
        toggleCharge = (SwitchCompat) mainView.findViewById(R.id.toggle_amazing_charge);
        chargeGrid = (GridView) mainView.findViewById(R.id.charge_grid);
        chargeHeader = (LinearLayout) mainView.findViewById(R.id.charge_header_view);
        noInternetLayout = (LinearLayout) mainView.findViewById(R.id.no_internet_layout);
        noInternetTextView = (CustomTextView) mainView.findViewById(R.id.no_internet_text_view);
        retrySendingRequest = (ImageButton) mainView.findViewById(R.id.iv_retry);
    }

    @Override
    protected void setupListeners() {
        // position indexes the same product list the adapter was built from, so it must lie within
        // chargeProductResponse.getProducts().
        chargeItemListener = new ChargeGridAdapter.ChargeItemListener() {
            @Override
            public void OnChargeClick(int position) {
                final List<String> headerData = new ArrayList<>();
                // The first header line is a fixed prefix plus the operator name, with the
                // super-charge label added when the adapter's isAmazing flag is on. The second
                // line is the SIM number.
                if (chargeGridAdapter.isAmazing) {
                    headerData.add(
                            "شارژ " + OperatorUtil.getOperatorName(getContext(), operator) + " " + getString(R.string.super_charge)
                    );
                }else {
                    headerData.add(
                            "شارژ " + OperatorUtil.getOperatorName(getContext(), operator)
                    );
                }
                headerData.add(simNumber);
                HashMap<String, String> extraData = new HashMap<>();
                // Every value is stored as a string. For example, isAmazing true becomes "true"
                // and type_id becomes "2". The reference id is drawn from Utils for each click.
                extraData.put("ref_num", Utils.getNextTransactionRefId(getActivity()));
                extraData.put("dest_phone_number", simNumber);
                extraData.put("operator", operator);
                extraData.put("is_amazing", String.valueOf(chargeGridAdapter.isAmazing));
                extraData.put("date", String.valueOf(TimeUtil.getCurrentDate()));
                extraData.put("type_id", String.valueOf(2));
                extraData.put("product_id", chargeProductResponse.getProducts().get(position).getId());
                extraData.put("service_type", chargeProductResponse.getProducts().get(position).getVendorId());

                // The amount is the product's final price converted with longValue(), so any
                // fractional part is dropped. The logo is chosen from the operator.
                final ChargeTransaction chargeTransaction = new ChargeTransaction(
                        ChargeFragment.this, chargeProductResponse.getProducts().get(position).getFinalPrice().longValue(),
                        headerData, extraData, new ImageClass(OperatorUtil.getOperatorLogo(operator)));

                // Registered before the confirmation page opens, so it is in place whenever the
                // transaction reports a ready call along with its transaction id.
                chargeTransaction.setOnPrepareCallListener(new OnCallReady() {
                    @Override
                    public <T> void callReady(Call<T> call, final long transactionId) {
                        startProgress();
                        call.enqueue(new PaymentCallback<T>((MainActivity) getActivity(),
                                chargeTransaction, transactionId) {

                            @Override
                            public void onSuccess(Call<T> call, Response<T> response) {
                                // Because T is generic, the body is checked by type. Only a
                                // TopUpResponse supplies the tracker id saved as the reference and
                                // the balance.
                                if (response.body() instanceof TopUpResponse) {
                                    chargeTransaction.saveReferenceId(transactionId, ((TopUpResponse) response.body()).getTrackerId());
                                    // When there is no balance, the source card is left unchanged.
                                    // Otherwise its last balance is replaced and saved.
                                    if (((TopUpResponse) response.body()).getBalance() != null) {
                                        AccountCard card = chargeTransaction.getSource();
                                        card.setLastBalance(((TopUpResponse) response.body()).getBalance());
                                        card.save();
                                    }
                                }
                                // Runs on every success, whether or not the body was a
                                // TopUpResponse. The receipt is then opened for the same
                                // transaction id.
                                chargeTransaction.done(transactionId);
                                ReceiptFragment receiptFragment = new ReceiptFragment();
                                receiptFragment.setId(transactionId);
                                Utils.hideKeyboard(getActivity());
                                startFragment(receiptFragment);
                            }

                            @Override
                            public void onFail(Call<T> call, Throwable t) {
                                // Only hides the keyboard and logs. No transaction method is
                                // called on this path.
                                Utils.hideKeyboard(getActivity());
                                AppLog.logE("failed", "on failure");
                            }
                        });
                    }

                    @Override
                    public void amountIsNotInRange(long ceiling, long floor) {

                    }
                });

                PaymentConfirmation paymentConfirmation = new PaymentConfirmation();
                paymentConfirmation.setTransaction(chargeTransaction);
                startFragment(paymentConfirmation);
            }
        };

        // Both branches set the flag and ask the grid to redraw, so the visible items follow the
        // switch as soon as an adapter exists.
        toggleCharge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The adapter exists only after products have been shown, so toggling before that
                // changes no adapter. The adapter built next picks up this switch state.
                if (chargeGridAdapter != null) {
                    if (isChecked) {
                        chargeGridAdapter.isAmazing = true;
                        chargeGridAdapter.notifyDataSetChanged();
                    } else {
                        chargeGridAdapter.isAmazing = false;
                        chargeGridAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        retrySendingRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again on each tap. Offline taps repeat the NO_INTERNET
                // handling, including its dialog, instead of sending a request.
                if(NetworkUtil.isInternetConnected()){
                    getChargeProducts();
                }else {
                    initNoResponse(Response_Type.NO_INTERNET);
                }
            }
        });
    }
}
