/*
 * Shows a summary of fines taken from an ApiData, namely the count, the plaque number and the
 * formatted total, and lists each Fine in a RecyclerView through a FinesAdapter. Clicks from the
 * adapter are relayed to the FinesViewHolderListener set on this view. That field is read only at
 * click time, so the listener may be set before or after setData but must be set before a fine is
 * tapped.
 */
package com.lannedor.mbank.fragment.bill.fines;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.sina.R;

import java.util.List;

import unnamed.ApiData;
import unnamed.Fine;
import unnamed.FinesAdapter;
import unnamed.FinesViewHolderListener;
import unnamed.MoneyFormatter;

public class FinesView extends LinearLayout {
    public Context context;
    public FinesViewHolderListener finesViewHolderListener;
    public RecyclerView recyclerView;
    public TextView totalAmountText;
    public TextView finesCountText;
    public TextView plaqueNumText;
    public List<Fine> fines;


    public FinesView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The layout is inflated before initViews runs, so the findViewById calls there find the
        // inflated children.
        inflate(context, R.layout.fines_view, this);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        recyclerView = findViewById(R.id.rv_fines);
        totalAmountText = findViewById(R.id.tv_finesTotalAmount);
        finesCountText = findViewById(R.id.tv_finesCount);
        plaqueNumText = findViewById(R.id.tv_plaqueNum);
    }

    /**
     * Reads getFines twice: once for the size shown as the count, and again as the list handed to
     * the adapter.
     */
    public void setData(ApiData apiData, List<String> plaqueNumParts) {
        this.fines = apiData.getFines();
        finesCountText.setText(String.valueOf(apiData.getFines().size()));
        plaqueNumText.setText(String.valueOf(apiData.getPlaqueNumber()));
        // The total is concatenated into a string before MoneyFormatter formats it.
        totalAmountText.setText(MoneyFormatter.formatMoney("" + apiData.getTotalAmount()));
        setupRecyclerUsefulViewItem(apiData.getFines(), plaqueNumParts);
    }

    public void setFinesViewHolderListener(FinesViewHolderListener finesViewHolderListener) {
        this.finesViewHolderListener = finesViewHolderListener;
    }

    public void setupLayoutManager() {
        // Creates a new LinearLayoutManager on every call, and turns nested scrolling off so the
        // list moves with a scrolling parent instead of scrolling on its own.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
    }

    public void setupRecyclerUsefulViewItem(List<Fine> fines, List<String> plaqueNumParts) {
        setupLayoutManager();
        // With a null list no adapter is set, so any adapter set earlier stays in place.
        if (fines != null) {
            // The anonymous listener forwards to the field rather than to a captured copy, so a
            // later setFinesViewHolderListener call also takes effect for this adapter.
            FinesAdapter finesAdapter = new FinesAdapter(context, fines, new FinesViewHolderListener() {
                @Override
                public void onFineClick(Fine fine) {
                    finesViewHolderListener.onFineClick(fine);
                }

                @Override
                public void onFineDetailsClick(Fine fine) {
                    finesViewHolderListener.onFineDetailsClick(fine);
                }
            }, plaqueNumParts);
            recyclerView.setAdapter(finesAdapter);
        }
    }
}
