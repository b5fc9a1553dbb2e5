package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.databaseModel.Cartable;
import com.lannedor.mbank.enums.CartableStatus;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.GetCartablesRequest;
import com.lannedor.mbank.network.response.CartableBean;
import com.lannedor.mbank.network.response.GetCartablesResponse;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.view.CustomRecycleView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The cartable list (the cartable tile; router 1068), the androidx twin of the support page
 * CartableFragment: entries come five a page from the server, are mirrored into the local
 * Cartable table and shown from it. The switch chooses all statuses or the open ones; a tapped
 * entry opens CartableDetailFragment.
 */
public class CartableFragment extends BaseFragment implements AuthenticationListener {

    private static final int PAGE_SIZE = 5;

    private CustomRecycleView recyclerView;
    private View resultsContainer;
    private CompoundButton statusSwitch;
    private List<Cartable> cartables = new ArrayList<>();
    private BaseRequest.Builder requestToken;
    private int pageIndex;
    private boolean loading;
    private boolean lastPageReached;

    public static CartableFragment newInstance(boolean shouldRefresh) {
        CartableFragment fragment = new CartableFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ShouldRefresh", shouldRefresh);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.cartable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cartable, container, false);
    }

    @Override
    public void bindViews() {
        recyclerView = findView(R.id.list);
        resultsContainer = findView(R.id.results_container);
        statusSwitch = findView(R.id.cartable_status_sw);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setEmptyView(findView(R.id.empty_view));
        // The next page is asked for when the last row comes within a page of the end.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (!loading && !lastPageReached && dy > 0 && layoutManager.findLastVisibleItemPosition() + PAGE_SIZE > layoutManager.getItemCount())
                    fetchPage(cartables.size() / PAGE_SIZE);
            }
        });
        // The rows of CartableAdapter (a support-library adapter): id, amount and status.
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kartable_holder, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Cartable cartable = cartables.get(position);
                View item = holder.itemView;
                ((TextView) item.findViewById(R.id.kartable_title_text_view)).setText(cartable.getCartableId());
                ((TextView) item.findViewById(R.id.kartabl_amount_text_view)).setText(StringUtil.getFormatAmount(cartable.getAmount()));
                ((TextView) item.findViewById(R.id.kartabl_status_text_view)).setText(cartable.getStatus() == null ? "" : cartable.getStatus().toString());
                item.setOnClickListener(v -> openDetails(cartable));
            }

            @Override
            public int getItemCount() {
                return cartables == null ? 0 : cartables.size();
            }
        });
        cartables = Cartable.listAll(Cartable.class);
        showCartables();
    }

    @Override
    public void setupListeners() {
        statusSwitch.setOnCheckedChangeListener((button, showAll) -> {
            pageIndex = 0;
            if (requestToken != null) fetchPage(0);
            else AuthenticationManager.getInstance().requestAuthentication(this, 1155);
        });
    }

    @Override
    public void onReady() {
        Bundle arguments = getArguments();
        if (cartables.isEmpty() || (arguments != null && arguments.getBoolean("ShouldRefresh"))) {
            refresh();
            if (arguments != null) arguments.remove("ShouldRefresh");
        }
    }

    @Override
    public void refresh() {
        pageIndex = 0;
        if (!NetworkUtils.checkConnection(context, rootView)) return;
        AuthenticationManager.getInstance().requestAuthentication(this, 1155);
    }

    private void openDetails(Cartable cartable) {
        CartableDetailFragment fragment = CartableDetailFragment.newInstance(cartable);
        fragment.setRefreshListener(() -> {
            long count = Cartable.count(Cartable.class);
            cartables = Cartable.listAll(Cartable.class).subList(0, (int) Math.min(count, PAGE_SIZE));
            showCartables();
        });
        showFragment(fragment);
    }

    private void showCartables() {
        if (!cartables.isEmpty()) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            resultsContainer.setVisibility(View.VISIBLE);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Page 0 replaces the stored entries; a later page is added after them. With the switch off
     * only the open statuses are asked for.
     */
    private void fetchPage(int page) {
        pageIndex = page;
        if (requestToken == null) return;
        if (page == 0) lastPageReached = false;
        startProgress();
        GetCartablesRequest.Builder builder = new GetCartablesRequest.Builder(requestToken);
        if (!statusSwitch.isChecked()) {
            builder.addStatus(CartableStatus.APPROVED);
            builder.addStatus(CartableStatus.EXECUTE_ORDERED);
            builder.addStatus(CartableStatus.UNSUCCESSFUL);
            builder.addStatus(CartableStatus.WAITING_OR_CREATED);
        }
        builder.length(PAGE_SIZE).offset(PAGE_SIZE * (long) page);
        loading = true;
        ServiceProvider.getInstance().create(CartableApi.class).getCartableList(builder.build())
                .enqueue(new ApiCallback3<GetCartablesResponse>(getRequestHost(), "get_cartable_list", true) {
                    @Override
                    public void onResponse(Call<GetCartablesResponse> call, Response<GetCartablesResponse> response) {
                        loading = false;
                        super.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call<GetCartablesResponse> call, Throwable t) {
                        loading = false;
                        super.onFailure(call, t);
                    }

                    @Override
                    public void onSuccess(Call<GetCartablesResponse> call, Response<GetCartablesResponse> response) {
                        GetCartablesResponse body = response.body();
                        if (body.isErrorOccurred() || body.getCartablBeen() == null || body.getCartablBeen().isEmpty()) {
                            if (page == 0) {
                                recyclerView.setEmptyViewVisibility(View.VISIBLE);
                            } else {
                                lastPageReached = true;
                                SnackUtil.showSnack(context, rootView, -1, SnackType.INFO, getString(R.string.empty_list_cartable));
                            }
                            return;
                        }
                        if (page == 0) Cartable.deleteAll(Cartable.class);
                        for (CartableBean bean : body.getCartablBeen()) {
                            Cartable.newBuilder()
                                    .cartableId(bean.getCartableId())
                                    .amount(bean.getAmount())
                                    .sourceDescription(bean.getSourceComment())
                                    .status(bean.getStatus())
                                    .bean(bean)
                                    .build().save();
                        }
                        if (page == 0) {
                            cartables = Cartable.listAll(Cartable.class);
                        } else {
                            int count = (int) Cartable.count(Cartable.class);
                            cartables.addAll(Cartable.listAll(Cartable.class).subList(page * PAGE_SIZE, Math.min(count, (page + 1) * PAGE_SIZE)));
                        }
                        showCartables();
                    }
                });
    }

    @Override
    public void onAuthenticationComplete(int requestCode, BaseRequest.Builder builder, long transactionId) {
        if (requestCode == 1155) {
            requestToken = builder;
            fetchPage(pageIndex);
        }
    }

    @Override
    public void onCardInformationNotComplete(int requestCode, long transactionId) {
    }

    @Override
    public void onRegisterNotComplete(int requestCode, long transactionId) {
        SnackbarHelper.showDepositPromptFor(this);
    }
}
