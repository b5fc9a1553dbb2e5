/*
 * Shows a list of drawable resource ids as images in a RecyclerView. onCreateViewHolder inflates
 * the ctc_banklist_item layout and keeps its bankImg ImageView in a BankLogoViewHolder, and
 * onBindViewHolder sets that view's image from the id at the bound position. The constructor
 * stores the caller's list itself, so the item count comes from that same list.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.top.lib.mpl.R;

import java.util.ArrayList;

public final class BankLogoAdapter extends RecyclerView.Adapter {

    public ArrayList<Integer> images;

    public BankLogoAdapter(ArrayList<Integer> images) {
        super();
        this.images = images;
    }

    @Override
    public final int getItemCount() {
        return this.images.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder is the only place holders are made, and it
        // always returns a BankLogoViewHolder.
        BankLogoViewHolder bankLogoHolder = (BankLogoViewHolder) holder;
        Integer image = this.images.get(position);
        bankLogoHolder.logoView.setImageResource(image.intValue());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ctc_banklist_item, parent, false);
        return new BankLogoViewHolder(itemView);
    }

    public final class BankLogoViewHolder extends RecyclerView.ViewHolder {

        public ImageView logoView;

        public BankLogoViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.bankImg);
        }
    }
}
