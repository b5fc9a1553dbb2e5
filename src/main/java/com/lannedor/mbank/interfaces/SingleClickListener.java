/*
 * Wraps a click listener so that a click arriving no more than one second after the previous click
 * is dropped. The view is disabled while the wrapped listener runs.
 */
package com.lannedor.mbank.interfaces;

import android.view.View;

import java.util.Date;

public class SingleClickListener implements View.OnClickListener {
    private static final long TRESHOLD = 1000;
    private View.OnClickListener clickListener;
    private long lastClick = 0;

    public SingleClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;

    }

    @Override
    public synchronized void onClick(View view) {
        long now = new Date().getTime();
        if (clickListener != null && now - lastClick > TRESHOLD) {
            view.setEnabled(false);
            clickListener.onClick(view);
            view.setEnabled(true);
        }
        // Dropped clicks also reset the timer: clicks at t, t+800 and t+1600 ms run only the
        // first, since each gap is 800 ms.
        lastClick = now;
    }
}
