/*
 * Fills a RecyclerView with TransactionHistory rows. The adapter only builds and binds holders.
 * Row interaction goes to the TransactionHistoryViewHolderListener given at construction, which is
 * passed, together with the context, to every holder the adapter creates.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.interfaces.TransactionHistoryViewHolderListener;
import com.lannedor.mbank.view.view_holder.TransactionHistoryViewHolder;

import java.util.ArrayList;

public class TransactionHistoryRecyclerAdapter extends RecyclerView.Adapter<TransactionHistoryViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<TransactionHistory> transactionHistories;
    private TransactionHistoryViewHolderListener transactionHistoryViewHolderListener;

    /**
     * The context supplies the inflater and is also passed to each holder. The list starts empty,
     * so the view can be shown before any data is set.
     */
    public TransactionHistoryRecyclerAdapter(Context context, TransactionHistoryViewHolderListener transactionHistoryViewHolderListener) {
        this.context = context;
        this.transactionHistoryViewHolderListener = transactionHistoryViewHolderListener;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.transactionHistories = new ArrayList<>();
    }

    /**
     * Keeps the list by reference and sends no change notification, so the caller must notify the
     * adapter afterwards; a null list would make getItemCount throw.
     */
    public void setTransactionHistories(ArrayList<TransactionHistory> transactionHistories) {
        this.transactionHistories = transactionHistories;
    }

    @Override
    public TransactionHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransactionHistoryViewHolder(context, layoutInflater.inflate(R.layout.transaction_history_holder, null, false), transactionHistoryViewHolderListener);
    }

    @Override
    public void onBindViewHolder(TransactionHistoryViewHolder holder, int position) {
        holder.bind(transactionHistories.get(position),position);
    }

    @Override
    public int getItemCount() {
        return transactionHistories.size();
    }

    public Context getContext() {
        return context;
    }
}
