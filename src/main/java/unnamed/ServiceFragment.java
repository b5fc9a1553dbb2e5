package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.LoanDetailRequest;
import com.lannedor.mbank.network.response.LoanDetailResponse;
import com.lannedor.mbank.network.service.LoanService;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.view.CustomRecycleView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Router 1037, a loan's summary (LoanFragment's details click, with loan_number and
 * loan_end_date_key): the androidx twin of the support page LoanSummaryFragment. It lists the
 * instalments of the stored loan detail; a tap authenticates, loads the detail again, stores it
 * and opens the loan payment page (1025), with a due amount of 0 when the load fails.
 */
public class ServiceFragment extends BaseFragment implements AuthenticationListener {

    private final LoanModel loan = new LoanModel();
    private CustomRecycleView recyclerView;

    @Override
    public CharSequence getTitle() {
        return getString(R.string.all_receptions_of_loan_report);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_loan_summary, container, false);
    }

    @Override
    public void bindViews() {
        recyclerView = findView(R.id.lecycleview_allloan);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(null);
        recyclerView.setEmptyView(findView(R.id.recyclerview_emptyview));
    }

    @Override
    public void readArguments() {
        if (getArguments() != null) {
            loan.setLoanNumber(getArguments().getString("loan_number", ""));
            loan.setEndDate(getArguments().getLong("loan_end_date_key", 0));
            loan.setLoanDetail(PreferenceStore.getLoanDetail(loan.getLoanNumber()));
        }
        LoanDetailResponse detail = loan.getLoanDetail();
        List<LoanDetailResponse.LoanRow> rows = detail == null || detail.getLoanRows() == null ? new ArrayList<>() : detail.getLoanRows();
        recyclerView.setEmptyViewVisibility(detail == null ? View.VISIBLE : View.GONE);
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.loan_detail_holder, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                LoanDetailResponse.LoanRow row = rows.get(position);
                View item = holder.itemView;
                ((TextView) item.findViewById(R.id.loan_name_text_view)).setText(row.getPayStatus());
                ((TextView) item.findViewById(R.id.loan_start_date_text_view_text_view)).setText(DateUtil.format(row.getPayDate(), TimeShowType.SHORT_DATE));
                ((TextView) item.findViewById(R.id.loan_amount_text_view_text_view)).setText(StringUtil.getFormatAmount(row.getPayedAmount()));
                ((TextView) item.findViewById(R.id.loan_remain_amount_text_view_text_view)).setText(StringUtil.getFormatAmount(row.getUnpaidAmount()));
                item.setOnClickListener(v -> requestLoanDetail());
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
    }

    private void requestLoanDetail() {
        if (!NetworkUtils.isNetworkAvailable(context, rootView)) return;
        AuthenticationManager.getInstance().requestAuthentication(this, 1145);
    }

    @Override
    public void onAuthenticationComplete(int requestCode, BaseRequest.Builder builder, long transactionId) {
        if (requestCode != 1145) return;
        startProgress();
        LoanDetailRequest request = new LoanDetailRequest.Builder(builder)
                .loanNumber(loan.getLoanNumber())
                .hasDetail(1)
                .length(1000)
                .build();
        ServiceProvider.getInstance().create(LoanService.class).getLoanDetail(request)
                .enqueue(new ApiCallback3<LoanDetailResponse>(getRequestHost(), "get_loan_detail") {
                    private boolean loaded;

                    @Override
                    public void onSuccess(Call<LoanDetailResponse> call, Response<LoanDetailResponse> response) {
                        loaded = true;
                        PreferenceStore.setLoanDetail(response.body(), loan.getLoanNumber());
                        openLoanPage(null);
                    }

                    @Override
                    public void onRequestFinished(Call<LoanDetailResponse> call) {
                        super.onRequestFinished(call);
                        if (!loaded) openLoanPage(0L);
                    }
                });
    }

    /**
     * A failed load passes a due amount of 0; a loaded one lets the payment page read the stored
     * detail.
     */
    private void openLoanPage(Long amount) {
        Bundle bundle = new Bundle();
        bundle.putString("loan_number", loan.getLoanNumber());
        if (amount != null) bundle.putLong("amount_amount", amount);
        navigator.openScreen(1025, bundle);
    }

    @Override
    public void onCardInformationNotComplete(int requestCode, long transactionId) {
    }

    @Override
    public void onRegisterNotComplete(int requestCode, long transactionId) {
        SnackbarHelper.showDepositPromptFor(this);
    }
}
