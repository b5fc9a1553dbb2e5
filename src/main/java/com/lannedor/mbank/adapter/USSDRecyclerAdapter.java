/*
 * Shows a list of USSD entries in a RecyclerView. It hands the context and the
 * USSDViewHolderListener to each holder, so row actions reach that listener.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.common.USSD;
import com.lannedor.mbank.interfaces.USSDViewHolderListener;
import com.lannedor.mbank.view.view_holder.USSDViewHolder;

import java.util.ArrayList;

public class USSDRecyclerAdapter extends RecyclerView.Adapter<USSDViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<USSD> ussds;
    private USSDViewHolderListener ussdViewHolderListener;

    /**
     * The list arrives only through this constructor and is kept by reference. With no setter,
     * changes must be made to the passed list and followed by a notify call; a null list would
     * make getItemCount throw.
     */
    public USSDRecyclerAdapter(Context context, USSDViewHolderListener ussdViewHolderListener, ArrayList<USSD> ussds) {
        this.context = context;
        this.ussdViewHolderListener = ussdViewHolderListener;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ussds = ussds;
    }

    @Override
    public USSDViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new USSDViewHolder(context, layoutInflater.inflate(R.layout.ussd_holder, null, false), ussdViewHolderListener);
    }

    @Override
    public void onBindViewHolder(USSDViewHolder holder, int position) {
        holder.bind(ussds.get(position), position);
    }

    @Override
    public int getItemCount() {
        return ussds.size();
    }
}
