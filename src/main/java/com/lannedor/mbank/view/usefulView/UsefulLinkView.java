package com.lannedor.mbank.view.usefulView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import unnamed.Link;

/**
 * The useful links, one row a link showing its title; a tap on a row goes to the listener.
 */
public class UsefulLinkView extends LinearLayout {

    public interface UsefulLinkListener {
        void onLinkClick(Link link);
    }

    private UsefulLinkListener listener;

    public UsefulLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setusefulViewListener(UsefulLinkListener listener) {
        this.listener = listener;
    }

    public void setData(List<Link> links) {
        removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (Link link : links) {
            TextView row = new TextView(getContext());
            row.setText(link.getTitle() != null ? link.getTitle() : link.getUrl());
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(view -> {
                if (listener != null)
                    listener.onLinkClick(link);
            });
            addView(row);
        }
    }

    /** Hides the rows (true) or shows them again (false). */
    public void setupRecyclerUsefulViewItem(boolean hide) {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
