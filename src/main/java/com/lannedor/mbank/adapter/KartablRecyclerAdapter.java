/*
 * Recycler adapter for kartabl entries from KartablListResponse, each bound by a KartablViewHolder
 * that shares one listener. The list starts empty, so getItemCount returns 0 until
 * setKartablArrayList is called. That setter only swaps the reference and sends no change
 * notification.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.interfaces.KartablViewHolderListener;
import com.lannedor.mbank.network.response.KartablListResponse;
import com.lannedor.mbank.view.view_holder.KartablViewHolder;

import java.util.ArrayList;

public class KartablRecyclerAdapter extends RecyclerView.Adapter<KartablViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<KartablListResponse.KartablBean> kartablArrayList;
    private KartablViewHolderListener kartablViewHolderListener;

    public KartablRecyclerAdapter(Context context, KartablViewHolderListener kartablViewHolderListener) {
        this.context = context;
        this.kartablViewHolderListener = kartablViewHolderListener;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starting with an empty list keeps getItemCount and binding free of null before any data
        // is set.
        kartablArrayList = new ArrayList<>();
    }

    /**
     * The new list is seen from the next layout pass; nothing is notified here.
     */
    public void setKartablArrayList(ArrayList<KartablListResponse.KartablBean> kartablArrayList) {
        this.kartablArrayList = kartablArrayList;
    }

    @Override
    public KartablViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with a null root, so layout params on the layout's root element are
        // not taken from the RecyclerView parent.
        return new KartablViewHolder(context, layoutInflater.inflate(R.layout.kartable_holder, null, false), kartablViewHolderListener);
    }

    @Override
    public void onBindViewHolder(KartablViewHolder holder, int position) {
        holder.bind(kartablArrayList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return kartablArrayList.size();
    }

    public Context getContext() {
        return context;
    }
}
