/*
 * Hosts a vertical list of fine inquiry history entries with nested scrolling turned off. The
 * constructor inflates the layout, finds the RecyclerView, gives it a linear layout manager and
 * creates the adapter. The adapter is attached to the list only when setData receives a non-null
 * list. Row clicks and deletions pass through an inner listener to the one given to
 * setHistoryFinesViewHolderListener.
 */
package com.lannedor.mbank.fragment.bill.fines.fineHistory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.databaseModel.InquiryBillHistory;
import com.lannedor.mbank.sina.R;

import java.util.List;

import unnamed.FineHistoryListener;
import unnamed.FinesHistoryAdapter;

public class FinesHistoryView extends LinearLayout {
    public Context context;
    public RecyclerView recyclerView;
    public FinesHistoryAdapter adapter;
    public FineHistoryListener historyListener;

    public FinesHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.fine_history_view, this);
        findViews();
        setupAdapter();
    }

    public void setupAdapter() {
        setupLayoutManager();
        // The null check keeps an existing adapter, and its items, if setupAdapter runs again.
        if (adapter == null)
            adapter = new FinesHistoryAdapter(context);
    }

    public final void findViews() {
        recyclerView = findViewById(R.id.rv_fines_history);
    }

    public void setData(List<InquiryBillHistory> fineHistories) {
        setupRecyclerUsefulViewItem(fineHistories);
    }

    public void setHistoryFinesViewHolderListener(FineHistoryListener listener) {
        this.historyListener = listener;
    }

    public void setupLayoutManager() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
    }

    public void setupRecyclerUsefulViewItem(List<InquiryBillHistory> fineHistories) {
        // A null list is ignored: the adapter keeps its current items and is not attached.
        if (fineHistories != null) {
            adapter.setItems(fineHistories, new FineHistoryListener() {
                @Override
                public void onHistoryClick(InquiryBillHistory model) {
                    historyListener.onHistoryClick(model);
                }

                @Override
                public void onHistoryDelete(InquiryBillHistory historyFine) {
                    // The row leaves the adapter before the outer listener hears of the deletion.
                    adapter.removeItem(historyFine);
                    historyListener.onHistoryDelete(historyFine);
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }
}
