/*
 * Shows a three-page push-notification intro and keeps this device's push mode in PreferenceStore
 * in step with the server. fetchDeviceMode asks PushDeviceService which device is the default
 * receiver and stores CURRENT_ACTIVE, NO_ACTIVE or OTHER_ACTIVE. registerDefaultDevice makes this
 * device the default and stores CURRENT_ACTIVE. Both are static, need no fragment instance, and
 * report back through DeviceRegistrationCallback. The fragment wires the pager's previous and next
 * buttons, and its accept and not-now buttons record a PushDecision. Accept then goes on to
 * registerDefaultDevice and closes the screen only when registration succeeds.
 */
package com.lannedor.mbank.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.network.request.GetDefaultPushReceiverDeviceRequest;
import com.lannedor.mbank.network.request.SetDefaultPushReceiverDeviceRequest;
import com.lannedor.mbank.network.response.GetDefaultPushReceiverDeviceResponse;
import com.lannedor.mbank.network.response.SetDefaultPushReceiverDeviceResponse;
import com.lannedor.mbank.notification.AdaNotificationReceiver;
import com.lannedor.mbank.notification.PushActiveDeviceMode;
import com.lannedor.mbank.notification.PushDecision;
import com.veldetor.payboom.R;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.PreferenceStore;
import unnamed.AppUtils;
import unnamed.PushDeviceService;
import unnamed.PushApiProvider;
import unnamed.SettingManager;
import unnamed.SnackUtil;
import unnamed.ViewPagerAdapter;

/**
 * Intro pager that asks the user to allow push notifications. "Not now" and "accept" store the
 * choice in PreferenceStore; accept also registers this device as the default push receiver.
 */
public class PushIntroAppFragment extends AppPageFragment {

    private ViewPager pager;
    private Button nextButton;
    private Button previousButton;
    private Button notNowButton;
    private Button acceptButton;
    private CheckBox termsCheckBox;
    private ViewPagerAdapter introPagerAdapter;

    /**
     * Shortcut with no forced fetch and no callback. It returns the stored mode and starts a
     * background fetch only while that mode is still UNKNOWN.
     */
    public static PushActiveDeviceMode getDeviceMode(Context context) {
        return fetchDeviceMode(context, false, null);
    }

    /**
     * Always returns the mode read from PreferenceStore before any request. A fetched mode is written to
     * PreferenceStore later and shows up on the next call or after callback.onSuccess. forceFetch
     * refetches even when the mode is already known.
     */
    public static PushActiveDeviceMode fetchDeviceMode(Context context, boolean forceFetch, @Nullable DeviceRegistrationCallback callback) {
        PushActiveDeviceMode pushActiveDeviceMode = PreferenceStore.getPushActiveDeviceMode();
        // With forceFetch false, a known mode skips the network entirely, so callback is never
        // called in that case.
        if (pushActiveDeviceMode == PushActiveDeviceMode.UNKNOWN || forceFetch) {
            // The request identifies the user by AdaNotificationReceiver.getLastTenDigits and the
            // secondary password, and this device by AppUtils.getDeviceId. The server answer is
            // compared against that same device id below.
            GetDefaultPushReceiverDeviceRequest request = (GetDefaultPushReceiverDeviceRequest) new GetDefaultPushReceiverDeviceRequest.Builder()
                    .mobile(AdaNotificationReceiver.getLastTenDigits())
                    .publicKey(SettingManager.getInstance().getSecondaryPassword())
                    .deviceId(AppUtils.getDeviceId(context))
                    .build();


            Call<GetDefaultPushReceiverDeviceResponse> call = PushApiProvider.getInstance()
                    .getService(PushDeviceService.class)
                    .getDefaultDevice(request);
            call.enqueue(new Callback<GetDefaultPushReceiverDeviceResponse>() {
                @Override
                public void onResponse(Call<GetDefaultPushReceiverDeviceResponse> call, Response<GetDefaultPushReceiverDeviceResponse> response) {
                    GetDefaultPushReceiverDeviceResponse defaultDeviceResponse = response.body();
                    // Retrofit gives a null body for unsuccessful HTTP responses. Like a non-empty
                    // error message, that leaves PreferenceStore untouched and only calls onFail.
                    if (defaultDeviceResponse != null) {
                        if (TextUtils.isEmpty(defaultDeviceResponse.getPersianErrorMessage())) {
                            // A missing bean or an empty device id both mean no device is
                            // registered. A matching id means this device is the receiver, so
                            // ACCEPT is also stored as the decision. Any other id means another
                            // device holds push.
                            if (defaultDeviceResponse.getBean() != null)
                                if (AppUtils.getDeviceId(context).equals(defaultDeviceResponse.getBean().getDeviceId())) {
                                    PreferenceStore.setPushActiveDeviceMode(PushActiveDeviceMode.CURRENT_ACTIVE);
                                    PreferenceStore.setPushDecision(PushDecision.ACCEPT);
                                } else if (TextUtils.isEmpty(defaultDeviceResponse.getBean().getDeviceId())) {
                                    PreferenceStore.setPushActiveDeviceMode(PushActiveDeviceMode.NO_ACTIVE);
                                } else {
                                    PreferenceStore.setPushActiveDeviceMode(PushActiveDeviceMode.OTHER_ACTIVE);
                                }
                            else {
                                PreferenceStore.setPushActiveDeviceMode(PushActiveDeviceMode.NO_ACTIVE);
                            }

                            // onSuccess runs after the new mode is written, so a caller can read
                            // it right away with getDeviceMode.
                            if (callback != null)
                                callback.onSuccess();
                        } else {
                            if (callback != null)
                                callback.onFail();
                        }
                    } else {
                        if (callback != null)
                            callback.onFail();
                    }
                }

                @Override
                public void onFailure(Call<GetDefaultPushReceiverDeviceResponse> call, Throwable t) {
                    // Network failure or timeout keeps the previously stored mode.
                    if (callback != null)
                        callback.onFail();
                }
            });

        }
        // This is the value read before the request was enqueued, not the fetched one.
        return pushActiveDeviceMode;
    }

    @Override
    public int getTitleResId() {
        return 1026;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.title_fragment_push_intro);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_push, container, false);
    }

    @Override
    protected void bindViews() {
        pager = (ViewPager) findViewById(R.id.vp_intro);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_indicator);

        termsCheckBox = (CheckBox) findViewById(R.id.cb_terms);

        notNowButton = (Button) findViewById(R.id.btn_not_now);
        acceptButton = (Button) findViewById(R.id.btn_accept);

        previousButton = (Button) findViewById(R.id.btn_previous);
        nextButton = (Button) findViewById(R.id.btn_next);
        // The pager opens on its last page (see below), where there is no next page, so next
        // starts hidden.
        nextButton.setVisibility(View.INVISIBLE);
        // autoRefresh is true, so the indicator picks up the adapter set a few lines later and
        // redraws its dots for the three pages.
        tabLayout.setupWithViewPager(pager, true);
        introPagerAdapter = new ViewPagerAdapter();
        // Pages are inflated without a parent because ViewPagerAdapter, not a layout, attaches
        // them to the pager.
        introPagerAdapter.add(LayoutInflater.from(getContext()).inflate(R.layout.viewpage_push_intro_one, null));
        introPagerAdapter.add(LayoutInflater.from(getContext()).inflate(R.layout.viewpage_push_intro_two, null));
        introPagerAdapter.add(LayoutInflater.from(getContext()).inflate(R.layout.viewpage_push_intro_three, null));


        pager.setAdapter(introPagerAdapter);
        // With three pages, getCount() - 1 is index 2, the third layout added.
        pager.setCurrentItem(introPagerAdapter.getCount() - 1);


    }

    @Override
    protected void setupListeners() {

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Previous is hidden on page 0 and next on the last page, so the step buttons
                // never ask the pager for a page outside 0..count-1.
                if (position == 0) {
                    previousButton.setVisibility(View.INVISIBLE);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                }
                if (position == introPagerAdapter.getCount() - 1) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        previousButton.setOnClickListener(this::goToPreviousPage);
        nextButton.setOnClickListener(this::goToNextPage);

        // LinkMovementMethod makes any links in the checkbox text clickable instead of only
        // toggling the box.
        termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        notNowButton.setOnClickListener(this::onNotNowClicked);
        acceptButton.setOnClickListener(this::onAcceptClicked);
    }

    private void goToPreviousPage(View view) {
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    private void goToNextPage(View view) {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    private void onNotNowClicked(View view) {
        rejectPushNotification();
    }

    private void onAcceptClicked(View view) {
        acceptPushNotification();
    }

    private void acceptPushNotification() {

        // The terms check is enforced only while the checkbox is visible. A hidden checkbox lets
        // accept go straight through.
        if (termsCheckBox.getVisibility() == View.VISIBLE && !termsCheckBox.isChecked()) {
            SnackUtil.show(activity, contentView, Snackbar.LENGTH_SHORT, SnackType.WARNING, activity.getString(R.string.err_attend_to_push_notif));
        } else {
            // ACCEPT is stored before the server call, so it stays stored even if registration
            // then fails.
            PreferenceStore.setPushDecision(PushDecision.ACCEPT);
            // The current activity and contentView are handed over so registerDefaultDevice can
            // show its own result snackbars.
            registerDefaultDevice(activity, contentView, new DeviceRegistrationCallback() {
                @Override
                public void onSuccess() {
                    // The response can arrive after the fragment was removed. isAdded keeps a
                    // stale callback from popping whatever screen is showing then.
                    if (isAdded())
                        activity.onBackPressed();
                }

                // On failure registerDefaultDevice has already shown the error, and the fragment
                // stays open so the user can retry.
                @Override
                public void onFail() {

                }
            });

        }


    }

    /**
     * Static so it can run from any screen. It shows its own info or error snackbar, and callback
     * may be null.
     */
    public static void registerDefaultDevice(Activity activity, View contentView, DeviceRegistrationCallback callback) {
        // The cast is needed because the shared mobile/publicKey/deviceId setters return a builder
        // type without the manufacturer and model setters.
        SetDefaultPushReceiverDeviceRequest request = ((SetDefaultPushReceiverDeviceRequest.Builder) new SetDefaultPushReceiverDeviceRequest.Builder()
                .mobile(AdaNotificationReceiver.getLastTenDigits())
                .publicKey(SettingManager.getInstance().getSecondaryPassword())
                .deviceId(AppUtils.getDeviceId(activity)))
                .deviceManufacturer(Build.MANUFACTURER)
                .deviceModel(Build.MODEL)
                .build();

        Call<SetDefaultPushReceiverDeviceResponse> call = PushApiProvider.getInstance()
                .getService(PushDeviceService.class)
                .setDefaultDevice(request);
        call.enqueue(new Callback<SetDefaultPushReceiverDeviceResponse>() {
            @Override
            public void onResponse(Call<SetDefaultPushReceiverDeviceResponse> call, Response<SetDefaultPushReceiverDeviceResponse> response) {
                SetDefaultPushReceiverDeviceResponse setDeviceResponse = response.body();
                if (setDeviceResponse != null) {
                    // Success means an empty error message. CURRENT_ACTIVE is then stored directly
                    // without refetching from the server.
                    if (TextUtils.isEmpty(setDeviceResponse.getPersianErrorMessage())) {
                        PreferenceStore.setPushActiveDeviceMode(PushActiveDeviceMode.CURRENT_ACTIVE);
                        // If the snackbar cannot be shown on contentView, the same message falls
                        // back to a Toast on the activity.
                        try {
                            SnackUtil.show(activity, contentView, Snackbar.LENGTH_SHORT, SnackType.INFO, activity.getString(R.string.info_ok_message));
                        } catch (Exception e) {
                            Toast.makeText(activity, activity.getString(R.string.info_ok_message), Toast.LENGTH_SHORT).show();
                        }
                        if (callback != null)
                            callback.onSuccess();
                    } else {
                        try {
                            // Server errors use an indefinite snackbar carrying the server's own
                            // message text.
                            SnackUtil.show(activity, contentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, setDeviceResponse.getPersianErrorMessage());
                        } catch (Exception e) {
                            Toast.makeText(activity, setDeviceResponse.getPersianErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                        if (callback != null)
                        callback.onFail();

                    }
                } else {
                    // A null body, such as from an HTTP error status, gets the generic
                    // unknown-error text.
                    try {
                        SnackUtil.show(activity, contentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, activity.getString(R.string.err_unknown));
                    } catch (Exception e) {
                        Toast.makeText(activity, activity.getString(R.string.err_unknown), Toast.LENGTH_SHORT).show();
                    }
                    if (callback != null)
                    callback.onFail();
                }
            }

            @Override
            public void onFailure(Call<SetDefaultPushReceiverDeviceResponse> call, Throwable t) {
                // Only a TimeoutException or SocketTimeoutException gets the timeout text; every
                // other failure shows the generic unknown error.
                if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
                    SnackUtil.show(activity, contentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, activity.getString(R.string.err_timeout));
                } else {
                    SnackUtil.show(activity, contentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, activity.getString(R.string.err_unknown));
                }
                if (callback != null)
                callback.onFail();
            }
        });
    }

    /**
     * NOT_NOW is stored and the warning shown before leaving. The snackbar is attached to
     * contentView just before onBackPressed runs.
     */
    private void rejectPushNotification() {
        PreferenceStore.setPushDecision(PushDecision.NOT_NOW);
        SnackUtil.show(activity, contentView, Snackbar.LENGTH_SHORT, SnackType.WARNING, activity.getString(R.string.warn_reject_push_notif));
        activity.onBackPressed();
    }

    /**
     * Result of fetchDeviceMode or registerDefaultDevice. onSuccess means PreferenceStore already
     * holds the new mode. onFail means the stored mode was left as it was.
     */
    public interface DeviceRegistrationCallback {
        void onSuccess();

        void onFail();
    }

}
