/*
 * Recycler adapter for top-up charge history items. Each row is bound by FastChargeViewHolder,
 * which receives this adapter and a FastChargeViewHolderListener for its callbacks. Items of type
 * 1 get view type 1 and all others get 2, but every case inflates fast_charge_item, so the split
 * only keeps holders in separate recycling pools. setItems swaps the backing list without raising
 * a change notification.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import unnamed.TopChargeItem;
import com.lannedor.mbank.interfaces.FastChargeViewHolderListener;
import com.lannedor.mbank.view.view_holder.FastChargeViewHolder;

import java.util.List;

public class FastChargeRecyclerAdapter extends RecyclerView.Adapter<FastChargeViewHolder> {

    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<TopChargeItem> topChargeHistory;
    private final FastChargeViewHolderListener fastChargeViewHolderListener;

    public FastChargeRecyclerAdapter(Context context, List<TopChargeItem> topChargeHistory, FastChargeViewHolderListener fastChargeViewHolderListener) {
        mContext = context;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.topChargeHistory = topChargeHistory;
        this.fastChargeViewHolderListener = fastChargeViewHolderListener;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, an item of type 1 yields view type 1, and items of type 0 or 3 both yield
        // 2.
        return topChargeHistory.get(position).getType() == 1 ? 1 : 2;
    }

    @Override
    public FastChargeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case 1:
                itemView = layoutInflater.inflate(R.layout.fast_charge_item, parent, false);
                break;

            case 2:
                itemView = layoutInflater.inflate(R.layout.fast_charge_item, parent, false);
                break;
            default:
                itemView = layoutInflater.inflate(R.layout.fast_charge_item, parent, false);
                break;
        }
        // Passing this adapter gives the holder access to getContext and the adapter itself.
        return new FastChargeViewHolder(this, itemView,fastChargeViewHolderListener);
    }

    @Override
    public void onBindViewHolder(FastChargeViewHolder holder, int position) {
        holder.bind(topChargeHistory.get(position), position);
    }

    @Override
    public int getItemCount() {
        return topChargeHistory.size();
    }

    /**
     * Only the list reference is replaced; no notify call is made here, so new counts and rows
     * appear on the next layout pass.
     */
    public void setItems(List<TopChargeItem> topChargeHistory) {
        this.topChargeHistory = topChargeHistory;
    }

    /**
     * Exposed so that holders built with this adapter can reach a Context.
     */
    public Context getContext() {
        return mContext;
    }
}
