/*
 * Shows a horizontal, page-snapping list of tips that the user can swipe through and dismiss. The
 * layout is inflated in the constructor. showTips binds the RecyclerView and, on the first call
 * only, creates the TipAdapter and scrolls to the last tip. Dismissing a tip marks it as seen in
 * TransactionRepository and then logs an analytics event.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.databaseModel.Tip;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.fragment.payment.adapter.SpeedyLinearLayoutManager;
import com.lannedor.mbank.sina.R;

import java.util.ArrayList;

import unnamed.CustomEventData;
import unnamed.SettingManager;
import unnamed.TipAdapter;
import unnamed.TransactionRepository;

public class TipOfDayView extends MainCustomView {
    public Context context;
    public RecyclerView recyclerView;
    public TipAdapter adapter;
    public ArrayList<Tip> tips;

    public TipOfDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.tip_of_day_view, this);
    }


    public void showTips(ArrayList<Tip> tips) {
        this.tips = tips;
        bindViews();
        setAdapter();

        // The whole view is hidden when the order-detail setting is off.
        if (!SettingManager.getInstance().isOrderDetailVisible()) setVisibility(GONE);
    }

    private void deleteTip(Tip tip) {
        removeTip(tip.getId());
        try {
            // Logging runs after the tip is marked as seen, and any failure here is ignored.
            analyticsTracker.logWithLevel(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEventData("on_tipOfDay_del_item_click", "tipOfday", String.valueOf(tip.getId())));
        } catch (Exception ignored) {

        }
    }

    public final void removeTip(long id) {
        try {
            TransactionRepository.getInstance().markTipSeen(id);
        } catch (Exception e) {
            // If the tip cannot be marked as seen, the whole view is hidden instead.
            setVisibility(GONE);
            e.printStackTrace();
        }
    }

    public final void bindViews() {
        recyclerView = findViewById(R.id.rv_tips);
    }

    public void setAdapter() {
        // This guard ensures the adapter, layout manager and snap helper are set up only once.
        if (adapter == null) {
            adapter = new TipAdapter(context);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(context, RecyclerView.HORIZONTAL, true));
            // PagerSnapHelper.attachToRecyclerView throws if a fling listener is already set, so
            // the listener is cleared first.
            recyclerView.setOnFlingListener(null);
            new PagerSnapHelper().attachToRecyclerView(recyclerView);
            setupRv_Item();
        }
    }

    public void setupRv_Item() {
        // Taps on a tip do nothing, and the second callback routes dismissals to deleteTip.
        adapter.setData(tips, tip -> {
        }, this::deleteTip);
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        if (layoutManager != null)
            layoutManager.scrollToPosition(tips.size() - 1);
    }


}
