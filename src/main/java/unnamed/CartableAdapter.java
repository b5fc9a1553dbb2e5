package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.databaseModel.Cartable;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The cartable list: each entry's id, amount and status. Tapping a row passes its entry to the
 * listener.
 */
public class CartableAdapter extends RecyclerView.Adapter<CartableAdapter.CartableHolder> {
    private final LayoutInflater inflater;
    private final CartableClickListener listener;
    private List<Cartable> items = new ArrayList<>();

    public CartableAdapter(Context context, CartableClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void setItems(List<Cartable> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public CartableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CartableHolder(inflater.inflate(R.layout.kartable_holder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CartableHolder holder, int position) {
        Cartable cartable = items.get(position);
        holder.title.setText(cartable.getCartableId());
        holder.amount.setText(StringUtil.getFormatAmount(cartable.getAmount()));
        holder.status.setText(cartable.getStatus() == null ? "" : cartable.getStatus().toString());
        holder.itemView.setOnClickListener(view -> listener.onCartableClick(cartable));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class CartableHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView amount;
        final TextView status;

        CartableHolder(View view) {
            super(view);
            title = view.findViewById(R.id.kartable_title_text_view);
            amount = view.findViewById(R.id.kartabl_amount_text_view);
            status = view.findViewById(R.id.kartabl_status_text_view);
        }
    }
}
