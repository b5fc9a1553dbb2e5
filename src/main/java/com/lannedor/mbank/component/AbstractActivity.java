/*
 * Base screen that the app's activities extend. onCreate installs the subclass layout, finds the
 * root and progress views, inserts a custom action bar as the root's first child and sets the
 * status-bar drawing flag. Action bar selections are routed to the currently visible BaseFragment.
 * Loading is shown in three ways, a lazily built progress dialog, an in-layout progress view and a
 * spinning refresh action, and hideLoading clears all three together; a reusable detail dialog
 * shows a title and message. onDestroy detaches backgrounds and strips child views recursively
 * before dropping the root reference.
 */
package com.lannedor.mbank.component;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.LActionBar;

import java.util.List;

import javax.inject.Inject;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsTracker;
import unnamed.BaseFragment;
import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.DeviceSecurity;
import unnamed.SettingManager;

public abstract class AbstractActivity extends AppCompatActivity {

    @Inject
    public AnalyticsTracker appComponent;
    public LinearLayout rootView;
    public LActionBar actionBar;
    public ConstraintLayout progressView;
    public Dialog progressDialog;
    public AppCompatDialog detailDialog;

    {
        // The instance initializer runs before any lifecycle method, so the tracker is available
        // to dispatchRequest and logEvent without relying on injection.
        appComponent = MBankApplication.getAppComponent().getAnalyticsTracker();
    }

    public void dispatchRequest(AnalyticsEvent event) {
        appComponent.logEvent(event);
    }

    public abstract int getLayoutResId();

    /**
     * The dialog is dismissed only if it was ever built; the other two steps use progressView and
     * actionBar, which are set in onCreate.
     */
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        hideProgressView();
        stopRefreshAnimation();

    }

    public void callSupport() {
        try {
            // Opens the dialer through a tel: URI built from a string resource; if no app handles
            // it, the failure is logged instead of crashing.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + getString(R.string.bank_support_tel_number)));
            startActivity(i);
        } catch (ActivityNotFoundException ane) {
            Logger.error("Calling support Phone Number", "Call failed" + ane);
        }
    }

    public void hideProgressView() {
        progressView.setVisibility(View.GONE);
    }

    public void onActionItemSelected(int actionID) {
        BaseFragment frg = getVisibleFragment();
        if (frg != null) {
            frg.onActionItemSelected(actionID);
        }
    }

    public void resetActionBar(int resId) {
        actionBar.clearActions();
    }

    public void setActionBarColor(int color) {
        actionBar.setActionBarColor(color);
    }

    public void setActionBarBackgroundColor(int color) {
        setActionBarColor(color);
    }

    public void setSubTitle(CharSequence subTitle) {
        actionBar.setSubTitle(subTitle);
    }

    public void setActionBarTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    /**
     * Returns early when the activity is finishing, so no dialog is shown for a screen that is
     * going away.
     */
    public void showDetailDialog(String title, String msg) {
        if (isFinishing()) {
            return;
        }

        // One dialog is built per activity and reused; it fills the screen and cannot be
        // cancelled, so only hideDetailDialog closes it.
        if (detailDialog == null) {
            detailDialog = new AppCompatDialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_with_detail, null);
            detailDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            detailDialog.setCancelable(false);
        }
        CustomTextView tvTitle = detailDialog.findViewById(R.id.progress_dialog_with_detail_title);
        CustomTextView tvMessage = detailDialog.findViewById(R.id.progress_dialog_with_detail_desc);
        // A null title or message hides that text view; for example, showDetailDialog(null,
        // "Please wait") shows only the message.
        if (tvTitle != null) {
            if (title != null) {
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }
        if (tvMessage != null) {
            if (msg != null) {
                tvMessage.setText(msg);
                tvMessage.setVisibility(View.VISIBLE);
            } else {
                tvMessage.setVisibility(View.GONE);
            }
        }
        // Showing only when hidden means repeated calls just update the text in place.
        if (!detailDialog.isShowing()) {
            detailDialog.show();
        }

    }

    public String getActionBarTitle() {
        return actionBar.getTitle();
    }

    public void showProgressDialog() {
        // Built once with no title and a transparent background, so only the spinner is visible,
        // and it cannot be cancelled by the user.
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
            ProgressBar progressBar = new ProgressBar(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            // Any exception from show is caught and printed rather than crashing the screen.
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void showProgressView() {
        progressView.setVisibility(View.VISIBLE);
    }

    public void setTitleWithIcon(CharSequence title, @DrawableRes int drawable) {
        actionBar.setTitle(title, "", drawable);
    }

    public void setTitleAndSubtitle(CharSequence title, String subTitle) {
        actionBar.setTitle(title, subTitle, 0);
    }

    public void startRefreshAnimation() {
        // The title is replaced while refreshing; stopRefreshAnimation restores the visible
        // fragment's title.
        actionBar.setTitle(getString(R.string.refreshing));
        // the refresh action view is tagged with 3
        View refreshView = actionBar.findViewWithTag(3);
        // Only an enabled refresh view is animated, and disabling it blocks further taps and makes
        // a second call do nothing until stopRefreshAnimation re-enables it.
        if (refreshView != null && refreshView.isEnabled()) {
            refreshView.setEnabled(false);
            refreshView.clearAnimation();
            // One full turn around the view's centre every 700 ms, repeating with a constant speed
            // until cleared.
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(700);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatCount(Animation.INFINITE);
            refreshView.startAnimation(rotate);
        }
    }

    public void stopRefreshAnimation() {
        View refreshView = actionBar.findViewWithTag(3);
        if (refreshView != null) {
            refreshView.setEnabled(true);
            refreshView.clearAnimation();
            if (getVisibleFragment() != null) {
                actionBar.setTitle(getVisibleFragment().getFragmentTitle());
            }
        } else if (getString(R.string.refreshing).equals(actionBar.getTitle()) && getVisibleFragment() != null) {
            actionBar.setTitle(getVisibleFragment().getFragmentTitle());
        }
    }

    /**
     * Depth-first, it clears each background drawable's callback and removes child views;
     * AdapterView is skipped because it does not support removeAllViews.
     */
    public final void recycleView(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleView(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Returns the first visible fragment in fragment manager order that is a BaseFragment, or null
     * when there is none.
     */
    public BaseFragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    if (fragment instanceof BaseFragment) return (BaseFragment) fragment;
            }
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a rooted device with the security check enabled, finish is requested, but onCreate
        // still runs to the end because finish does not return early.
        if (DeviceUtils.isSecurityCheckEnabled() && DeviceSecurity.isRooted()) {
            finish();
        }
        setContentView(getLayoutResId());
        findViewById(getLayoutResId());
        rootView = findViewById(R.id.activityRootView);
        progressView = findViewById(R.id.progressView);
        // Must follow the rootView lookup, because the action bar is added to rootView at index 0.
        initActionBar();
        setStatusBarFlag();
    }

    @Override
    public void onDestroy() {
        // Views are stripped before super.onDestroy, and the font size listeners held by the
        // shared SettingManager are cleared.
        recycleView(rootView);
        rootView = null;
        SettingManager.getInstance().clearFontSizeListeners();
        super.onDestroy();
        Logger.debug("onDestroy-->: ", getLocalClassName());
    }

    public void initActionBar() {
        // The anonymous subclass forwards every selected action to onActionItemSelected, which
        // passes it on to the visible fragment.
        actionBar = new LActionBar(this) {
            @Override
            public void onActionSelected(int actionID) {
                AbstractActivity.this.onActionItemSelected(actionID);
            }
        };
        rootView.addView(actionBar, 0);
    }

    public void logEvent(CustomEvent.EventLoggingLevel eventLevel, AnalyticsEvent event) {
        appComponent.logWithLevel(eventLevel, event);
    }

    public void addActionBarItem(String title, int icon, int actionID, int position) {
        actionBar.addAction(title, icon, actionID, position);
    }

    public void removeActionBarItem(int actionID) {
        actionBar.addNotificationIcon(actionID);
    }

    public void setActionBarVisibility(boolean isVisible) {
        actionBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void hideDetailDialog() {
        if (detailDialog != null) {
            detailDialog.dismiss();
        }
    }

    public final void setStatusBarFlag() {
        // On Lollipop and later this flag lets the window draw the system bar backgrounds itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }
}
