/*
 * Shows TransferChequeSheet rows in a RecyclerView. It inflates one transfer_cheque_sheet_holder
 * layout per holder and binds the sheet at each position; data is swapped in through the setter.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.TransferChequeSheet;
import com.lannedor.mbank.view.view_holder.TransferChequeSheetViewHolder;

import java.util.ArrayList;

public class TransferChequeRecyclerAdapter extends RecyclerView.Adapter<TransferChequeSheetViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<TransferChequeSheet> transferChequeSheetsArrayList;


    public TransferChequeRecyclerAdapter(Context context) {
        this.context = context;
        // Starts with an empty list, so getItemCount returns 0 until a list is set.
        this.transferChequeSheetsArrayList = new ArrayList<>();
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Stored by reference with no change notification, so the caller must notify the adapter after
     * setting it.
     */
    public void setTransferChequeSheetsArrayList(ArrayList<TransferChequeSheet> transferChequeSheetsArrayList) {
        this.transferChequeSheetsArrayList = transferChequeSheetsArrayList;
    }

    @Override
    public TransferChequeSheetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout parameters from the
        // RecyclerView, while the RecyclerView itself does the attaching.
        return new TransferChequeSheetViewHolder(context, layoutInflater.inflate(R.layout.transfer_cheque_sheet_holder, parent, false));
    }

    @Override
    public void onBindViewHolder(TransferChequeSheetViewHolder holder, int position) {
        holder.bind(transferChequeSheetsArrayList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return transferChequeSheetsArrayList.size();
    }
}
