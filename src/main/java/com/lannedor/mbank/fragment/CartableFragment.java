/*
 * Lists cartable items page by page. It fetches them from the server after authentication and
 * keeps a local copy in the Cartable table, and the on-screen list is read back from that table.
 * refresh or the status switch starts an authentication with request id 1155.
 * onAuthenticationComplete then stores the token and loads either the first page, which replaces
 * the table, or a later page, which appends to it. Scrolling near the end requests the next page,
 * and the loading flag keeps a second request from starting while one is pending.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.Cartable;
import com.lannedor.mbank.enums.CartableStatus;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.GetCartablesRequest;
import com.lannedor.mbank.network.response.CartableBean;
import com.lannedor.mbank.network.response.GetCartablesResponse;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.ApiCallback3;
import com.lannedor.mbank.interfaces.AuthenticationListener;
import unnamed.CartableAdapter;
import unnamed.CartableApi;
import unnamed.CartableClickListener;
import unnamed.EndlessScrollListener;
import com.lannedor.mbank.common.AuthenticationManager;
import unnamed.NetworkUtils;
import unnamed.SnackUtil;

public class CartableFragment extends AppPageFragment implements AuthenticationListener {

    private CustomRecycleView recyclerView;
    private CustomTextView emptyView;
    /**
     * Items given to the adapter; replaced whole by table reads and appended to by fetchPage.
     */
    private List<Cartable> cartables = new ArrayList<>();
    private CartableAdapter cartableAdapter;
    private View resultsContainer;
    private SwitchCompat statusSwitch;
    private CartableClickListener cartableClickListener;
    /**
     * Page to load once authentication finishes; 0 sends the load through fetchFirstPage, any
     * other value through fetchPage.
     */
    private int pageIndex;
    private final int PAGE_SIZE = 5;
    /**
     * Mirrors the status switch: true sends no status filter, false limits first-page requests to
     * four statuses.
     */
    private boolean showAllStatuses = true;
    /**
     * Authenticated request base; null until the first onAuthenticationComplete, and fetchPage
     * sends nothing while it is null.
     */
    private BaseRequest.Builder requestToken = null;
    /**
     * True while a list request is pending; the scroll listener does not load more while it is
     * set.
     */
    private boolean loading = false;

    /**
     * Puts a ShouldRefresh flag in the arguments; true forces a server refresh when the view is
     * created, even if the table already holds items.
     */
    public static CartableFragment newInstance(boolean shouldRefresh){
        CartableFragment cardFragment = new CartableFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ShouldRefresh", shouldRefresh);
        cardFragment.setArguments(bundle);
        return cardFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cartable, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets up the list and fills cartables from the local table before the check below, so a
        // non-empty table skips the refresh unless ShouldRefresh is set.
        onDataLoaded();
        Bundle arguments = getArguments();
        if (cartables.size() == 0 || (arguments != null && arguments.getBoolean("ShouldRefresh") == true)) {
            refresh();
            if (arguments != null) {
                // Removing the flag makes the forced refresh happen once; a later view recreation
                // with stored items does not refresh again.
                arguments.remove("ShouldRefresh");
            }
        }
    }

    @Override
    protected void bindViews() {
        recyclerView = (CustomRecycleView) findViewById(R.id.list);
        emptyView = (CustomTextView) findViewById(R.id.empty_view);
        resultsContainer = findViewById(R.id.results_container);
        statusSwitch = (SwitchCompat) findViewById(R.id.cartable_status_sw);
    }


    @Override
    protected void onDataLoaded() {
        LinearLayoutManager recycleLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(recycleLayoutManager);
        // With no item animator, the full notifyDataSetChanged updates redraw without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setEmptyView(emptyView);
        EndlessScrollListener scrollListener = new EndlessScrollListener(recycleLayoutManager, 5) {
            @Override
            public void onLoadMore(int currentPage, int totalItemCount, RecyclerView view) {
                // The next page is the item count divided by PAGE_SIZE, rounded up: 10 items give
                // (10+4)/5 = 2, so offset 10, and 7 items also give 2.
                if (!loading)
                    fetchPage((cartables.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        onDataError();
    }

    /**
     * Loads one page after the first. Without requestToken it only records the page, so a later
     * onAuthenticationComplete fetches it. New rows are saved to the table, and that page's slice
     * of the table is appended to cartables.
     */
    private void fetchPage(int page) {
        pageIndex = page;
        if (requestToken == null)
            return;
        startProgress();
        GetCartablesRequest.Builder requestBuilder = new GetCartablesRequest.Builder(requestToken);
        // Reads the switch directly: unchecked limits the request to these four statuses, checked
        // sends no status filter.
        if (!statusSwitch.isChecked()) {
            requestBuilder.addStatus(CartableStatus.APPROVED);
            requestBuilder.addStatus(CartableStatus.EXECUTE_ORDERED);
            requestBuilder.addStatus(CartableStatus.UNSUCCESSFUL);
            requestBuilder.addStatus(CartableStatus.WAITING_OR_CREATED);
        }
        // Offset is PAGE_SIZE times page, computed as a long; page 3 asks for 5 items starting at
        // offset 15.
        GetCartablesRequest request = requestBuilder.length(PAGE_SIZE)
                .offset(PAGE_SIZE * (long) page).build();
        Call<GetCartablesResponse> call = ApiClient.getInstance()
                .create(CartableApi.class).getCartableList(request);
        // Set before enqueue, and every callback below clears it, so any outcome lets scrolling
        // load again.
        loading = true;
        call.enqueue(new ApiCallback3<GetCartablesResponse>(getBaseActivity(), "get_cartable_list", true) {
            @Override
            public void onSuccess(Call<GetCartablesResponse> call, Response<GetCartablesResponse> response) {
                loading = false;
                GetCartablesResponse getCartablesResponse = response.body();
                if (!getCartablesResponse.isErrorOccurred() && getCartablesResponse.getCartablBeen() != null && !getCartablesResponse.getCartablBeen().isEmpty()) {
                    for (CartableBean bean : getCartablesResponse.getCartablBeen()) {
                        Cartable.newBuilder()
                                .cartableId(bean.getCartableId())
                                .amount(bean.getAmount())
                                .sourceDescription(bean.getSourceComment())
                                .status(bean.getStatus())
                                .bean(bean)
                                .build().save();
                    }

                    // Takes this page's slice of the whole table and stops at the row count when
                    // the page is short: page 2 with 13 rows gives subList(10, 13), and with 20
                    // rows subList(10, 15).
                    if ((page + 1) * PAGE_SIZE <= Cartable.count(Cartable.class))
                        cartables.addAll(Cartable.listAll(Cartable.class).subList(page * PAGE_SIZE, (page + 1) * PAGE_SIZE));
                    else
                        cartables.addAll(Cartable.listAll(Cartable.class).subList(page * PAGE_SIZE, (int) Cartable.count(Cartable.class)));

                    cartableAdapter.notifyDataSetChanged();
                } else {
                    // An error or empty response leaves the list unchanged and only shows an info
                    // snack.
                    SnackUtil.showSnack(getContext(), contentView, Snackbar.LENGTH_SHORT, SnackType.INFO, getString(R.string.empty_list_cartable));
                }
            }

            @Override
            public void onRejected(Call<GetCartablesResponse> call, Response<GetCartablesResponse> response) {
                loading = false;
            }

            @Override
            public void onInvalidResponse(Call<GetCartablesResponse> call, Response<GetCartablesResponse> response) {
                loading = false;
            }

            @Override
            public void onServerError(Call<GetCartablesResponse> call, Response<GetCartablesResponse> response) {
                loading = false;
            }

            @Override
            public void onErrorMessage(Call<GetCartablesResponse> call, Response<GetCartablesResponse> response, String message) {
                loading = false;
            }

            @Override
            public void onFailure(Call<GetCartablesResponse> call, Throwable t) {
                loading = false;
            }

            @Override
            public void onCancelled(Call<GetCartablesResponse> call) {
                loading = false;
            }
        });
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Kept in a field; onDataError passes whatever value it holds at that moment to the
        // adapter.
        cartableClickListener = cartable -> openDetails(cartable);
        statusSwitch.setOnCheckedChangeListener((compoundButton, showAll) -> onStatusChanged(compoundButton, showAll));
    }

    private void openDetails(Cartable cartable) {
        CartableDetailsFragment fragment = CartableDetailsFragment.newInstance(cartable);
        pushFragment(fragment);
        // When the details page asks for a refresh, the list is rebuilt from the local table, not
        // from the server.
        fragment.setRefreshListener(() -> reloadFromDatabase());
    }

    private void reloadFromDatabase() {
        // Shows at most the first PAGE_SIZE rows of the table, then pushes them to the adapter: 12
        // rows give subList(0, 5) and 3 rows give subList(0, 3).
        cartables = Cartable.listAll(Cartable.class).subList(0, Cartable.count(Cartable.class) > PAGE_SIZE ? PAGE_SIZE : (int)Cartable.count(Cartable.class));
        onDataEmpty();
    }

    /**
     * Any switch change records the new state and reloads from the first page.
     */
    private void onStatusChanged(CompoundButton compoundButton, boolean showAll) {
        showAllStatuses = showAll;
        loadCartables();
    }

    /**
     * With a token, the first page is fetched at once. Without one, pageIndex is reset so
     * onAuthenticationComplete takes the first-page path.
     */
    private void loadCartables() {
        if (requestToken != null) {
            fetchFirstPage(requestToken, showAllStatuses);
        } else {
            pageIndex = 0;
            // Request id 1155 is the only one onAuthenticationComplete acts on.
            AuthenticationManager.getInstance().generalAuthentication(this, 1155, true);
        }
    }

    /**
     * Resets to the first page and authenticates only if the network check passes; the fetch
     * itself happens in onAuthenticationComplete.
     */
    public void refresh() {
        pageIndex = 0;
        if (!NetworkUtils.checkNetwork(getActivity(), contentView))
            return;

        AuthenticationManager.getInstance().generalAuthentication(this, 1155, true);
    }

    @Override
    public void onAuthenticationComplete(int requestId, BaseRequest.Builder token, long cardId) {
        // Other request ids are ignored. The token is kept for later pages, and pageIndex chooses
        // between a full reload and a single page.
        if (requestId == 1155) {
            requestToken = token;
            if (pageIndex == 0)
                fetchFirstPage(requestToken, showAllStatuses);
            else
                fetchPage(pageIndex);
        }
    }

    @Override
    public void onRegisterNotComplete(int requestId, long cardId, AppPageFragment fragment) {
        SnackUtil.dismiss(this);
    }

    @Override
    public void onCardInformationNotComplete(int requestId, long cardId) {

    }

    @Override
    protected void onDataError() {
        // Creates the adapter and fills cartables with every stored row, so the local copy shows
        // before any server response.
        cartableAdapter = new CartableAdapter(getActivity(), cartableClickListener);
        cartables = Cartable.listAll(Cartable.class);
        recyclerView.setAdapter(cartableAdapter);
        onDataEmpty();
    }

    /**
     * Shows the results container only when there are items; the adapter receives the list and is
     * notified in every case, including an empty or null list.
     */
    @Override
    protected void onDataEmpty() {
        super.onDataEmpty();
        if (cartables != null && cartables.size() > 0) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            resultsContainer.setVisibility(View.VISIBLE);
        }

        cartableAdapter.setItems(cartables);
        cartableAdapter.notifyDataSetChanged();
    }

    /**
     * Loads page 0. On a non-empty success it replaces the whole local table and the list with the
     * new rows; showAll false adds the same four-status filter as fetchPage.
     */
    private void fetchFirstPage(BaseRequest.Builder token, boolean showAll) {
        startProgress();
        GetCartablesRequest.Builder requestBuilder = new GetCartablesRequest.Builder(token);
        requestBuilder.length(PAGE_SIZE).offset(0);
        if (!showAll) {
            requestBuilder.addStatus(CartableStatus.APPROVED);
            requestBuilder.addStatus(CartableStatus.EXECUTE_ORDERED);
            requestBuilder.addStatus(CartableStatus.UNSUCCESSFUL);
            requestBuilder.addStatus(CartableStatus.WAITING_OR_CREATED);
        }
        Call<GetCartablesResponse> call = ApiClient.getInstance()
                .create(CartableApi.class).getCartableList(requestBuilder.build());
        loading = true;
        call.enqueue(new ApiCallback3<GetCartablesResponse>(getBaseActivity(), "get_cartable_list", true) {
            @Override
            public void onSuccess(Call<GetCartablesResponse> call, Response<GetCartablesResponse> response) {
                loading = false;
                GetCartablesResponse getCartablesResponse = response.body();
                if (!getCartablesResponse.isErrorOccurred() && getCartablesResponse.getCartablBeen() != null && !getCartablesResponse.getCartablBeen().isEmpty()) {
                    // Clearing and deleting before saving leaves the table holding only this first
                    // page, which is what the page slices in fetchPage index into.
                    cartables.clear();
                    Cartable.deleteAll(Cartable.class);
                    for (CartableBean bean : getCartablesResponse.getCartablBeen()) {
                        Cartable cartable = Cartable.newBuilder()
                                .cartableId(bean.getCartableId())
                                .amount(bean.getAmount())
                                .sourceDescription(bean.getSourceComment())
                                .status(bean.getStatus())
                                .bean(bean)
                                .build();
                        cartable.save();
                    }
                    // Re-reads the table so the list holds the saved entities, then refreshes the
                    // adapter through onDataEmpty.
                    cartables = Cartable.listAll(Cartable.class);
                    onDataEmpty();
                } else {
                    // An error or empty result keeps the old items and table but forces the empty
                    // view to show.
                    recyclerView.setEmptyViewVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRejected(Call<GetCartablesResponse> call, Response<GetCartablesResponse> response) {
                loading = false;
            }

            @Override
            public void onInvalidResponse(Call<GetCartablesResponse> call, Response<GetCartablesResponse> response) {
                loading = false;
            }

            @Override
            public void onServerError(Call<GetCartablesResponse> call, Response<GetCartablesResponse> response) {
                loading = false;
            }

            @Override
            public void onErrorMessage(Call<GetCartablesResponse> call, Response<GetCartablesResponse> response, String message) {
                loading = false;
            }

            @Override
            public void onFailure(Call<GetCartablesResponse> call, Throwable t) {
                loading = false;
            }

            @Override
            public void onCancelled(Call<GetCartablesResponse> call) {
                loading = false;
            }
        });
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.cardTitle);
    }

    @Override
    public int getTitleResId() {
        return 1033;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }
}
