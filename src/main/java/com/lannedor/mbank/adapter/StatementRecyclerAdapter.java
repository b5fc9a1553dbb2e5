/*
 * Shows Statement rows in a RecyclerView, with at most one row position marked as expanded. Each
 * StatementViewHolder gets this adapter as its listener. When a row reports that it expanded, the
 * adapter records that position and rebinds every row, and binding expands the row whose position
 * matches.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Statement;
import com.lannedor.mbank.interfaces.StatementViewHolderListener;
import com.lannedor.mbank.view.view_holder.StatementViewHolder;

import java.util.ArrayList;

public class StatementRecyclerAdapter extends RecyclerView.Adapter<StatementViewHolder> implements StatementViewHolderListener {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<Statement> statementBeanClients;
    /**
     * Position of the row to expand; -1 matches no position, so no row starts expanded.
     */
    private int expandedPosition = -1;

    public StatementRecyclerAdapter(Context context) {
        this.context = context;
        this.statementBeanClients = new ArrayList<>();
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    

    /**
     * Stored by reference without a change notification, so call notifyDataSetChanged after
     * setting it. expandedPosition is not reset here, so a new list keeps the old expanded index.
     */
    public void setStatementBeanClients(ArrayList<Statement> statementBeanClients) {
        this.statementBeanClients = statementBeanClients;
    }

    @Override
    public StatementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StatementViewHolder(this,layoutInflater.inflate(R.layout.statement_holder, null, false));
    }

    @Override
    public void onBindViewHolder(StatementViewHolder holder, int position) {
        holder.bind(statementBeanClients.get(position),position);
        // Only the matching row is asked to expand; every other row receives bind alone.
        if (position == expandedPosition){
            holder.expandViewHolder(true);
        }
    }

    @Override
    public int getItemCount() {
        return statementBeanClients.size();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onStatementHolderExpanded(int expandedPosition) {
        this.expandedPosition = expandedPosition;
        // A full rebind is used because the row at the new position must be bound again before it
        // can expand.
        notifyDataSetChanged();
    }
}
