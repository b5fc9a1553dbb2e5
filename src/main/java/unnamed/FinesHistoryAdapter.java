package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.databaseModel.InquiryBillHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The numbers of earlier fines inquiries. Tapping a row inquires it again; a long press deletes it.
 */
public class FinesHistoryAdapter extends RecyclerView.Adapter<FinesHistoryAdapter.HistoryViewHolder> {
    private final LayoutInflater inflater;
    private final List<InquiryBillHistory> items = new ArrayList<>();
    private FineHistoryListener listener;

    public FinesHistoryAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<InquiryBillHistory> items, FineHistoryListener listener) {
        this.items.clear();
        this.items.addAll(items);
        this.listener = listener;
        notifyDataSetChanged();
    }

    public void removeItem(InquiryBillHistory item) {
        int position = items.indexOf(item);
        if (position >= 0) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        InquiryBillHistory item = items.get(position);
        holder.number.setText(item.getInquiryNumber());
        holder.itemView.setOnClickListener(v -> listener.onHistoryClick(item));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onHistoryDelete(item);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public final TextView number;

        public HistoryViewHolder(View view) {
            super(view);
            number = view.findViewById(android.R.id.text1);
        }
    }
}
