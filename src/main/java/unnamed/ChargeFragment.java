/*
 * Shows the pin-charge products of a mobile operator picked from a spinner and hands product taps
 * on to a listener that starts payment. When the fragment is visible and resumed,
 * setupOperatorSpinner fills the spinner. Picking an operator or tapping retry checks connectivity
 * and calls loadChargeProducts, whose success callback rebuilds items through buildProductList;
 * showContent then attaches an adapter over that list. Failures go through showErrorWithReason,
 * which swaps the recycler for an error layout with a matching message. After a purchase,
 * saveChargePin writes the pin to the stored history row and opens a receipt.
 */
package unnamed;

import com.orm.SugarRecord;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel;
import com.lannedor.mbank.network.request.ChargeProductRequest;
import com.lannedor.mbank.network.response.ChargePinResponse;
import com.lannedor.mbank.network.response.ChargeProductResponse;
import com.lannedor.mbank.adapter.OperatorSpinnerAdapter;
import com.lannedor.mbank.network.service.ChargeService;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class ChargeFragment extends BaseFragment {
    public AppCompatSpinner operatorSpinner;
    /**
     * The spinner position indexes this array directly in onItemSelected, so its order must match
     * the adapter built from it in setupOperatorSpinner.
     */
    public String[] operators = {"irancell", "hamrah_aval", "rightel", "talia"};
    public CustomRecycleView productRecycler;
    public String selectedOperator;
    /**
     * Incremented on each load; a success reply whose captured number no longer equals this is
     * dropped. Example: switching operator twice quickly stamps requests 1 and 2; if reply 1
     * arrives last, 1 != 2 and it is ignored.
     */
    public int productRequestCount = 0;
    public LinearLayout noInternetLayout;
    public CustomTextView noInternetText;
    public ImageButton retryButton;
    /**
     * Rebuilt on each successful load; ProductSelectionListener reads it by adapter position, so
     * index 0 is the header row and products start at index 1.
     */
    public ArrayList<ChargeListItem> items;
    public ChargeItemListener itemListener;

    public enum ChargeError {
        NO_INTERNET,
        FAILED,
        TIMED_OUT,
        NULL_RESPONSE
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_charge_pin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Replaces items with a header row (view type 5, null product, sim-charge title) followed by
     * one row per product with the given view type and an empty title. It returns early when the
     * fragment is detached, because getString needs an attached fragment.
     */
    public final void buildProductList(String title, ChargeProductResponse chargeProducts, int itemType) {
        if (!isAdded()) {
            return;
        }
        items = new ArrayList<>();
        ChargeListItem chargeItem = new ChargeListItem();
        chargeItem.setProduct(null);
        chargeItem.setViewType(5);
        chargeItem.setTitle(getString(R.string.sim_charge));
        // Inserting at items.size() appends, so rows keep the order of the product list.
        items.add(items.size(), chargeItem);

        // For three products the list ends with four rows: the header at 0 and the products at 1
        // to 3.
        for (int i = 0; i < chargeProducts.getProducts().size(); i++) {
            chargeItem = new ChargeListItem();
            chargeItem.setProduct(chargeProducts.getProducts().get(i));
            chargeItem.setViewType(itemType);
            chargeItem.setTitle("");
            items.add(items.size(), chargeItem);
        }
    }

    /**
     * Logs the request, shows progress, stamps the call with the next counter value and asks for
     * the selected operator's vendor id with the fixed category "2".
     */
    public final void loadChargeProducts() {
        logEvent(EventLoggingLevel.MEDIUM, new CustomEventData("get_charge_products", "pin_charge", null));
        startProgress();
        // Held in a final local so the async success callback can compare it with the live
        // counter.
        final int requestNumber = ++productRequestCount;
        ChargeProductRequest chargeProductRequest = new ChargeProductRequest();
        chargeProductRequest.setVendorId(ColorMapper.getVendorId(selectedOperator));
        chargeProductRequest.setCategoryId("2");
        // The same resource flag also picks the name string handed to the callback, so the name
        // always matches the endpoint called.
        ChargeService chargeApi = ApiClient.getInstance().createService(ChargeService.class);
        // The resource flag picks the REST endpoint or the default one
        (getResources().getBoolean(R.bool.charge_product_from_rest) ? chargeApi.getChargeProductFromRest(chargeProductRequest)
                : chargeApi.getChargeProduct(chargeProductRequest)).enqueue(new ApiCallback3<ChargeProductResponse>(getBaseActivity(),
                        getResources().
                                getBoolean(R.bool.charge_product_from_rest) ?
                                "get_charge_product_from_rest" : "get_charge_product") {
                    @Override
                    public void onNullResponse(Call<ChargeProductResponse> call) {
                        Logger.debug("chargeFragment", "onNullResponse");
                        showError(ChargeError.NULL_RESPONSE);

                    }

                    @Override
                    public void onRequestFail(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response, String responseBody) {
                        Logger.debug("chargeFragment", "onRequestFail");
                        showError(ChargeError.FAILED);
                    }

                    @Override
                    public void onRequestSuccess(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                        // Stops when the fragment is detached or a newer load has started since
                        // this one.
                        if (!isAdded() || requestNumber != productRequestCount) {
                            return;
                        }
                        ChargeProductResponse chargeProducts = response.body();
                        // Product rows get view type 4, distinct from the header's 5, so the
                        // adapter can tell them apart.
                        buildProductList(MBankApplication.appContext.getString(R.string.charge_pin), chargeProducts, 4);
                        showContent();
                    }

                    @Override
                    public void onRequestTimeOut(Call<ChargeProductResponse> call, Throwable t) {
                        Logger.debug("chargeFragment", "onRequestTimeOut");
                        showError(ChargeError.TIMED_OUT);
                    }

                    // Authentication rejection and session expiry only log here and show no error
                    // layout.
                    @Override
                    public void onAuthenticationReject(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                        Logger.debug("chargeFragment", "onAuthenticationReject");
                    }

                    @Override
                    public void onSessionIdExpired(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                        Logger.debug("chargeFragment", "onSessionIdExpired");
                    }

                    @Override
                    public void onResponseBlocked(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                    }
                });
    }

    @Override
    public CharSequence getSubtitleText() {
        return null;
    }

    /**
     * Builds the spinner adapter from operators and selects the default index from ColorMapper;
     * loading is left to the spinner listener set in setListeners.
     */
    public final void setupOperatorSpinner() {
        operatorSpinner.setAdapter(new OperatorSpinnerAdapter(activityContext, operators));
        operatorSpinner.setSelection(ColorMapper.getDefaultOperatorIndex(activityContext));
    }

    public final void showError(ChargeError error) {
        showErrorWithReason(error, "pin_charge");
    }

    /**
     * The event is logged before the attached check, so it is recorded even when the views are not
     * updated. Every ChargeError value has a case, so the message text is always replaced.
     */
    public final void showErrorWithReason(ChargeError error, String reason) {
        logEvent(EventLoggingLevel.LOW, new CustomEventData("init_no_response", reason, error.name()));
        if (!isAdded()) {
            return;
        }
        noInternetLayout.setVisibility(View.VISIBLE);
        productRecycler.setVisibility(View.GONE);
        switch (error) {
            case NO_INTERNET: {
                noInternetText.setText(getString(R.string.requesting_with_no_internet));
                break;
            }
            case FAILED: {
                noInternetText.setText(getString(R.string.fail_response_from_server));
                break;
            }
            case TIMED_OUT: {
                noInternetText.setText(getString(R.string.time_out_from_server));
                break;
            }
            case NULL_RESPONSE: {
                noInternetText.setText(getString(R.string.null_response_from_server));
                break;
            }
        }

    }

    @Override
    public CharSequence getReviewLabel() {
        return "";
    }

    /**
     * Builds a new adapter over the current items, the selected operator and itemListener on each
     * call, so it must run after items has been rebuilt.
     */
    public void refreshProductAdapter() {
        ChargeProductAdapter adapter;
        adapter = new ChargeProductAdapter(activityContext, items, selectedOperator, itemListener);
        productRecycler.setAdapter(adapter);
    }

    /**
     * Hides the error layout, shows the recycler, installs a new layout manager with item
     * animations off, then attaches a fresh adapter.
     */
    @Override
    public void showContent() {
        noInternetLayout.setVisibility(View.GONE);
        productRecycler.setVisibility(View.VISIBLE);

        LinearLayoutManager productLayoutManager;
        productLayoutManager = new LinearLayoutManager(context);
        productRecycler.setLayoutManager(productLayoutManager);
        productRecycler.setItemAnimator(null);

        refreshProductAdapter();
    }

    @Override
    public int getFragmentId() {
        return 1020;
    }

    /**
     * setListeners and the show methods dereference these fields, so the binding has to run before
     * them.
     */
    @Override
    public void bindViews() {
        productRecycler = findView(R.id.charge_pin_recycler);
        operatorSpinner = findView(R.id.spinner_sim_operator);
        noInternetLayout = findView(R.id.no_internet_layout);
        noInternetText = findView(R.id.no_internet_text_view);
        retryButton = findView(R.id.iv_retry);
    }

    @Override
    public void setListeners() {
        // Created once here and handed to every adapter that refreshProductAdapter builds.
        itemListener = new ProductSelectionListener(this);
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the spinner's current position rather than the position argument; both
                // index operators.
                selectedOperator = operators[operatorSpinner.getSelectedItemPosition()];
                // Tints the action bar in the operator's colour; setUserVisibleHint resets it when
                // the fragment is hidden.
                getBaseActivity().setActionBarColor(getResources().getColor(ColorMapper.getOperatorColor(selectedOperator)));
                if (NetworkUtils.isConnected()) {
                    logEvent(EventLoggingLevel.MEDIUM, new CustomEventData("request_for_pin_charge",
                            "operator_spinner", selectedOperator));
                    loadChargeProducts();
                } else {
                    showErrorWithReason(ChargeError.NO_INTERNET, "operator_spinner");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Retry repeats the spinner flow under a different reason tag for logging.
        retryButton.setOnClickListener(this::onRetryClicked);
    }

    private void onRetryClicked(View view) {
        if (NetworkUtils.isConnected()) {
            logEvent(EventLoggingLevel.MEDIUM, new CustomEventData("request_for_pin_charge",
                    "retry_sending_request", selectedOperator));
            loadChargeProducts();
        } else
            showErrorWithReason(ChargeError.NO_INTERNET, "retry_sending_request");
    }

    @Override
    public void setArguments(Bundle arguments) {
        super.setArguments(arguments);
    }

    /**
     * When shown and resumed, the spinner is set up again; otherwise, if still attached, the
     * action bar goes back to the primary colour, undoing the operator tint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            setupOperatorSpinner();
        } else if (isAdded()) {
            getBaseActivity().setActionBarColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Called on purchase success with the history row id: it loads that TransactionHistory row,
     * stores the pin and serial, saves the reply's balance on the payment and commits it, then
     * replaces the screen with a receipt for the same id.
     */
    public final void saveChargePin(PinChargePayment payment, long chargePaymentId, ChargePinResponse response) {
        logEvent(EventLoggingLevel.MEDIUM, new CustomEventData("save_pin",
                "pin_charge", String.valueOf(chargePaymentId)));
        TransactionHistory transactionRow = SugarRecord.findById(TransactionHistory.class, chargePaymentId);
        transactionRow.setPin(response.getPin());
        transactionRow.setSerial(response.getSerial());
        transactionRow.save();
        payment.setBalance(response.getBalance());
        payment.commit();
        ReceiptFragment fragment = ReceiptFragment.newInstance(chargePaymentId);

        AppUtils.hideKeyboard(getHostActivity());
        replaceFragment(fragment, true);
    }
}
