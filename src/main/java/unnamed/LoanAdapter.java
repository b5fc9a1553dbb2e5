package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.databaseModel.Loan;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.util.TimeUtil;

import java.util.ArrayList;

/**
 * The loan list: each loan's number, start and end dates, amount and unpaid amount. Tapping a row
 * opens the loan's details.
 */
public class LoanAdapter extends RecyclerView.Adapter<LoanAdapter.LoanHolder> {
    private final Context context;
    private final LoanItemListener listener;
    private ArrayList<Loan> loans = new ArrayList<>();

    public LoanAdapter(Context context, LoanItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(ArrayList<Loan> loans) {
        this.loans = loans;
    }

    public void setLoans(ArrayList<Loan> loans) {
        setItems(loans);
    }

    @NonNull
    @Override
    public LoanHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LoanHolder(LayoutInflater.from(context).inflate(R.layout.loan_detail_holder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LoanHolder holder, int position) {
        Loan loan = loans.get(position);
        holder.name.setText(String.format(context.getString(R.string.loan_title), loan.getLoanNumber()));
        holder.startDate.setText(TimeUtil.getFormattedTime(loan.getLoanStartDate(), TimeShowType.LONG_DATE));
        holder.endDate.setText(TimeUtil.getFormattedTime(loan.getLoanEndDate(), TimeShowType.LONG_DATE));
        holder.amount.setText(StringUtil.getFormatAmount(loan.getLoanAmount()));
        holder.remainAmount.setText(StringUtil.getFormatAmount(loan.getLoanUnpaidAmount()));
        holder.itemView.setOnClickListener(view -> listener.onLoanDetailsClick(loan));
    }

    @Override
    public int getItemCount() {
        return loans == null ? 0 : loans.size();
    }

    public static class LoanHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView startDate;
        final TextView endDate;
        final TextView amount;
        final TextView remainAmount;

        LoanHolder(View view) {
            super(view);
            name = view.findViewById(R.id.loan_name_text_view);
            startDate = view.findViewById(R.id.loan_start_date_text_view_text_view);
            endDate = view.findViewById(R.id.loan_end_date_text_view_text_view);
            amount = view.findViewById(R.id.loan_amount_text_view_text_view);
            remainAmount = view.findViewById(R.id.loan_remain_amount_text_view_text_view);
        }
    }
}
