/*
 * Lists mobile top-up charges and internet packages for one SIM and operator, and starts their
 * purchase. The page type picks a request chain. loadChargeOffers, then loadChargeProducts, then
 * loadInternetPackages, with each success callback appending a titled section to the shared items
 * list before the next step or populateLayout builds a fresh adapter over it. The flags
 * topUpLoaded, internetLoaded, topUpProducts and amazingChargeChecked carry state between these
 * callbacks and decide header row types and error handling. Offline it falls back to cached
 * products and, in cached-only mode, to USSD dialing; purchase clicks build a TopupTransaction and
 * open a confirmation screen.
 */
package com.lannedor.mbank.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.enums.ConnectionStatus;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel;
import com.lannedor.mbank.network.request.ChargeProductRequest;
import com.lannedor.mbank.network.response.ChargeProductResponse;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import com.lannedor.mbank.firebase.model.CustomEvent.EcommerceAddToCardEvent;
import unnamed.AmazingConfig;
import unnamed.ApiCallback3;
import com.lannedor.mbank.network.service.ChargeService;
import unnamed.ChargeInternetAdapter;
import unnamed.ChargeItemListener;
import unnamed.ChargeListItem;
import unnamed.ClickListenerWrapper;
import unnamed.ColorMapper;
import unnamed.ConfirmationHeader;
import unnamed.ContactUtilsKt;
import unnamed.CustomEventData;
import unnamed.DateUtils;
import unnamed.AppUtils;
import unnamed.BaseFragment;
import unnamed.Logger;
import unnamed.MBankConfig;
import unnamed.MoneyFormatter;
import unnamed.MoreProductsFactory;
import unnamed.NetworkUtils;
import unnamed.PaymentConfirmationFragment;
import unnamed.PreferenceStore;
import unnamed.RetrofitProvider;
import unnamed.SettingManager;
import unnamed.SnackbarHelper;
import unnamed.TopupTransaction;

public class ChargeInternetListFragment extends BaseFragment {

    /**
     * Row callbacks passed to each adapter made in setupAdapter; they are created in
     * initListeners, and setupAdapter hands over whatever value the field holds at that moment.
     */
    public ChargeItemListener listener;
    public ChargeInternetAdapter adapter;
    /**
     * Flat row list the adapter draws: each section is a header row followed by product rows, told
     * apart by row type (6 internet header, 2 internet package, 1/7/8 charge header, 4 regular
     * charge, 3 amazing charge). loadProductsForPageType and the NO_INTERNET branch replace it
     * with a new list.
     */
    public ArrayList<ChargeListItem> items;
    public String operator;
    public String simNumber;
    public String peopleId;
    public LinearLayout noInternetLayout;
    public CustomTextView noInternetText;
    public ImageButton retryButton;
    public CustomRecycleView recyclerView;
    public View buyAllButton;
    /**
     * Ordinal of PageType from the "page_type" argument: 0 is ChargeOnly (also the Bundle default
     * when the key is absent), 1 InternetOnly, 2 ChargePlusInternet; a value outside 0..2 makes
     * every PageType.values()[pageType] lookup throw.
     */
    public int pageType;
    /**
     * True until a charge request succeeds; while true initLayout sends requests, afterwards it
     * only rebuilds the adapter from the items already held. The internet callbacks never clear
     * it.
     */
    public boolean loadPending = true;
    public String simType = "prepaid";
    public ChargeProductResponse internetResponse;
    /**
     * True when the latest amazing-charge lookup returned at least one product; it decides whether
     * a charge header becomes 7/8 instead of 1, and updateAmazingChargeSwitch also sets it
     * directly.
     */
    public boolean topUpProducts;
    /**
     * topUpLoaded and internetLoaded record that a section of that kind was appended;
     * showNoResponse shows its error layout only while both are false.
     */
    public boolean topUpLoaded = false;
    public boolean internetLoaded = false;
    public boolean amazingChargeChecked = false;
    /**
     * Set when the user picks USSD mode; while it holds and the device is offline, charge clicks
     * dial a USSD code instead of buying online. initLayout with a connection and
     * onConnectionRetry clear it.
     */
    public boolean cachedOnly = false;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments the fields keep their defaults; with arguments present, simType is
        // overwritten even when "operator_sim_type" is missing, because getString then returns
        // null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            operator = arguments.getString("charge_operator");
            peopleId = arguments.getString("peopleId");
            simNumber = arguments.getString("sim_number");
            pageType = arguments.getInt("page_type");
            simType = arguments.getString("operator_sim_type");
        }
        return inflater.inflate(R.layout.fragment_charge, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout();
    }

    /**
     * Runs on each view creation. With a network it either starts the page's request chain (while
     * loadPending) or just rebuilds the list from items kept from an earlier load; without one it
     * goes straight to the NO_INTERNET fallback.
     */
    public final void initLayout() {
        updateBuyAllVisibility();

        if (NetworkUtils.isConnected()) {
            // A live connection ends USSD-only mode, so charge clicks go through online purchase
            // again.
            cachedOnly = false;
            if (loadPending) {
                logEvent(EventLoggingLevel.HIGH, new CustomEventData("request_for_products", "init_layout", PageType.values()[pageType].name()));
                loadProductsForPageType();
            }
            else
                populateLayout();
        }
        else
            showNoResponse(FetchError.NO_INTERNET, "init_layout");
    }

    /**
     * Resets the list and load flags so a retry starts clean, then picks the chain. Example:
     * pageType 2 with simType "prepaid" calls loadChargeOffers(true), which later leads to the
     * internet request; with any other sim type only loadInternetPackages runs. ChargeOnly needs a
     * prepaid SIM or an irancell "td_lte" SIM, InternetOnly is limited to three operators, and
     * anything else ends in NO_ITEMS_TO_BUY.
     */
    public final void loadProductsForPageType() {
        items = new ArrayList<>();
        topUpLoaded = false;
        internetLoaded = false;
        topUpProducts = false;
        PageType type = PageType.values()[pageType];
        switch (type) {
            case ChargePlusInternet:
                if (simType.equals("prepaid"))
                    loadChargeOffers(true); // with load of internet products
                else
                    loadInternetPackages(type.name());
                break;
            case ChargeOnly:
                if (operator.equals("irancell") && simType.equals("td_lte"))
                    loadChargeOffers(false);
                else if (simType.equals("prepaid"))
                    loadChargeOffers(false);
                else
                    showNoResponse(FetchError.NO_ITEMS_TO_BUY, type.name());
                break;
            case InternetOnly:
                if (operator.equals("irancell") || operator.equals("hamrah_aval") || operator.equals("rightel"))
                    loadInternetPackages(type.name());
                else
                    showNoResponse(FetchError.NO_ITEMS_TO_BUY, type.name());
                break;
        }
    }

    /**
     * A new adapter is built on each populateLayout, but over the same items object, so later
     * in-place edits reach it through notifyDataSetChanged or refreshList.
     */
    public void setupAdapter() {
        adapter = new ChargeInternetAdapter(hostActivity, items, operator, listener);
        recyclerView.setAdapter(adapter);
    }

    public final void showNoProductsMessage() {
        SnackbarHelper.showSnackbar(hostActivity, rootView, -2, SnackType.ERROR, getString(R.string.no_charge_or_internet_available));
    }

    /**
     * Requests internet products for the operator's vendor and an internet category derived from
     * operator and sim type, using the REST call when charge_product_from_rest is set. On success
     * it caches the reply, appends the suggested-package section when products came back, and ends
     * with populateLayout in either case.
     */
    public final void loadInternetPackages(String currentPageName) {
        logEvent(EventLoggingLevel.MEDIUM, new CustomEventData("get_suggested_internet_packages", currentPageName, null));

        startProgress();
        ChargeProductRequest chargeProductRequest = new ChargeProductRequest();
        chargeProductRequest.setProductTypeId("1");
        chargeProductRequest.setVendorId(ColorMapper.getVendorId(operator));
        chargeProductRequest.setCategoryId(ColorMapper.getInternetCategoryId(operator, simType));
        // Starts from an empty response, so the field never holds an earlier page's packages while
        // this request is pending.
        internetResponse = new ChargeProductResponse();

        ChargeService service = RetrofitProvider.getInstance().createService(ChargeService.class);
        Call<ChargeProductResponse> call = getResources().getBoolean(R.bool.charge_product_from_rest) ?
                service.getChargeProductFromRest(chargeProductRequest) :
                service.getChargeProduct(chargeProductRequest);
        call.enqueue(new ApiCallback3<ChargeProductResponse>(
                getBaseActivity(),
                getResources().getBoolean(R.bool.charge_product_from_rest) ?
                        "get_charge_product_from_rest" : "get_charge_product") {

            @Override
            public void onRequestSuccess(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                // The reply can arrive after the fragment is detached; returning early avoids
                // getString and view calls that throw on a detached fragment.
                if (!isAdded())
                    return;
                internetResponse = response.body();
                // Cached on every successful reply, before the product check, so
                // loadCachedProducts can read it later when offline.
                getBaseActivity().cacheAmazingInternetProduct(internetResponse, operator, simType);

                if (internetResponse.getProducts() != null && internetResponse.getProducts().size() > 0) {
                    addProductSection(getString(R.string.suggested_internet_package), internetResponse, 2);
                    internetLoaded = true;
                } else if (!topUpLoaded) {
                    showNoProductsMessage();
                }

                populateLayout();
            }

            @Override
            public void onAuthenticationReject(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                // Only logged; the list is not rebuilt and no error layout is shown.
                Logger.debug("chargeFragment:internetRequest", "onAuthenticationReject");
            }

            @Override
            public void onSessionIdExpired(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                Logger.debug("chargeFragment:internetRequest", "onSessionIdExpired");
            }

            @Override
            public void onRequestTimeOut(Call<ChargeProductResponse> call, Throwable t) {
                Logger.debug("chargeFragment:internetRequest", "onRequestTimeOut");
                // The page name doubles as the error description logged by showNoResponse.
                showNoResponse(FetchError.TIMED_OUT, currentPageName);
            }

            @Override
            public void onRequestFail(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response, String message) {
                Logger.debug("chargeFragment:internetRequest", "onRequestFail");
                showNoResponse(FetchError.FAILED, currentPageName);
            }

            @Override
            public void onNullResponse(Call<ChargeProductResponse> call) {
                Logger.debug("chargeFragment:internetRequest", "onNullResponse");
                showNoResponse(FetchError.NULL_RESPONSE, currentPageName);
            }
        });

    }

    /**
     * Offline path: rebuilds sections from what earlier successful requests cached, then builds
     * the adapter. topUp reads the cached regular charge list; internet reads the cached internet
     * reply and is also gated by internet_pkg_available. It appends without clearing items, so
     * rows already present stay.
     */
    public final void loadCachedProducts(boolean topUp, boolean internet) {
        logEvent(EventLoggingLevel.LOW, new CustomEventData("load_cached_products", "charge_internet_products", null));

        if (topUp) {
            ChargeProductResponse chargeProductResponse = getBaseActivity().loadChargeProduct(operator);
            if (chargeProductResponse != null &&
                    chargeProductResponse.getProducts() != null &&
                    chargeProductResponse.getProducts().size() > 0) {
                addProductSection(getString(R.string.charge_top_up), chargeProductResponse, 4);
                topUpLoaded = true;
            }
        }
        // topUpProducts may have been set from the amazing cache in showNoResponse; when it is and
        // the operator defaults to amazing charge, the header becomes type 8 and the rows are
        // swapped for amazing ones.
        if (topUpProducts && hasInternetSupport())
            updateAmazingChargeSwitch(true);

        if (internet) {
            ChargeProductResponse chargeProductResponse = getBaseActivity().loadAmazingInternetProduct(operator, simType);
            // Unlike the top-up branch, an empty or null product list is accepted here;
            // addProductSection then appends only the header.
            if (chargeProductResponse != null && getResources().getBoolean(R.bool.internet_pkg_available)) {
                addProductSection(getString(R.string.suggested_internet_package), chargeProductResponse, 2);
                internetLoaded = true;
            }
        }
        populateLayout();
    }

    /**
     * First step of the charge chain: requests category "1" products for the operator's vendor. On
     * success it clears loadPending, caches the reply as the regular charge list, appends a type 4
     * section when products exist, and then calls loadChargeProducts with the same loadInternet
     * flag, so nothing is drawn until that second request answers.
     */
    public final void loadChargeOffers(boolean loadInternet) {
        // Page name used for logging and as the error description on failure.
        String eventData = loadInternet ? PageType.ChargePlusInternet.name() : PageType.ChargeOnly.name();
        logEvent(EventLoggingLevel.MEDIUM, new CustomEventData("get_charge_products", eventData, null));

        startProgress();

        ChargeProductRequest chargeProductRequest = new ChargeProductRequest();
        chargeProductRequest.setProductTypeId("1");
        chargeProductRequest.setVendorId(ColorMapper.getVendorId(operator));
        chargeProductRequest.setCategoryId("1");


        ChargeService service = RetrofitProvider.getInstance().createService(ChargeService.class);
        Call<ChargeProductResponse> call;
        if (getResources().getBoolean(R.bool.charge_product_from_rest))
            call = service.getChargeProductFromRest(chargeProductRequest);
        else
            call = service.getChargeProduct(chargeProductRequest);

        call.enqueue(new ApiCallback3<ChargeProductResponse>(
                getBaseActivity(),
                getResources().getBoolean(R.bool.charge_product_from_rest) ?
                        "get_charge_product_from_rest" : "get_charge_product") {
            @Override
            public void onRequestSuccess(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                if (!isAdded())
                    return;
                // Cleared even when no products came back, so a later initLayout rebuilds from
                // items instead of requesting again.
                loadPending = false;
                ChargeProductResponse chargeProductResponse = response.body();
                getBaseActivity().cacheChargeProduct(chargeProductResponse, operator);
                if (chargeProductResponse.getProducts() != null && chargeProductResponse.getProducts().size() > 0) {
                    // topUpProducts was reset to false by loadProductsForPageType, so this header
                    // is created as type 1; loadChargeProducts may later turn it into 7 or 8.
                    addProductSection(getString(R.string.charge_top_up), chargeProductResponse, 4);
                    topUpLoaded = true;
                }
                loadChargeProducts(loadInternet);
            }

            @Override
            public void onAuthenticationReject(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                Logger.debug("chargeFragment", "onAuthenticationReject");
            }

            @Override
            public void onSessionIdExpired(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                Logger.debug("chargeFragment", "onSessionIdExpired");
            }

            @Override
            public void onRequestTimeOut(Call<ChargeProductResponse> call, Throwable t) {
                Logger.debug("chargeFragment", "onRequestTimeOut");
                showNoResponse(FetchError.TIMED_OUT, eventData);
            }

            @Override
            public void onRequestFail(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response, String message) {
                Logger.debug("chargeFragment", "onRequestFail");
                showNoResponse(FetchError.FAILED, eventData);
            }

            @Override
            public void onNullResponse(Call<ChargeProductResponse> call) {
                Logger.debug("chargeFragment", "onNullResponse");
                showNoResponse(FetchError.NULL_RESPONSE, eventData);
            }
        });
    }

    /**
     * Second step of the charge chain: requests category "4" products and caches them with
     * cacheAmazingProduct, which setAmazingCharge later reads back through loadAmazingProduct. It
     * then continues to loadInternetPackages or ends with populateLayout.
     */
    public final void loadChargeProducts(boolean loadInternet) {
        startProgress();

        ChargeProductRequest chargeProductRequest = new ChargeProductRequest();
        chargeProductRequest.setProductTypeId("1");
        chargeProductRequest.setVendorId(ColorMapper.getVendorId(operator));
        chargeProductRequest.setCategoryId("4");

        ChargeService service = RetrofitProvider.getInstance().createService(ChargeService.class);
        Call<ChargeProductResponse> call;
        if (getResources().getBoolean(R.bool.charge_product_from_rest))
            call = service.getChargeProductFromRest(chargeProductRequest);
        else
            call = service.getChargeProduct(chargeProductRequest);

        // Shadows the pageType field; the name comes from loadInternet alone and is used for logs
        // and error descriptions.
        PageType pageType = loadInternet ? PageType.ChargePlusInternet : PageType.ChargeOnly;
        String eventData = pageType.name();

        call.enqueue(new ApiCallback3<ChargeProductResponse>(
                getBaseActivity(),
                getResources().getBoolean(R.bool.charge_product_from_rest) ?
                        "get_charge_product_from_rest" : "get_charge_product") {

            @Override
            public void onRequestSuccess(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                if (!isAdded())
                    return;
                loadPending = false;
                ChargeProductResponse chargeProductResponse = response.body();
                getBaseActivity().cacheAmazingProduct(chargeProductResponse, operator);

                topUpProducts = chargeProductResponse != null &&
                        chargeProductResponse.getProducts() != null &&
                        chargeProductResponse.getProducts().size() > 0;

                if (topUpProducts) {
                    // When the first request listed no regular charges, the amazing products
                    // become the only charge section, with amazingChargeChecked set first so its
                    // header is type 8. When regular charges are already listed,
                    // updateAmazingChargeSwitch below retypes their header and may swap the rows.
                    // Example: 5 regular and 3 amazing products give either header 7 over 5 type-4
                    // rows or header 8 over 3 type-3 rows.
                    if (!topUpLoaded) {
                        amazingChargeChecked = true;
                        addProductSection(
                                getString(R.string.charge_top_up),
                                chargeProductResponse,
                                3);
                    }
                    updateAmazingChargeSwitch(true);
                }

                // No charge rows at all: items is empty here, so updateAmazingChargeSwitch(false)
                // only records topUpProducts as false. The "nothing available" warning is shown
                // only on a ChargeOnly page, because a ChargePlusInternet page may still get
                // internet packages.
                if (!topUpProducts && (items == null || items.size() <= 0)) {
                    if (!loadInternet) {
                        updateAmazingChargeSwitch(false);
                        showNoProductsMessage();
                    }
                    else
                        updateAmazingChargeSwitch(false);
                }
                else
                    topUpLoaded = true;

                // if pageType is ChargeOnly, do not load internet packages and finish layout
                if (loadInternet)
                    loadInternetPackages(eventData);
                else
                    populateLayout();

            }

            @Override
            public void onAuthenticationReject(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                Logger.debug("chargeFragment", "onAuthenticationReject");
            }

            @Override
            public void onSessionIdExpired(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response) {
                Logger.debug("chargeFragment", "onSessionIdExpired");
            }

            @Override
            public void onRequestTimeOut(Call<ChargeProductResponse> call, Throwable t) {
                Logger.debug("chargeFragment", "onRequestTimeOut");
                showNoResponse(FetchError.TIMED_OUT, eventData);
            }

            @Override
            public void onRequestFail(Call<ChargeProductResponse> call, Response<ChargeProductResponse> response, String message) {
                Logger.debug("chargeFragment", "onRequestFail");
                showNoResponse(FetchError.FAILED, eventData);
            }

            @Override
            public void onNullResponse(Call<ChargeProductResponse> call) {
                Logger.debug("chargeFragment", "onNullResponse");
                showNoResponse(FetchError.NULL_RESPONSE, eventData);
            }
        });

    }

    /**
     * Final step of every load path: hides the error layout, shows the list and attaches a fresh
     * layout manager and adapter. With the item animator removed, bulk row changes such as
     * setAmazingCharge's swap redraw without animation.
     */
    @Override
    public void populateLayout() {
        noInternetLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(null);
        setupAdapter();
    }

    // whether the amazing charge is enabled by default for the current operator
    public final boolean hasInternetSupport() {
        MBankConfig mbankConfig = PreferenceStore.getMbankConfig();
        if (mbankConfig == null)
            return false;
        AmazingConfig amazingConfig = mbankConfig.getAmazingConfig();
        if (amazingConfig == null)
            return false;

        // Only the three named operators have a flag, and only a value equal to TRUE enables the
        // default; a missing config or any other operator returns false.
        switch (operator) {
            case "hamrah_aval":
                return Boolean.TRUE == amazingConfig.getMciAmazingDefault();
            case "irancell":
                return Boolean.TRUE == amazingConfig.getIrancellAmazingDefault();
            case "rightel":
                return Boolean.TRUE == amazingConfig.getRightelAmazingDefault();
        }
        return false;
    }

    /**
     * Swaps the charge rows under the header in row 0 between the cached amazing list (type 3
     * rows, header 8) and the cached regular list (type 4 rows, header 7), then notifies the
     * adapter. It assumes the charge header is row 0, as the load paths append charge sections
     * before internet ones.
     */
    public final void setAmazingCharge(boolean amazingChargeSelected) {
        amazingChargeChecked = amazingChargeSelected;

        int size = items.size();
        // Each pass looks only at row 1: a charge row there is removed and the next slides up, so
        // charge rows directly under the header are cleared while later rows stay. Example:
        // [header, c1, c2, net header, p1] runs four passes that remove c1 and c2, then keep
        // finding the internet header and leave it.
        for (int i = 1; i < size; i++) {
            int type = items.get(1).getType();
            if (type == 4 || type == 3)
                items.remove(1);
        }

        if (amazingChargeSelected) {
            ChargeProductResponse chargeProductResponse = getBaseActivity().loadAmazingProduct(operator);
            // If the chosen cache is empty, the old rows are removed but not replaced, and the
            // header type is left unchanged.
            if (chargeProductResponse != null) {
                List<ChargeProductResponse.Product> products = chargeProductResponse.getProducts();

                if (products != null) {
                    items.get(0).setType(8);
                    for (int i = 0, productsSize = products.size(); i < productsSize; i++) {
                        ChargeListItem item = new ChargeListItem();
                        item.setProduct(products.get(i));
                        item.setType(3);
                        item.setTitle("");
                        // Inserting at i + 1 keeps the new rows in cache order right after the
                        // header and ahead of any internet section.
                        items.add(i + 1, item);
                    }
                }
            }
        }
        else {
            ChargeProductResponse chargeProductResponse = getBaseActivity().loadChargeProduct(operator);
            if (chargeProductResponse != null) {
                List<ChargeProductResponse.Product> products = chargeProductResponse.getProducts();

                if (products != null) {
                    items.get(0).setType(7);
                    for (int i = 0, productsSize = products.size(); i < productsSize; i++) {
                        ChargeListItem item = new ChargeListItem();
                        item.setProduct(products.get(i));
                        item.setType(4);
                        item.setTitle("");
                        items.add(i + 1, item);
                    }
                }
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Appends a header row and its product rows to the end of items, with the type argument
     * picking the layout. Type 2 adds a type 6 header and only packages marked isSuggested "1";
     * types 4 and 3 add every product and need a non-null product list, which their callers check
     * first.
     */
    public final void addProductSection(String title, ChargeProductResponse chargeProductResponse, int type) {
        logEvent(EventLoggingLevel.LOW, new CustomEventData("add_to_all_products", "charge_internet_products", title));

        if (type == 2) {
            ChargeListItem listItem = new ChargeListItem();
            listItem.setProduct(null);
            listItem.setType(6);
            listItem.setTitle(title);
            items.add(items.size(), listItem);
            if (chargeProductResponse.getProducts() != null)
                for (int i = 0; i < chargeProductResponse.getProducts().size(); i++) {
                    ChargeProductResponse.InternetPkgExtraData extraData = chargeProductResponse.getProducts().get(i).getExtraData();
                    if (extraData != null) {
                        // Example: packages flagged "1", "0" and null give a header plus one
                        // package row.
                        if (extraData.getIsSuggested() != null && extraData.getIsSuggested().equals("1")) {
                            ChargeListItem item = new ChargeListItem();
                            item.setProduct(chargeProductResponse.getProducts().get(i));
                            item.setType(type);
                            item.setTitle("");
                            items.add(items.size(), item);
                        }
                    }
                }


        } else if (type == 4) {
            ChargeListItem listItem = new ChargeListItem();
            listItem.setProduct(null);
            // Example: during the first charge request topUpProducts is false, giving type 1;
            // called from loadCachedProducts after showNoResponse found amazing products, it gives
            // 8 or 7 depending on amazingChargeChecked.
            listItem.setType(topUpProducts ?
                    (amazingChargeChecked ? 8 : 7) :
                    1);
            listItem.setTitle(getString(R.string.sim_charge));
            items.add(items.size(), listItem);

            for (int i = 0; i < chargeProductResponse.getProducts().size(); i++) {
                ChargeListItem item = new ChargeListItem();
                item.setProduct(chargeProductResponse.getProducts().get(i));
                item.setType(type);
                item.setTitle("");
                items.add(items.size(), item);
            }

        } else if (type == 3) {
            ChargeListItem listItem = new ChargeListItem();
            listItem.setProduct(null);
            listItem.setType(!amazingChargeChecked ? 7 : 8);
            listItem.setTitle(getString(R.string.sim_amazing_charge));
            items.add(items.size(), listItem);
            for (int i = 0; i < chargeProductResponse.getProducts().size(); i++) {
                ChargeListItem item = new ChargeListItem();
                item.setProduct(chargeProductResponse.getProducts().get(i));
                item.setType(type);
                item.setTitle("");
                items.add(items.size(), item);
            }
        }
    }

    @Override
    public void initViews() {
        noInternetLayout = (LinearLayout) findView(R.id.no_internet_layout);
        noInternetText = (CustomTextView) findView(R.id.no_internet_text_view);
        retryButton = (ImageButton) findView(R.id.iv_retry);
        recyclerView = (CustomRecycleView) findView(R.id.internet_pkg_recycler);
        buyAllButton = findView(R.id.btn_all);
    }

    public final void updateBuyAllVisibility() {
        switch (PageType.values()[pageType]) {
            case ChargeOnly:
                buyAllButton.setVisibility(View.GONE);
                break;
            case InternetOnly:
                buyAllButton.setVisibility(View.VISIBLE);
                break;

            case ChargePlusInternet:
                buyAllButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void initListeners() {
        // Opens the same more-products screen as the adapter's onMoreButtonClicked.
        buyAllButton.setOnClickListener(view -> onMoreClicked(view));

        listener = new ChargeItemListener() {

            @Override
            public void onAmazingChargeChecked(boolean checked) {
                logEvent(EventLoggingLevel.HIGH, new CustomEventData("on_amazing_charge_checked_change", "charge_internet_products", checked ? "is_checked" : "not_checked"));
                setAmazingCharge(checked);
            }

            @Override
            public void onChargeClicked(int position) {
                // USSD dialing applies only in cached-only mode while still offline; once the
                // connection is back, the same cached rows go through online purchase.
                if (cachedOnly && !NetworkUtils.isConnected()) {
                    chargeByUssd(position);
                } else
                    purchaseCharge(position);
            }

            @Override
            public void onInternetClicked(int position) {
                purchaseInternet(position);
            }

            @Override
            public void onMoreButtonClicked() {
                logEvent(EventLoggingLevel.HIGH, new CustomEventData("on_more_button_clicked", "charge_internet_products", null));

                getBaseActivity().onFragmentAdded(MoreProductsFactory.createMoreFragment(operator, simNumber, simType, peopleId));
            }
        };

        retryButton.setOnClickListener(view -> onRetryClicked(view));
    }

    @Override
    public int getToolbarColor() {
        return getResources().getColor(ColorMapper.getOperatorColor(operator));
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public int getFragmentId() {
        return 1020;
    }

    @Override
    public CharSequence getPageTitle() {
        String title = getString(R.string.charge_fragment);
        switch (PageType.values()[pageType]) {
            case ChargeOnly:
                title = getString(R.string.charge_fragment);
                break;
            case InternetOnly:
                title = getString(R.string.internet_pkg);
                break;
            case ChargePlusInternet:
                title = getString(R.string.charge_and_internet_fragment);
                break;
        }
        return title;

    }

    private void onMoreClicked(View view) {
        logEvent(EventLoggingLevel.HIGH, new CustomEventData("on_more_button_clicked", "charge_internet_products", null));
        getBaseActivity().onFragmentAdded(MoreProductsFactory.createMoreFragment(operator, simNumber, simType, peopleId));
    }

    private void onRetryClicked(View view) {
        if (NetworkUtils.isConnected()) {
            logEvent(EventLoggingLevel.HIGH, new CustomEventData("request_for_products", "retry_sending_request", PageType.values()[pageType].name()));
            loadProductsForPageType();
        } else {
            showNoResponse(FetchError.NO_INTERNET, "retry_sending_request");
        }
    }

    /**
     * Builds the purchase for a charge row: logs an add-to-cart event, packs the transaction
     * fields into a string map, and hands a TopupTransaction to TopUpStartListener before opening
     * the confirmation screen that carries it. A type 3 row is sold as amazing charge, which adds
     * the operator's amazing label to the name and sets is_amazing to "true".
     */
    public final void purchaseCharge(int position) {
        ChargeListItem item = items.get(position);
        ChargeProductResponse.Product product = item.getProduct();
        boolean isAmazingCharge = item.getType() == 3;

        String name = ContactUtilsKt.getContactNameByNumber(simNumber, MBankApplication.appContext);
        String productId = product.getId();
        String productName = "شارژ " + (isAmazingCharge ? ColorMapper.getAmazingLabel(operator) + " " : "") + ColorMapper.getOperatorName(operator);
        String productTypeId = String.valueOf(2);
        Double price = product.getFinalPrice().doubleValue();

        EcommerceAddToCardEvent addToCartEvent = new EcommerceAddToCardEvent(productId, productName, productTypeId, 1L, price, price, "USD", null, DateUtils.nowString(), 2);
        trackEcommerceEvent(addToCartEvent);

        HashMap<String, String> data = new HashMap<>();
        data.put("ref_num", AppUtils.getRefNumber(getBaseActivity()));
        data.put("dest_phone_number", simNumber);
        data.put("name", name);
        data.put("operator", operator);
        data.put("sim_type", simType);
        data.put("is_amazing", String.valueOf(isAmazingCharge));
        data.put("date", String.valueOf(DateUtils.nowMillis()));
        data.put("type_id", productTypeId);
        data.put("product_id", productId);
        data.put("service_type", product.getVendorId());
        data.put("people_id", peopleId);

        // The amount is the final price cut to a long; the confirmation shows the contact name for
        // the number, or the number itself when no contact matches.
        TopupTransaction transaction = new TopupTransaction(this, product.getFinalPrice().longValue(), productName, TextUtils.isEmpty(name) ? simNumber : name, data, new ConfirmationHeader(ColorMapper.getOperatorLogo(operator)));
        transaction.submit(new TopUpStartListener(this, transaction, price));
        PaymentConfirmationFragment amazingChargeConfirmationFragment = new PaymentConfirmationFragment();
        amazingChargeConfirmationFragment.setTransaction(transaction);
        openFragment(amazingChargeConfirmationFragment);

    }

    /**
     * Same flow as purchaseCharge for an internet row, but with TopUpListener and internet fields:
     * the trimmed package name, the formatted traffic (an empty string when the package has no
     * extra data) and, for type 2 rows, the list price as display_price next to the charged final
     * price.
     */
    public final void purchaseInternet(int position) {
        ChargeListItem item = items.get(position);
        ChargeProductResponse.Product product = item.getProduct();
        ChargeProductResponse.InternetPkgExtraData extraData = product.getExtraData();

        String name = ContactUtilsKt.getContactNameByNumber(simNumber, MBankApplication.appContext);
        String productId = product.getId();
        String productName = product.getName().trim() + " " + ColorMapper.getOperatorName(operator);
        String productTypeId = String.valueOf(7);
        Double price = product.getFinalPrice().doubleValue();

        EcommerceAddToCardEvent addToCartEvent = new EcommerceAddToCardEvent(productId, productName, productTypeId, 1L, price, price, "USD", null,
                DateUtils.nowString(),
                2);
        trackEcommerceEvent(addToCartEvent);

        HashMap<String, String> data = new HashMap<>();
        data.put("ref_num", AppUtils.getRefNumber(getBaseActivity()));
        data.put("internet_package_name", product.getName().trim());
        data.put("dest_phone_number", simNumber);
        data.put("name", name);
        data.put("operator", operator);
        data.put("sim_type", simType);
        data.put("internet_traffic", MoneyFormatter.formatTraffic(MBankApplication.appContext, extraData != null ? extraData.getTraffic() : ""));
        data.put("date", String.valueOf(DateUtils.nowMillis()));
        data.put("type_id", productTypeId);
        data.put("product_id", productId);
        data.put("service_type", product.getVendorId());
        if (item.getType() == 2)
            data.put("display_price", String.valueOf(product.getPrice()));
        data.put("people_id", peopleId);

        TopupTransaction transaction = new TopupTransaction(this, product.getFinalPrice().longValue(), productName, TextUtils.isEmpty(name) ? simNumber : name, data, new ConfirmationHeader(ColorMapper.getOperatorLogo(operator)));
        transaction.submit(new TopUpListener(this, transaction, price));
        PaymentConfirmationFragment confirmationFragment = new PaymentConfirmationFragment();
        confirmationFragment.setTransaction(transaction);
        openFragment(confirmationFragment);

    }

    @Override
    public void onUssdModeSelected() {
        // Enters cached-only mode and lists only the cached regular charges, which onChargeClicked
        // then sells by USSD while offline.
        cachedOnly = true;
        loadCachedProducts(true, false);
    }

    @Override
    public void dialUssdCharge() {
        // Builds a tel: URI from a stored template: "#" is percent-encoded so the URI does not
        // read it as a fragment marker, and the [mobileNum] and [defaultAmount] placeholders get
        // the SIM number and the stored value.
        Intent callIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("tel:" + PreferenceStore.getConfigHostName().replace("#", Uri.encode("#"))
                        .replace("[mobileNum]", simNumber)
                        .replace("[defaultAmount]", String.valueOf(PreferenceStore.getConfigMaxAttempts()))));

        startActivity(callIntent);
    }

    public final void chargeByUssd(int position) {
        ChargeListItem item = items.get(position);
        int ussdCode = getUssdCode(operator, item.getProduct().getPrice());
        // A code of 0 from getUssdCode means no USSD code matches this operator and price; the
        // user gets an error snackbar and nothing is dialed.
        if (ussdCode == 0) {
            SnackbarHelper.showSnackbar(hostActivity, rootView, -2, SnackType.ERROR, getString(R.string.no_charge_available_for_ussd));
            return;
        }
        boolean isAmazingCharge = item.getType() == 3;
        chargeUssd(isAmazingCharge, getUssdCode(operator, item.getProduct().getPrice()), simNumber);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    private void onConnectionRetry(String errorDescription, View view) {
        // Action of the connection dialog: sets the stored connection status to SMS, leaves
        // cached-only mode and loads the cached sections the page type needs. Example:
        // InternetOnly loads (false, true), ChargeOnly (true, false), ChargePlusInternet (true,
        // true).
        logEvent(EventLoggingLevel.HIGH, new CustomEventData("buy_fast_charge_topup", errorDescription, null));
        buyAllButton.setVisibility(View.VISIBLE);
        cachedOnly = false;
        SettingManager.getInstance().setConnectionStatus(ConnectionStatus.SMS);
        loadCachedProducts(PageType.values()[pageType] != PageType.InternetOnly, PageType.values()[pageType] != PageType.ChargeOnly);
    }

    /**
     * Error sink for every failed or skipped load. With nothing loaded it shows the error layout,
     * hides buy-all and sets a message for each error; if charges are loaded it still builds the
     * list, and if only internet packages are loaded it leaves the screen as it is.
     */
    public final void showNoResponse(FetchError type, String errorDescription) {
        logEvent(EventLoggingLevel.LOW, new CustomEventData("init_no_response", errorDescription, type.name()));

        if (!topUpLoaded && !internetLoaded) {
            noInternetLayout.setVisibility(View.VISIBLE);
            buyAllButton.setVisibility(View.GONE);

            switch (type) {
                case NO_INTERNET:
                    noInternetText.setText(getString(R.string.requesting_with_no_internet));

                    // NO_INTERNET starts a fresh list; when SMS transactions are enabled it
                    // records whether amazing products are cached, then either offers the switch
                    // to SMS (when not already in SMS mode) or loads cached products directly.
                    items = new ArrayList<>();
                    if (getResources().getBoolean(R.bool.sms_transaction_enable)) {
                        ChargeProductResponse chargeProductResponse = getBaseActivity().loadAmazingProduct(operator);
                        topUpProducts = chargeProductResponse != null &&
                                chargeProductResponse.getProducts() != null &&
                                chargeProductResponse.getProducts().size() > 0;

                        if (!SettingManager.getInstance().isSmsConnection()) {
                            logEvent(EventLoggingLevel.HIGH, new CustomEventData("show_connection_choose_dialog", errorDescription, null));
                            showDialog(getString(R.string.connection_error),
                                    getString(R.string.send_request_error),
                                    null,
                                    new ClickListenerWrapper(v -> onConnectionRetry(errorDescription, v)),
                                    null,
                                    operator);
                        } else {
                            loadCachedProducts(PageType.values()[pageType] != PageType.InternetOnly, PageType.values()[pageType] != PageType.ChargeOnly);
                        }
                    } else {
                        // Without SMS support the dialog has no action, so the error layout stays
                        // until the retry button is used.
                        showDialog(
                                getString(R.string.connection_error),
                                getString(R.string.send_request_error),
                                null,
                                null,
                                null,
                                operator);
                    }
                    break;
                case FAILED:
                    noInternetText.setText(getString(R.string.fail_response_from_server));
                    break;
                case TIMED_OUT:
                    noInternetText.setText(getString(R.string.time_out_from_server));
                    break;
                case NULL_RESPONSE:
                    noInternetText.setText(getString(R.string.null_response_from_server));
                    break;
                case NO_ITEMS_TO_BUY:
                    noInternetText.setText(getString(R.string.no_charge_or_internet_available));
                    break;
            }
        } else if (topUpLoaded) {
            populateLayout();
        }
    }

    /**
     * Retypes the charge header in row 0: 1 when visible is false, otherwise 8 if the user checked
     * amazing charge or the operator defaults to it, else 7. Type 8 also swaps the rows to amazing
     * ones through setAmazingCharge. With a null or empty list only topUpProducts changes.
     */
    public final void updateAmazingChargeSwitch(boolean visible) {
        logEvent(EventLoggingLevel.HIGH, new CustomEventData("set_amazing_charge_switch_visibility", "charge_internet_products", visible ? "true" : "false"));

        topUpProducts = visible;
        if (items != null && items.size() > 0) {
            int type = 1;
            if (visible) {
                type = amazingChargeChecked || hasInternetSupport() ?
                        8 :
                        7;
            }

            items.get(0).setType(type);
            if (type == 8)
                setAmazingCharge(true);

            refreshList();
        }
    }

    /**
     * Declaration order matters: the "page_type" argument is read as an ordinal into values().
     */
    public enum PageType {
        ChargeOnly, InternetOnly, ChargePlusInternet
    }

    /**
     * showNoResponse maps each value to a message; only NO_INTERNET triggers the cached and SMS
     * fallback.
     */
    public enum FetchError {
        NO_INTERNET, FAILED, TIMED_OUT, NULL_RESPONSE, NO_ITEMS_TO_BUY
    }
}
