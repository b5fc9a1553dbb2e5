/*
 * Base LinearLayout that gives subclasses an AnalyticsTracker taken from the application
 * component.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.lannedor.mbank.MBankApplication;

import javax.inject.Inject;

import unnamed.AnalyticsTracker;

public class MainCustomView extends LinearLayout {

    /**
     * Annotated for injection but assigned directly in every constructor, so it is set whichever
     * constructor the framework or code uses.
     */
    @Inject
    public AnalyticsTracker analyticsTracker;

    ////////////////
    /////////////// LifeCycle
    //////

    public MainCustomView(Context context) {
        super(context);
        analyticsTracker = MBankApplication.getAppComponent().getAnalyticsTracker();
    }

    public MainCustomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        analyticsTracker = MBankApplication.getAppComponent().getAnalyticsTracker();

    }

    public MainCustomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        analyticsTracker = MBankApplication.getAppComponent().getAnalyticsTracker();

    }
}
