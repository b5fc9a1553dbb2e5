package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.enums.LoanPayStatus;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.network.response.LoanDetailResponse;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.util.TimeUtil;

import java.util.ArrayList;

/**
 * The loan summary: the instalments of the loan's stored detail, each with its status, pay date,
 * paid and unpaid amounts. Tapping a row tells the listener.
 */
public class LoanSummaryAdapter extends RecyclerView.Adapter<LoanAdapter.LoanHolder> {
    private final Context context;
    private final LoanListener listener;
    private LoanModel loan;

    public LoanSummaryAdapter(Context context, LoanModel loan, LoanListener listener) {
        this.context = context;
        this.loan = loan;
        this.listener = listener;
    }

    public void setLoan(LoanModel loan) {
        this.loan = loan;
    }

    private ArrayList<LoanDetailResponse.LoanRow> rows() {
        LoanDetailResponse detail = loan.getLoanDetail();
        return detail == null || detail.getLoanRows() == null ? new ArrayList<>() : detail.getLoanRows();
    }

    @NonNull
    @Override
    public LoanAdapter.LoanHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LoanAdapter.LoanHolder(LayoutInflater.from(context).inflate(R.layout.loan_detail_holder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LoanAdapter.LoanHolder holder, int position) {
        LoanDetailResponse.LoanRow row = rows().get(position);
        holder.name.setText(LoanPayStatus.getPayStatusPersianName(row.getPayStatus()));
        holder.startDate.setText(TimeUtil.getFormattedTime(row.getPayDate(), TimeShowType.LONG_DATE));
        holder.endDate.setText("");
        holder.amount.setText(StringUtil.getFormatAmount(row.getPayedAmount()));
        holder.remainAmount.setText(StringUtil.getFormatAmount(row.getUnpaidAmount()));
        holder.itemView.setOnClickListener(view -> listener.onItemClicked());
    }

    @Override
    public int getItemCount() {
        return rows().size();
    }
}
