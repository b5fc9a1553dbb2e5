/*
 * Shows cheque sheets in a RecyclerView, creating one ChequeSheetViewHolder per row and handing
 * each the shared ChequeSheetListener so the holder handles row events. The list starts empty and
 * is replaced as a whole through setChequeSheetArrayList.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.ChequeSheet;
import com.lannedor.mbank.interfaces.ChequeSheetListener;
import com.lannedor.mbank.view.view_holder.ChequeSheetViewHolder;

import java.util.ArrayList;

public class ChequeRecyclerAdapter extends RecyclerView.Adapter<ChequeSheetViewHolder> {

    private ArrayList<ChequeSheet> chequeSheetArrayList;
    private Context context;
    private LayoutInflater layoutInflater;
    private ChequeSheetListener chequeSheetListener;

    public ChequeRecyclerAdapter(Context context, ChequeSheetListener chequeSheetListener) {
        this.context = context;
        this.chequeSheetArrayList = new ArrayList<>();
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.chequeSheetListener = chequeSheetListener;
    }

    /**
     * Stores the given list itself and does not notify observers, so callers must call
     * notifyDataSetChanged afterwards for the RecyclerView to redraw.
     */
    public void setChequeSheetArrayList(ArrayList<ChequeSheet> chequeSheetArrayList) {
        this.chequeSheetArrayList = chequeSheetArrayList;
    }

    @Override
    public ChequeSheetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChequeSheetViewHolder(context,
                layoutInflater.inflate(R.layout.cheque_sheet_holder, parent, false), chequeSheetListener);
    }

    @Override
    public void onBindViewHolder(ChequeSheetViewHolder holder, int position) {
        // The holder gets the position along with the sheet; bind runs again whenever the row is
        // reused for another position.
        holder.bind(chequeSheetArrayList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return chequeSheetArrayList.size();
    }
}
