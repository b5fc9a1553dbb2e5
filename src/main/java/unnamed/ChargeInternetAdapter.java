package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.network.response.ChargeProductResponse;
import com.lannedor.mbank.sina.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Charge and internet products of one operator under their section headers (see ChargeListItem
 * for the row types). A product click reports the row position: charges (3, 4) through
 * onChargeClicked, internet packages (2) through onInternetClicked. The charge header of types 7
 * and 8 carries the amazing-charge switch.
 */
public class ChargeInternetAdapter extends RecyclerView.Adapter<ChargeInternetAdapter.ViewHolder> {
    protected final Context context;
    protected final ArrayList<ChargeListItem> items;
    protected final String operator;
    protected final ChargeItemListener listener;

    public ChargeInternetAdapter(Context context, ArrayList<ChargeListItem> items, String operator, ChargeItemListener listener) {
        this.context = context;
        this.items = items;
        this.operator = operator;
        this.listener = listener;
    }

    protected boolean isHeader(int type) {
        return type == 1 || type == 5 || type == 6 || type == 7 || type == 8;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.internet_package_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ChargeListItem item = items.get(position);
        final int type = item.getType();
        boolean header = isHeader(type);
        holder.header.setVisibility(header ? View.VISIBLE : View.GONE);
        holder.price.setVisibility(header ? View.GONE : View.VISIBLE);
        holder.name.setVisibility(header ? View.GONE : View.VISIBLE);
        holder.description.setVisibility(View.GONE);
        holder.amazingSwitch.setOnCheckedChangeListener(null);
        holder.amazingSwitch.setVisibility(type == 7 || type == 8 ? View.VISIBLE : View.GONE);
        if (header) {
            holder.header.setText(item.getTitle());
            holder.itemView.setOnClickListener(null);
            holder.amazingSwitch.setChecked(type == 8);
            holder.amazingSwitch.setOnCheckedChangeListener((button, checked) -> {
                if (listener != null) listener.onAmazingChargeChecked(checked);
            });
            return;
        }
        ChargeProductResponse.Product product = item.getProduct();
        // Prices are in rial and shown in toman, grouped by thousands.
        holder.price.setText(new DecimalFormat("#,###").format(product.getFinalPrice() / 10) + " تومان");
        holder.name.setText(product.getName());
        if (product.getExtraData() != null && product.getExtraData().getDuration() != null) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(product.getExtraData().getDuration());
        }
        holder.itemView.setOnClickListener(view -> onProductClicked(type, holder.getAdapterPosition()));
    }

    protected void onProductClicked(int type, int position) {
        if (listener == null || position == RecyclerView.NO_POSITION) return;
        if (type == 2) listener.onInternetClicked(position);
        else listener.onChargeClicked(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView header;
        final TextView price;
        final TextView name;
        final TextView description;
        final SwitchCompat amazingSwitch;

        ViewHolder(View view) {
            super(view);
            header = view.findViewById(R.id.tv_internet_header);
            price = view.findViewById(R.id.tv_final_price);
            name = view.findViewById(R.id.tv_internet_package_name);
            description = view.findViewById(R.id.tv_package_description);
            amazingSwitch = new SwitchCompat(view.getContext());
            amazingSwitch.setText(R.string.sim_amazing_charge);
            ((LinearLayout) view).addView(amazingSwitch, 1);
        }
    }
}
