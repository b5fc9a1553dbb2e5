/*
 * Recycler adapter that shows Loan entries through LoanDetailViewHolder, with one shared
 * LoanDetailListener. The list starts empty, so nothing is shown until setLoanArrayList supplies
 * data. That setter only replaces the reference and triggers no refresh itself.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Loan;
import com.lannedor.mbank.interfaces.LoanDetailListener;
import com.lannedor.mbank.view.view_holder.LoanDetailViewHolder;

import java.util.ArrayList;

public class LoanRecyclerAdapter extends RecyclerView.Adapter<LoanDetailViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<Loan> loanArrayList;
    private LoanDetailListener loanDetailListener;

    public LoanRecyclerAdapter(Context context, LoanDetailListener loanDetailListener) {

        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The empty initial list lets getItemCount return 0 safely before data arrives.
        loanArrayList = new ArrayList<>();
        this.loanDetailListener = loanDetailListener;
    }

    public void setLoanArrayList(ArrayList<Loan> loanArrayList) {
        this.loanArrayList = loanArrayList;
    }

    @Override
    public LoanDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets the context, a loan_detail_holder row inflated without a parent, and
        // the shared listener.
        return new LoanDetailViewHolder(context, layoutInflater.inflate(R.layout.loan_detail_holder, null, false), loanDetailListener);
    }

    @Override
    public void onBindViewHolder(LoanDetailViewHolder holder, int position) {
        holder.bind(loanArrayList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return loanArrayList.size();
    }
}
