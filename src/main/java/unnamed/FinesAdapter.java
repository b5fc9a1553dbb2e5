package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The fines of a plate, one row each: its description and details. A fine whose payment id is
 * among the paid ones opens its receipt when tapped; any other is offered for payment.
 */
public class FinesAdapter extends RecyclerView.Adapter<FinesAdapter.FineViewHolder> {
    private final LayoutInflater inflater;
    private final List<Fine> fines;
    private final FinesViewHolderListener listener;
    private final List<String> paidPaymentIds;

    public FinesAdapter(Context context, List<Fine> fines, FinesViewHolderListener listener, List<String> paidPaymentIds) {
        this.inflater = LayoutInflater.from(context);
        this.fines = fines;
        this.listener = listener;
        this.paidPaymentIds = paidPaymentIds;
    }

    @NonNull
    @Override
    public FineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FineViewHolder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FineViewHolder holder, int position) {
        Fine fine = fines.get(position);
        holder.description.setText(fine.getDescription());
        holder.details.setText(fine.getDetails());
        holder.itemView.setOnClickListener(v -> {
            if (paidPaymentIds != null && paidPaymentIds.contains(fine.getPaymentId()))
                listener.onFineDetailsClick(fine);
            else
                listener.onFineClick(fine);
        });
    }

    @Override
    public int getItemCount() {
        return fines.size();
    }

    public static class FineViewHolder extends RecyclerView.ViewHolder {
        public final TextView description;
        public final TextView details;

        public FineViewHolder(View view) {
            super(view);
            description = view.findViewById(android.R.id.text1);
            details = view.findViewById(android.R.id.text2);
        }
    }
}
