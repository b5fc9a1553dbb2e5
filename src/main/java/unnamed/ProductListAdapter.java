package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.network.response.ChargeProductResponse;
import com.lannedor.mbank.sina.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A list of ProductItem rows drawn with ChargeInternetAdapter's card: rows without a product are
 * headers showing their title. The list is read in place, so callers refill it and notify. A
 * product click reports the row position: internet packages (type 2) through onProductClick,
 * other products through onProductSelected.
 */
public class ProductListAdapter extends RecyclerView.Adapter<ChargeInternetAdapter.ViewHolder> {
    private final Context context;
    private final List<ProductItem> items;
    private final ChargeItemListener listener;

    public ProductListAdapter(Context context, List<ProductItem> items, String operator, ChargeItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ChargeInternetAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChargeInternetAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.internet_package_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChargeInternetAdapter.ViewHolder holder, int position) {
        final ProductItem item = items.get(position);
        final ChargeProductResponse.Product product = item.getProduct();
        final boolean header = product == null;
        holder.header.setVisibility(header ? View.VISIBLE : View.GONE);
        holder.price.setVisibility(header ? View.GONE : View.VISIBLE);
        holder.name.setVisibility(header ? View.GONE : View.VISIBLE);
        holder.description.setVisibility(View.GONE);
        holder.amazingSwitch.setVisibility(View.GONE);
        if (header) {
            holder.header.setText(item.getTitle());
            holder.itemView.setOnClickListener(null);
            return;
        }
        // Prices are in rial and shown in toman, grouped by thousands.
        holder.price.setText(new DecimalFormat("#,###").format(product.getFinalPrice() / 10) + " تومان");
        holder.name.setText(product.getName());
        if (product.getExtraData() != null && product.getExtraData().getDuration() != null) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(product.getExtraData().getDuration());
        }
        holder.itemView.setOnClickListener(view -> {
            final int pos = holder.getAdapterPosition();
            if (listener == null || pos == RecyclerView.NO_POSITION) return;
            if (item.getType() == 2) listener.onProductClick(pos);
            else listener.onProductSelected(pos);
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
