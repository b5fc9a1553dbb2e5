/*
 * Shows an invitation to turn on push messages and passes the button tap to a listener set by the
 * host. The host calls inflateLayout, which rebuilds the content and runs updateVisibility. The
 * view stays GONE unless the user has not decided yet and the device mode matches an enabled
 * config flag. setListener has to be called before the button is tapped, because the tap handler
 * calls the listener without a null check.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannedor.mbank.notification.PushActiveDeviceMode;
import com.lannedor.mbank.notification.PushDecision;
import com.lannedor.mbank.sina.R;

import unnamed.MBankConfig;
import com.lannedor.mbank.fragment.PushIntroAppFragment;
import unnamed.PreferenceStore;

public class PushIntroView extends FrameLayout {
    public TextView activateButton;

    public TextView contentTextView;

    public OnClickListener clickListener;

    public Context context;

    public PushIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PushIntroView inflateLayout() {
        // Clearing first lets inflateLayout be called again without stacking copies of the layout.
        removeAllViews();
        inflate(context, R.layout.push_intro, this);
        findViews();
        updateVisibility();
        return this;
    }

    public final void findViews() {
        activateButton = (TextView) findViewById(R.id.activate);
        contentTextView = (TextView) findViewById(R.id.content_text_view);
    }

    public final void updateVisibility() {
        // Hidden first so any path that does not reach bind leaves the view GONE.
        setVisibility(View.GONE);
        if (PreferenceStore.getPushDecision() != PushDecision.UNKNOWN) {
            return;
        }

        PushActiveDeviceMode activeDeviceMode = PushIntroAppFragment.getDeviceMode(context);
        // With no active device the notification flag decides; with another device active the push
        // flag decides; any other mode stays hidden.
        if (activeDeviceMode == PushActiveDeviceMode.NO_ACTIVE && isNotificationEnabled(PreferenceStore.getMbankConfig())) {
            bind();
        } else if (activeDeviceMode == PushActiveDeviceMode.OTHER_ACTIVE && isPushEnabled(PreferenceStore.getMbankConfig())) {
            bind();
        }
    }

    public final boolean isPushEnabled(MBankConfig config) {
        // Anything but Boolean.TRUE, including a missing config or settings, counts as off.
        return config != null && config.getSettings(getResources()) != null && config.getSettings(getResources()).getPushEnabled() == Boolean.TRUE;
    }

    public final boolean isNotificationEnabled(MBankConfig config) {
        return config != null && config.getSettings(getResources()) != null && config.getSettings(getResources()).getNotificationEnabled() == Boolean.TRUE;
    }

    public final void bind() {
        activateButton.setOnClickListener(this::onActivateClicked);
        contentTextView.setText(getPushTextResId());
        if (getVisibility() == GONE) setVisibility(VISIBLE);
    }

    private void onActivateClicked(View view) {
        clickListener.onClick(activateButton);
    }

    public void setListener(OnClickListener listener) {
        clickListener = listener;
    }

    private int getPushTextResId() {
        // Picks one of two messages at random each time bind runs, the first about 67% of the
        // time.
        return Math.random() < 0.67 ? R.string.push_service_msg : R.string.push_service_msg2;
    }
}
