package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.mbank.databaseModel.InquiryBillHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The inquiry numbers used before, as suggestions for the bill number field: each row shows the
 * bill's name and number and a delete button; the field takes the number.
 */
public class InquiryHistoryAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final InquiryHistoryButtonListener listener;
    private List<InquiryBillHistory> histories = new ArrayList<>();
    private List<InquiryBillHistory> data = new ArrayList<>();

    public InquiryHistoryAdapter(Context context, InquiryHistoryButtonListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setHistories(ArrayList<InquiryBillHistory> histories) {
        this.histories = histories == null ? new ArrayList<>() : histories;
        this.data = this.histories;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position).getInquiryNumber();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InquiryBillHistory history = data.get(position);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(context);
        String name = history.getBillName();
        text.setText(name == null || name.isEmpty() ? history.getInquiryNumber() : name + "\n" + history.getInquiryNumber());
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageView delete = new ImageView(context);
        delete.setImageResource(android.R.drawable.ic_menu_delete);
        delete.setOnClickListener(view -> {
            histories.remove(history);
            data.remove(history);
            notifyDataSetChanged();
            if (listener != null)
                listener.onDelete(history.getInquiryNumber());
        });
        row.addView(delete);
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint == null || constraint.length() == 0) {
                    results.values = histories;
                    return results;
                }
                List<InquiryBillHistory> list = new ArrayList<>();
                for (InquiryBillHistory history : histories) {
                    if (history.getInquiryNumber() != null && history.getInquiryNumber().contains(constraint)) {
                        list.add(history);
                    }
                }
                results.values = list;
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                data = (List<InquiryBillHistory>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
