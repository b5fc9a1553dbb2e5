package unnamed;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.databaseModel.Statement;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.util.TimeUtil;
import com.lannedor.mbank.view.CustomTextView;

/**
 * A row of a statement list (see StatementItem): a statement, the header placeholder (as high as
 * the header) or the load-more row, which asks the adapter for the next page.
 */
public class StatementViewHolder extends RecyclerView.ViewHolder {

    private final BaseStatementAdapter adapter;
    private final CustomTextView amountTextView;
    private final CustomTextView dateTextView;
    private final CustomTextView descriptionTextView;

    public StatementViewHolder(BaseStatementAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        amountTextView = itemView.findViewById(R.id.transaction_amount_text_view);
        dateTextView = itemView.findViewById(R.id.transaction_date_text_view);
        descriptionTextView = itemView.findViewById(R.id.transaction_description_text_view);
    }

    /**
     * model: the row and whether descriptions show whole (otherwise one line, cut at 40 characters).
     */
    public void bind(Pair<StatementItem, Boolean> model, int position) {
        StatementItem item = model.first;
        switch (item.getType()) {
            case 1:
                Statement statement = item.getStatement();
                amountTextView.setText(StringUtil.getFormatAmount(statement.getAmount(), true));
                dateTextView.setText(TimeUtil.getFormattedTime(statement.getTransactionDate(), TimeShowType.SHORT_DATE_TIME));
                amountTextView.setTextColor(itemView.getResources().getColor(statement.getAmount() > 0 ? R.color.green_dark : R.color.red));
                String description = statement.getDescription();
                boolean whole = model.second || description == null || description.length() <= 40;
                descriptionTextView.setSingleLine(!model.second);
                descriptionTextView.setText(whole ? description : description.substring(0, 40) + "…");
                itemView.setOnClickListener(null);
                break;
            case 3:
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = item.getHeight();
                itemView.setLayoutParams(params);
                break;
            default:
                itemView.setOnClickListener(v -> adapter.onLoadMore());
                break;
        }
    }

    public void setHighlighted(boolean highlighted) {
        itemView.setSelected(highlighted);
    }
}
