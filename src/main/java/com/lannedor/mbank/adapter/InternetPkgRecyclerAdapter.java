/*
 * Recycler adapter for internet package products that mixes header rows with package cards.
 * getItemViewType maps products of type 1 to HEADER and every other type to NORMAL_CARD, and
 * onCreateViewHolder inflates the matching layout. InternetPkgViewHolder binds either kind and
 * receives this adapter and the listener for its callbacks. The product list is held by reference
 * from the constructor.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.common.AllInternetProduct;
import com.lannedor.mbank.interfaces.InternetPkgViewHolderListener;
import com.lannedor.mbank.view.view_holder.InternetPkgViewHolder;

import java.util.List;

public class InternetPkgRecyclerAdapter extends RecyclerView.Adapter<InternetPkgViewHolder> {

    private Context mContext;
    private LayoutInflater layoutInflater;
    List<AllInternetProduct> internetProducts;
    private InternetPkgViewHolderListener internetPkgViewHolderListener;

    public InternetPkgRecyclerAdapter(Context context, List<AllInternetProduct> allInternetProducts, InternetPkgViewHolderListener internetPkgViewHolderListener) {
        mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        internetProducts = allInternetProducts;
        this.internetPkgViewHolderListener = internetPkgViewHolderListener;
    }

    /**
     * These constants serve both as returned view types and as switch labels, so they must stay
     * distinct.
     */
    public class VIEW_TYPES {
        public static final int HEADER = 1;
        public static final int NORMAL_CARD = 2;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a product of type 1 becomes HEADER, while types 0 or 2 become NORMAL_CARD.
        return internetProducts.get(position).getType() == 1 ? VIEW_TYPES.HEADER : VIEW_TYPES.NORMAL_CARD;
    }

    @Override
    public InternetPkgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case VIEW_TYPES.HEADER:
                itemView = layoutInflater.inflate(R.layout.simple_internet_package_header, parent, false);
                break;
            case VIEW_TYPES.NORMAL_CARD:
                itemView = layoutInflater.inflate(R.layout.internet_package_card, parent, false);
                break;
            // getItemViewType only returns the two constants above, so this default is unreachable
            // as written; it falls back to the card layout.
            default:
                itemView = layoutInflater.inflate(R.layout.internet_package_card, parent, false);
                break;
        }
        // One holder class serves both layouts, with this adapter and the listener passed in.
        return new InternetPkgViewHolder(this, itemView, internetPkgViewHolderListener);
    }

    @Override
    public void onBindViewHolder(InternetPkgViewHolder holder, int position) {
        holder.bind(internetProducts.get(position), position);
    }

    @Override
    public int getItemCount() {
        return internetProducts.size();
    }

    public Context getContext() {
        return mContext;
    }
}
