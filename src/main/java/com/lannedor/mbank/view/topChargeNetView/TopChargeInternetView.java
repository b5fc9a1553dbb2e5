package com.lannedor.mbank.view.topChargeNetView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.TopChargeItem;
import unnamed.TopChargeContacts;

/**
 * The dashboard's list of the numbers charged most often, from the transaction history: one row
 * per recent top charge or internet package. A tap hands the row's charge to the listener, to be
 * bought again.
 */
public class TopChargeInternetView extends LinearLayout {

    public interface ChargeListener {
        void onChargeClicked(TopChargeItem item);
    }

    private ChargeListener chargeListener;

    public TopChargeInternetView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TopChargeInternetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Sets the listener and reloads the rows.
     */
    public void setChargeListener(ChargeListener listener) {
        chargeListener = listener;
        removeAllViews();
        for (final TopChargeItem item : new TopChargeContacts().reloadContacts()) {
            // Types 1 and 2 are history rows; the own-number and new-contact entries are left out.
            if (item.getType() != 1 && item.getType() != 2) continue;
            item.setTypeId(item.getType() == 1 ? 2 : 7);
            AppCompatTextView row = new AppCompatTextView(getContext());
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            row.setPadding(padding, padding, padding, padding);
            row.setText(item.getDisplayName() + (TextUtils.isEmpty(item.getDescription()) ? "" : "\n" + item.getDescription()));
            row.setOnClickListener(view -> {
                if (chargeListener != null) chargeListener.onChargeClicked(item);
            });
            addView(row);
        }
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }
}
