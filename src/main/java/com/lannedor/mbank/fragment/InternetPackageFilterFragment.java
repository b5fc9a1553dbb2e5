/*
 * Shows one operator's internet packages, lets the user narrow them with three range bars
 * (duration, volume, price) and a gift radio group, and starts a top-up payment when a package is
 * tapped. The views and option lists must be ready before onViewCreated. That method subscribes to
 * the debounced filterChanges subject, restores saved selections and loads packages on the io
 * scheduler. Each pin move and each newly checked radio emits on filterChanges. After 300 ms of
 * quiet a filter pass runs on the single scheduler and hands its matches and summary text to the
 * UI thread. onPause writes the selections back per operator.
 */
package com.lannedor.mbank.fragment;

import io.reactivex.schedulers.Schedulers;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.network.response.ChargeProductResponse;
import com.lannedor.mbank.network.response.TopUpResponse;
import com.appyvet.materialrangebar.RangeBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.AccountInfo;
import unnamed.AmountFormatter;
import unnamed.ApiCallback2;
import unnamed.AppUtils;
import io.reactivex.subjects.BehaviorSubject;
import unnamed.ChargeUtil;
import unnamed.ContactPermissionHelper;
import unnamed.DateUtil;
import io.reactivex.disposables.Disposable;
import unnamed.FilterOptions;
import unnamed.FilterOptionsHelper;
import androidx.fragment.app.FragmentManager;
import unnamed.Logger;
import io.reactivex.Observable;
import unnamed.OperatorParams;
import unnamed.TransferSubscriberCallback;
import unnamed.ProductItem;
import unnamed.ProductListAdapter;
import unnamed.ChargeItemListener;
import unnamed.SettingManager;
import unnamed.TopupTransaction;

/**
 * Keeps two lists of products: allProducts holds everything loaded for the operator and SIM type,
 * while filteredProducts is the list the adapter shows and is only rewritten on the UI thread.
 */
public class InternetPackageFilterFragment extends AppPageFragment {

    private List<ProductItem> allProducts;
    private List<ProductItem> filteredProducts;
    /**
     * Filled from FilterOptionsHelper in setupListeners; each range bar's tick i stands for the
     * option at index i of its list.
     */
    private ArrayList<FilterOptions.PriceOption> priceOptions;
    private ArrayList<FilterOptions.VolumeOption> volumeOptions;
    private ArrayList<FilterOptions.DurationOption> durationOptions;
    /**
     * Defaults hold the first and last option values; a range filter applies only when a selected
     * bound lies strictly inside them, so pins at both ends mean no filter on that dimension.
     */
    private int defaultDurationMin;
    private int defaultDurationMax;
    private int defaultVolumeMin;
    private int defaultVolumeMax;
    private int defaultPriceMin;
    private int defaultPriceMax;
    /**
     * Selected bounds are option values, not pin indices; they start equal to the defaults and are
     * changed by the range bar listeners.
     */
    private int selectedDurationMin;
    private int selectedDurationMax;
    private int selectedVolumeMin;
    private int selectedMaxVolume;
    private int selectedPriceMin;
    private int selectedPriceMax;
    /**
     * Starts as ALL, which applies no gift check; only the radio listeners change it.
     */
    private GiftFilter giftFilter = GiftFilter.ALL;
    private String chargeOperator;
    private String simNumber;
    /**
     * Used when the fragment has no arguments; onCreateView replaces it when arguments exist.
     */
    private String simType = "prepaid";
    /**
     * Created in the constructor so it exists before any listener or load emits; as a
     * BehaviorSubject it replays its latest value to a new subscriber.
     */
    private BehaviorSubject<Boolean> filterChanges;
    /**
     * Per-operator saved selections; null until restoreFilterState loads it or creates an empty
     * one, and onPause writes into it.
     */
    private AccountInfo filterSettings;
    private TextView headerView;
    private RangeBar durationRangeBar;
    private RangeBar volumeRangeBar;
    private RangeBar priceRangeBar;
    private RadioButton allRadio;
    private RadioButton includeGiftRadio;
    private RadioButton withoutGiftRadio;
    private ChargeItemListener itemClickListener;
    private RecyclerView recyclerView;
    private TextView filterSummaryView;
    /**
     * One subscription per background step; each is disposed before being replaced, and all three
     * are disposed in onDestroy.
     */
    private Disposable applySubscription;
    private Disposable filterSubscription;
    private Disposable loadSubscription;
    private String peopleId;
    private ProductListAdapter adapter;

    public InternetPackageFilterFragment() {
        filterChanges = BehaviorSubject.create();
    }

    /**
     * The argument keys set here must match the ones read in onCreateView; operationId becomes the
     * charge operator that picks colors, the product list and the saved settings.
     */
    public static InternetPackageFilterFragment newInstance(String operationId, String simNumber, String operatorSimType, String peopleId) {
        final Bundle args = new Bundle();
        args.putString("charge_operator", operationId);
        args.putString("sim_number", simNumber);
        args.putString("operator_sim_type", operatorSimType);
        args.putString("peopleId", peopleId);
        final InternetPackageFilterFragment fragment = new InternetPackageFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.title_activity_package);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    public int getAccentColor() {
        // Same operator color that styleWidgets applies to the bars and pins.
        return getResources().getColor(ChargeUtil.getColorRes(chargeOperator));
    }

    @Override
    public int getTitleResId() {
        return 1038;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // styleWidgets and getAccentColor depend on chargeOperator, so these reads must happen
        // before either runs.
        final Bundle bundle = getArguments();

        if (bundle != null) {
            chargeOperator = bundle.getString("charge_operator");
            simNumber = bundle.getString("sim_number");
            peopleId = getArguments().getString("peopleId");
            // Replaces the prepaid default, with null if the key was never put into the arguments.
            simType = bundle.getString("operator_sim_type");
        }
        return inflater.inflate(R.layout.fragment_filter_internet_packages, container, false);
    }

    @Override
    public void onViewCreated(final View view,
                              final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fresh lists per view: addProducts only appends, so reusing an old list would duplicate
        // packages after the view is recreated.
        allProducts = new ArrayList<>();
        filteredProducts = new ArrayList<>();
        // Subscribing first lets the debounced stream catch the emissions that the restore and the
        // package load make right after.
        subscribeFilterChanges();
        restoreFilterState();
    }

    /**
     * Starts the package load, picks the holiday or normal header, and moves each range bar's pins
     * to the saved bounds by searching the option lists for the saved values. Relies on bindViews
     * and setupListeners having filled the views and option lists.
     */
    private void restoreFilterState() {
        reloadFilter();
        headerView.setText(SettingManager.getInstance().isHolidayMode() ? R.string.internet_filter_description_holiday : R.string.internet_filter_description);
        if (filterSettings != null) {
            // Pins default to the full range (first and last index) when a saved value matches no
            // option. A saved maximum of Integer.MAX_VALUE therefore puts the volume pin at the
            // last index. An option equal to both saved bounds sets both pins.
            int durationProvider = durationOptions.size() - 1;
            int index = 0;
            int defaultDurationProvider = 0;
            // Example: duration values 1, 7, 30, 90 with saved min 7 and max 30 put the pins at
            // indices 1 and 2; a saved max of 60 matches nothing and leaves the right pin at index
            // 3.
            while (index < durationOptions.size()) {
                if (durationOptions.get(index).getValue() == filterSettings.getMinDuration()) {
                    defaultDurationProvider = index;
                }
                if (durationOptions.get(index).getValue() == filterSettings.getMaxDuration()) {
                    durationProvider = index;
                }
                index++;
            }
            // Tick values run from 0 to size - 1, so the values passed here are option indices.
            durationRangeBar.setRangePinsByValue(defaultDurationProvider, durationProvider);

            int volumeProvider = volumeOptions.size() - 1;
            index = 0;
            int defaultVolumeProvider = 0;
            while (index < volumeOptions.size()) {
                if (volumeOptions.get(index).getValue() == filterSettings.getMinVolume()) {
                    defaultVolumeProvider = index;
                }
                if (volumeOptions.get(index).getValue() == filterSettings.getMaxVolume()) {
                    volumeProvider = index;
                }
                index++;
            }
            volumeRangeBar.setRangePinsByValue(defaultVolumeProvider, volumeProvider);

            int priceProvider = priceOptions.size() - 1;
            index = 0;
            int defaultPriceProvider = 0;
            while (index < priceOptions.size()) {
                if (priceOptions.get(index).getValue() == filterSettings.getMinPrice()) {
                    defaultPriceProvider = index;
                }
                if (priceOptions.get(index).getValue() == filterSettings.getMaxPrice()) {
                    priceProvider = index;
                }
                index++;
            }
            priceRangeBar.setRangePinsByValue(defaultPriceProvider, priceProvider);
        } else {
            // No saved settings: an empty AccountInfo is created so that onPause has an object to
            // write into.
            filterSettings = new AccountInfo();
        }

        // Checking a radio runs its change listener, which sets giftFilter and queues a filter
        // pass; if the stored ordinal matches no constant, no radio is checked and giftFilter
        // stays ALL.
        if (GiftFilter.ALL.ordinal() == filterSettings.getGiftFilter()) {
            allRadio.setChecked(true);
        } else if (GiftFilter.INCLUDE_GIFT.ordinal() == filterSettings.getGiftFilter()) {
            includeGiftRadio.setChecked(true);
        } else if (GiftFilter.WITHOUT_GIFT.ordinal() == filterSettings.getGiftFilter()) {
            withoutGiftRadio.setChecked(true);
        }
    }

    @Override
    protected void onDataLoaded() {
        // Lays the list out vertically with item animations off, then reuses onDataError to create
        // the adapter over filteredProducts.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(null);
        onDataError();
    }

    @Override
    protected void onDataError() {
        // The adapter holds filteredProducts itself, so filter passes refresh it by editing that
        // list and calling notifyDataSetChanged instead of building a new adapter.
        adapter = new ProductListAdapter(getContext(), filteredProducts, chargeOperator, itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerId);
        filterSummaryView = (TextView) findViewById(R.id.text_filter);
        headerView = (TextView) findViewById(R.id.text_header);
        withoutGiftRadio = (RadioButton) findViewById(R.id.radio_gift_none);
        includeGiftRadio = (RadioButton) findViewById(R.id.radio_gift_include);
        allRadio = (RadioButton) findViewById(R.id.radio_gift_all);
        durationRangeBar = (RangeBar) findViewById(R.id.rangebartime);
        volumeRangeBar = (RangeBar) findViewById(R.id.rangebarvolume);
        priceRangeBar = (RangeBar) findViewById(R.id.rangebarprice);

        // Styling reads chargeOperator, which comes from the arguments in onCreateView.
        styleWidgets();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Fills the option lists and defaults that restoreFilterState and every filter pass read,
        // so this must run before the restore in onViewCreated.
        final FilterOptions filterOptions = FilterOptionsHelper.getFilterOptions(getContext());
        durationOptions = filterOptions.getDurationOptions();
        volumeOptions = filterOptions.getVolumeOptions();
        priceOptions = filterOptions.getPriceOptions();

        // Index 0 and size - 1 are read directly, so each option list must have at least one
        // entry.
        selectedDurationMin = defaultDurationMin = durationOptions.get(0).getValue();
        selectedVolumeMin = defaultVolumeMin = volumeOptions.get(0).getValue();
        selectedPriceMin = defaultPriceMin = priceOptions.get(0).getValue();
        selectedDurationMax = defaultDurationMax = durationOptions.get(durationOptions.size() - 1).getValue();
        selectedMaxVolume = defaultVolumeMax = volumeOptions.get(volumeOptions.size() - 1).getValue();
        // A last volume option of 0 is treated as unlimited: the default maximum becomes
        // Integer.MAX_VALUE, matching the mapping in onVolumeChanged, so a right pin at the end
        // does not count as narrowing.
        if (defaultVolumeMax == 0) {
            selectedMaxVolume = defaultVolumeMax = Integer.MAX_VALUE;
        }
        selectedPriceMax = defaultPriceMax = priceOptions.get(priceOptions.size() - 1).getValue();

        // Ticks run 0..size - 1, so each tick value is an index into its option list, which the
        // formatters below turn into a label.
        durationRangeBar.setTickStart(0);
        durationRangeBar.setTickEnd(durationOptions.size() - 1);

        volumeRangeBar.setTickStart(0);
        volumeRangeBar.setTickEnd(volumeOptions.size() - 1);

        priceRangeBar.setTickStart(0);
        priceRangeBar.setTickEnd(priceOptions.size() - 1);

        final InternetPackageFilterFragment that = this;

        durationRangeBar.setFormatter(s -> that.durationLabel(s));

        volumeRangeBar.setFormatter(s -> that.volumeLabel(s));

        priceRangeBar.setFormatter(s -> that.priceLabel(s));

        // Pin listeners receive indices, which the handlers map to option values before queuing a
        // pass.
        durationRangeBar.setOnRangeBarChangeListener((rangeBar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue) -> that.onDurationChanged(rangeBar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue));
        volumeRangeBar.setOnRangeBarChangeListener((rangeBar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue) -> that.onVolumeChanged(rangeBar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue));
        priceRangeBar.setOnRangeBarChangeListener((rangeBar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue) -> that.onPriceChanged(rangeBar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue));

        allRadio.setOnCheckedChangeListener((buttonView, isChecked) -> that.onAllChecked(buttonView, isChecked));
        withoutGiftRadio.setOnCheckedChangeListener((buttonView, isChecked) -> that.onWithoutGiftChecked(buttonView, isChecked));
        includeGiftRadio.setOnCheckedChangeListener((buttonView, isChecked) -> that.onIncludeGiftChecked(buttonView, isChecked));

        // Tapping a package builds the top-up request details and a TopupTransaction, attaches a
        // callback that sends the call and shows the receipt, then opens the payment confirmation
        // screen with that transaction.
        itemClickListener = new ChargeItemListener() {
            @Override
            public void onProductClick(int position) {
                // position indexes filteredProducts, the same list the adapter shows.
                final ProductItem productItem = filteredProducts.get(position);
                final String contactName = ContactPermissionHelper.getContactName(simNumber, MBankApplication.appContext);
                final HashMap<String, String> details = new HashMap<>();
                details.put("ref_num", AppUtils.generateRefNum(getActivity()));
                details.put("internet_package_name", productItem.getProduct().getName().trim());
                details.put("dest_phone_number", simNumber);
                details.put("name", contactName);
                details.put("operator", chargeOperator);
                details.put("sim_type", simType);
                details.put("internet_traffic", AmountFormatter.formatTraffic(MBankApplication.appContext,
                        productItem.getProduct().getExtraData().getTraffic()));
                details.put("date", String.valueOf(DateUtil.currentTime()));
                details.put("type_id", String.valueOf(7));
                details.put("product_id", productItem.getProduct().getId());
                details.put("service_type", productItem.getProduct().getVendorId());
                // Every item made by addProducts has type 2, so every product listed here carries
                // display_price.
                if (productItem.getType() == 2)
                    details.put("display_price", String.valueOf(productItem.getProduct().getPrice()));

                details.put("people_id", peopleId);
                // The label shown to the user is the contact name when one is found for the SIM
                // number, otherwise the number itself.
                final TopupTransaction transaction =
                        new TopupTransaction(
                                InternetPackageFilterFragment.this,
                                productItem.getProduct().getFinalPrice(),
                                productItem.getProduct().getName().trim() + " " +
                                        ChargeUtil.getOperatorName(getContext(), chargeOperator),
                                TextUtils.isEmpty(contactName) ? simNumber : contactName,
                                details,
                                new OperatorParams(
                                        ChargeUtil.getOperatorType(chargeOperator)
                                )
                        );

                transaction.setCallback(
                        new TransferSubscriberCallback() {
                            @Override
                            public <T> void onCall(Call<T> call, long receiptId) {
                                // The request runs asynchronously; the activity is cast to
                                // MainActivity for ApiCallback2, so the host must be a
                                // MainActivity.
                                call.enqueue(
                                        new ApiCallback2<T>((MainActivity) activity, transaction) {
                                            @Override
                                            public void onSuccess(Call<T> call, Response<T> response) {

                                                // Only a TopUpResponse body supplies a tracker id
                                                // and balance; any other body goes straight to
                                                // marking the transaction done.
                                                if (response.body() instanceof TopUpResponse) {
                                                    final TopUpResponse topupResponse = (TopUpResponse) response.body();
                                                    transaction.updateReferenceNumber(topupResponse.getTrackerId());

                                                    final Long newBalance = topupResponse.getBalance();

                                                    // A returned balance updates the transaction and is
                                                    // saved on its account card; a null balance leaves
                                                    // the stored card balance unchanged.
                                                    if (newBalance != null) {
                                                        transaction.updateBalance(newBalance);
                                                        final AccountCard accountCard = transaction.getAccountCard();
                                                        accountCard.setLastBalance(newBalance);
                                                        accountCard.save();
                                                    }
                                                }

                                                transaction.markTransactionDone();
                                                final ReceiptFragment receiptFragment = ReceiptFragment.newInstanceById(receiptId);
                                                // Progress is hidden only while this fragment is
                                                // still attached.
                                                if (isAdded())
                                                    AppUtils.hideProgress(getActivity());
                                                // Two back-stack entries are removed before the
                                                // receipt is shown; without a fragment manager the
                                                // receipt is still pushed.
                                                final FragmentManager fragmentManager = getFragmentManager();
                                                if (fragmentManager != null) {
                                                    fragmentManager.popBackStack();
                                                    fragmentManager.popBackStack();
                                                }
                                                pushFragmentWithFlag(receiptFragment, true);
                                            }

                                            @Override
                                            public void onFailure(Call<T> call, Throwable t) {
                                                if (isAdded())
                                                    AppUtils.hideProgress(getActivity());
                                                Logger.error("failed", "on failure");

                                            }
                                        }
                                );
                            }
                        }
                );

                // The transaction, with its callback already attached, is handed to the
                // confirmation screen.
                final PaymentConfirmationFragment paymentConfirmationFragment = new PaymentConfirmationFragment();
                paymentConfirmationFragment.setTransaction(transaction);
                pushFragment(paymentConfirmationFragment);

            }

            // Long clicks, loading and selection changes need no handling on this screen.
            @Override
            public void onProductLongClick(int position) {
            }

            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onSelectionChanged(boolean x) {
            }
        };
    }

    /**
     * value is the tick value as text; for example "2" gives the name of the option at index 2.
     */
    private String durationLabel(String value) {
        return durationOptions.get(Integer.valueOf(value)).getName();
    }

    private String volumeLabel(String value) {
        return volumeOptions.get(Integer.valueOf(value)).getName();
    }

    /**
     * Price labels show the formatted option value rather than an option name.
     */
    private String priceLabel(String value) {
        return AmountFormatter.formatAmount(priceOptions.get(Integer.valueOf(value)).getValue()).toString();
    }

    @SuppressWarnings("unused")
    private void onDurationChanged(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
        selectedDurationMin = durationOptions.get(leftPinIndex).getValue();
        selectedDurationMax = durationOptions.get(rightPinIndex).getValue();
        filterChanges.onNext(true);
    }

    @SuppressWarnings("unused")
    private void onVolumeChanged(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
        // A pin on an option of value 0 becomes Integer.MAX_VALUE on either side, the same
        // unlimited mapping setupListeners uses for the default maximum.
        selectedVolumeMin = volumeOptions.get(leftPinIndex).getValue();
        selectedMaxVolume = volumeOptions.get(rightPinIndex).getValue();
        if (selectedVolumeMin == 0)
            selectedVolumeMin = Integer.MAX_VALUE;
        if (selectedMaxVolume == 0)
            selectedMaxVolume = Integer.MAX_VALUE;
        filterChanges.onNext(true);
    }

    @SuppressWarnings("unused")
    private void onPriceChanged(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
        selectedPriceMin = priceOptions.get(leftPinIndex).getValue();
        selectedPriceMax = priceOptions.get(rightPinIndex).getValue();
        filterChanges.onNext(true);
    }

    @SuppressWarnings("unused")
    private void onAllChecked(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            giftFilter = GiftFilter.ALL;
            filterChanges.onNext(true);
        }
    }

    private void onWithoutGiftChecked(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            giftFilter = GiftFilter.WITHOUT_GIFT;
            filterChanges.onNext(true);
        }
    }

    @SuppressWarnings("unused")
    private void onIncludeGiftChecked(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            giftFilter = GiftFilter.INCLUDE_GIFT;
            filterChanges.onNext(true);
        }
    }

    /**
     * Colors all three range bars and sets the background of the three radios using the operator's
     * resources.
     */
    private void styleWidgets() {
        final int color = getResources().getColor(ChargeUtil.getColorRes(chargeOperator));
        durationRangeBar.setConnectingLineColor(color);
        durationRangeBar.setPinColor(color);
        durationRangeBar.setSelectorColor(color);
        durationRangeBar.setTickColor(color);

        volumeRangeBar.setConnectingLineColor(color);
        volumeRangeBar.setPinColor(color);
        volumeRangeBar.setSelectorColor(color);
        volumeRangeBar.setTickColor(color);

        priceRangeBar.setConnectingLineColor(color);
        priceRangeBar.setPinColor(color);
        priceRangeBar.setSelectorColor(color);
        priceRangeBar.setTickColor(color);

        final int resource = ChargeUtil.getBackgroundRes(chargeOperator);
        withoutGiftRadio.setBackgroundResource(resource);
        includeGiftRadio.setBackgroundResource(resource);
        allRadio.setBackgroundResource(resource);
    }

    /**
     * Appends every product in the response as a type-2 item with an empty subtitle; the list is
     * not cleared first.
     */
    private void addProducts(ChargeProductResponse body) {
        int size = body.getProducts().size();
        for (int i = 0; i < size; i++) {
            final ProductItem productItem = new ProductItem();
            productItem.setProduct(body.getProducts().get(i));
            productItem.setType(2);
            productItem.setSubtitle("");
            allProducts.add(productItem);
        }
    }

    /**
     * Starts the package load in the background, reads this operator's saved settings at once, and
     * sets up the list, which stays empty until the first filter pass fills it.
     */
    private void reloadFilter() {
        loadPackages();
        filterSettings = getAccountInfo(chargeOperator);
        onDataLoaded();
    }

    private void subscribeFilterChanges() {
        disposeSubscription(filterSubscription);
        final InternetPackageFilterFragment that = this;
        // debounce waits for 300 ms without new emissions, so dragging a pin across several ticks
        // within that time queues one pass, not one per tick.
        filterSubscription = filterChanges.debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(b -> that.onFilterChanged(b));
    }

    /**
     * A pass is skipped once the fragment is detached, since it reads resources and needs the
     * activity.
     */
    private void onFilterChanged(Boolean b) throws Exception {
        if (isAdded())
            applyFilterAsync();
    }

    private void loadPackages() {
        disposeSubscription(loadSubscription);
        final InternetPackageFilterFragment that = this;
        // Wraps the product fetch in an io-scheduler subscription so it runs off the UI thread.
        loadSubscription = Observable.just(true)
                .subscribeOn(Schedulers.io())
                .subscribe(b -> that.onPackagesLoaded(b));
    }

    private void onPackagesLoaded(Boolean b) throws Exception {
        // Fetches for the operator and SIM type, then emits so the new products go through the
        // current filter.
        addProducts(getChargeProductForPair(chargeOperator, simType));
        filterChanges.onNext(true);
    }

    private void applyFilterAsync() {
        // Disposes the previous pass and runs the new one on the single scheduler, which executes
        // its work one task at a time.
        disposeSubscription(applySubscription);
        final InternetPackageFilterFragment that = this;
        applySubscription = Observable.just(true)
                .subscribeOn(Schedulers.single())
                .subscribe(b -> that.filterPackages(b));
    }

    /**
     * Builds the summary text and the list of matching products for the current selections off the
     * UI thread, then swaps both in on the UI thread.
     */
    private void filterPackages(Boolean b) throws Exception {
        final String summary = getString(R.string.filtered_by);
        final StringBuilder filterDescription = new StringBuilder(summary);

        // Example: price options 0..500000 with pins at 0 and 500000 give applyPrice false, so no
        // price check runs.
        final boolean applyDuration = defaultDurationMin < selectedDurationMin || selectedDurationMax < defaultDurationMax;
        final boolean applyVolume = defaultVolumeMin < selectedVolumeMin || selectedMaxVolume < defaultVolumeMax;
        final boolean applyPrice = defaultPriceMin < selectedPriceMin || selectedPriceMax < defaultPriceMax;
        final boolean applyGift = giftFilter != GiftFilter.ALL;

        // Each active filter adds its description, a delimiter string and a space.
        if (applyDuration) {
            filterDescription.append(getString(R.string.desc_duration));
            filterDescription.append(getString(2131689848));
            filterDescription.append(" ");
        }
        if (applyVolume) {
            filterDescription.append(getString(R.string.desc_volume));
            filterDescription.append(getString(2131689848));
            filterDescription.append(" ");
        }
        if (applyPrice) {
            filterDescription.append(getString(R.string.desc_price));
            filterDescription.append(getString(2131689848));
            filterDescription.append(" ");
        }
        if (applyGift) {
            filterDescription.append(getString(R.string.desc_gift));
            filterDescription.append(getString(2131689848));
            filterDescription.append(" ");
        }

        if (applyDuration || applyVolume || applyPrice || applyGift) {
            // When any filter is active, " (", the separator and ": " are inserted right after the
            // base text, and the last two characters, ending in the trailing space, become ")";
            // with none active the text is just the base string.
            filterDescription.insert(summary.length(), " (" + getString(R.string.separator) + ": ").replace(filterDescription.length() - 2, filterDescription.length(), ")");
        }

        // Matches are collected here and copied into filteredProducts on the UI thread, where
        // updateSummary notifies the adapter that onDataError built from that list.
        final List<ProductItem> matches = new ArrayList<>();

        final int size = allProducts.size();

        for (int i = 0; i < size; i++) {

            ChargeProductResponse.Product product = allProducts.get(i).getProduct();

            // validate duration
            if (applyDuration) {
                // Duration is parsed from a string with Integer.valueOf and must lie within the
                // selected bounds, inclusive; a non-numeric value throws.
                if (!(selectedDurationMin <= Integer.valueOf(product.getExtraData().getDuration()) &&
                        Integer.valueOf(product.getExtraData().getDuration()) <= selectedDurationMax))
                    continue;
            }

            // validate volume
            if (applyVolume) {
                // Volume counts base and gift traffic together; for example 800 + 300 = 1100
                // passes bounds 1000..5000.
                int volume = Integer.valueOf(product.getExtraData().getTraffic()) +
                        Integer.valueOf(product.getExtraData().getTrafficGift());
                // A package with zero volume is also kept while the right pin sits at the default
                // maximum, whatever the left pin says.
                if (!((selectedVolumeMin <= volume &&
                        volume <= selectedMaxVolume) || (volume == 0 && selectedMaxVolume == defaultVolumeMax))){
                    continue;
                }
            }

            // validate price
            if (applyPrice) {
                // Compares the int value of the price, inclusive at both ends.
                if (!(selectedPriceMin <= product.getPrice().intValue() &&
                        product.getPrice().intValue() <= selectedPriceMax))
                    continue;
            }

            // validate gift
            if (applyGift) {
                // INCLUDE_GIFT keeps packages whose gift traffic is above 0, WITHOUT_GIFT those
                // with exactly 0.
                if (!(giftFilter == GiftFilter.ALL ||
                        (giftFilter == GiftFilter.INCLUDE_GIFT && Integer.valueOf(product.getExtraData().getTrafficGift()) > 0) ||
                        (giftFilter == GiftFilter.WITHOUT_GIFT && Integer.valueOf(product.getExtraData().getTrafficGift()) == 0))) {
                    continue;
                }
            }

            matches.add(allProducts.get(i));

        }
        // With no activity the results are dropped and the list keeps its previous contents.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            final InternetPackageFilterFragment that = this;
            activity.runOnUiThread(() -> {
                filteredProducts.clear();
                filteredProducts.addAll(matches);
                that.updateSummary(filterDescription);
            });
        }
    }

    /**
     * Runs on the UI thread because the pass itself runs on the single scheduler.
     */
    private void updateSummary(StringBuilder filterDescription) {
        filterSummaryView.setText(filterDescription.toString());
        // A full refresh is used because any number of items may have been added or removed by the
        // pass.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here stops further debounced passes and pending loads from running after the
        // fragment is destroyed.
        dispose();
    }

    private void dispose() {
        disposeSubscription(applySubscription);
        disposeSubscription(filterSubscription);
        disposeSubscription(loadSubscription);
    }


    /**
     * Checks for null and for an already disposed subscription, so it can be called for steps
     * never started or already finished.
     */
    private void disposeSubscription(@Nullable Disposable subscription) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override
    public  void onPause() {
        super.onPause();
        // Saves option values, not pin indices, under the operator so restoreFilterState can find
        // them by value; filterSettings must already be set by restoreFilterState.
        filterSettings.setMinDuration(selectedDurationMin);
        filterSettings.setMaxDuration(selectedDurationMax);
        filterSettings.setMinVolume(selectedVolumeMin);
        filterSettings.setMaxVolume(selectedMaxVolume);
        filterSettings.setMinPrice(selectedPriceMin);
        filterSettings.setMaxPrice(selectedPriceMax);
        filterSettings.setGiftFilter(giftFilter.ordinal());
        setAccountInfo(filterSettings, chargeOperator);
    }

    /**
     * Ordinals are stored through AccountInfo, so reordering or inserting constants changes what
     * saved settings mean.
     */
    enum GiftFilter {
        ALL,
        INCLUDE_GIFT,
        WITHOUT_GIFT
    }

}
