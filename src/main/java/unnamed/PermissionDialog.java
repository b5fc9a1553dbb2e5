package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.fragment.PushIntroAppFragment;
import com.lannedor.mbank.notification.PushActiveDeviceMode;
import com.lannedor.mbank.notification.PushDecision;
import com.lannedor.mbank.sina.R;

/**
 * The push-notification intro page (router 1039) of the androidx pages, with the same pager,
 * terms check and "not now" / "accept" as PushIntroAppFragment, and the push-device helpers that
 * the settings and dashboard pages call (PushIntroAppFragment's lookups and registration). The
 * layout holds the support ViewPager and TabLayout that PushIntroAppFragment uses.
 */
public class PermissionDialog extends BaseFragment {

    private ViewPager pager;
    private Button nextButton;
    private Button previousButton;
    private CheckBox termsCheckBox;
    private ViewPagerAdapter introPagerAdapter;

    /**
     * Outcome of a device-mode lookup or of registering this device as the push receiver.
     */
    public interface PermissionCallback {
        void onCompleted();

        void onCanceled();
    }

    /**
     * Outcome of moving push from another device to this one.
     */
    public interface DeviceChangeListener {
        void onChangeFailed();

        void onChangeSucceeded();
    }

    /**
     * Looks up which device receives push (again when forceFetch is set) and stores the mode;
     * onCompleted follows a lookup that answered, onCanceled one that failed.
     */
    public static void checkActivation(Context context, boolean forceFetch, final PermissionCallback callback) {
        PushIntroAppFragment.fetchDeviceMode(context, forceFetch, toRegistrationCallback(callback));
    }

    /**
     * Registers this device as the push receiver, showing the outcome in view.
     */
    public static void requestActivation(Activity activity, View view, final PermissionCallback callback) {
        PushIntroAppFragment.registerDefaultDevice(activity, view, toRegistrationCallback(callback));
    }

    /** onCompleted for a lookup or registration that answered, onCanceled for one that failed. */
    private static PushIntroAppFragment.DeviceRegistrationCallback toRegistrationCallback(final PermissionCallback callback) {
        return new PushIntroAppFragment.DeviceRegistrationCallback() {
            @Override
            public void onSuccess() {
                callback.onCompleted();
            }

            @Override
            public void onFail() {
                callback.onCanceled();
            }
        };
    }

    /**
     * Makes this device the push receiver in place of another one.
     */
    public static void changeDefaultPushDevice(Activity activity, View view, final DeviceChangeListener listener) {
        PushIntroAppFragment.registerDefaultDevice(activity, view, new PushIntroAppFragment.DeviceRegistrationCallback() {
            @Override
            public void onSuccess() {
                listener.onChangeSucceeded();
            }

            @Override
            public void onFail() {
                listener.onChangeFailed();
            }
        });
    }

    public static PushActiveDeviceMode getActiveDeviceMode(Context context) {
        return PushIntroAppFragment.getDeviceMode(context);
    }

    @Override
    public int getScreenId() {
        return 1026;
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.title_fragment_push_intro);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_push, container, false);
    }

    @Override
    public void initViews() {
        pager = findView(R.id.vp_intro);
        TabLayout tabLayout = findView(R.id.tl_indicator);
        termsCheckBox = findView(R.id.cb_terms);
        previousButton = findView(R.id.btn_previous);
        nextButton = findView(R.id.btn_next);
        // The pager opens on its last page, where the next button is hidden.
        nextButton.setVisibility(View.INVISIBLE);
        tabLayout.setupWithViewPager(pager, true);
        introPagerAdapter = new ViewPagerAdapter();
        introPagerAdapter.add(LayoutInflater.from(context).inflate(R.layout.viewpage_push_intro_one, null));
        introPagerAdapter.add(LayoutInflater.from(context).inflate(R.layout.viewpage_push_intro_two, null));
        introPagerAdapter.add(LayoutInflater.from(context).inflate(R.layout.viewpage_push_intro_three, null));
        pager.setAdapter(introPagerAdapter);
        pager.setCurrentItem(introPagerAdapter.getCount() - 1);
    }

    @Override
    public void initListeners() {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                previousButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                nextButton.setVisibility(position == introPagerAdapter.getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        previousButton.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() - 1));
        nextButton.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        findView(R.id.btn_not_now).setOnClickListener(v -> rejectPushNotification());
        findView(R.id.btn_accept).setOnClickListener(v -> acceptPushNotification());
    }

    /**
     * The terms must be checked while they are shown. ACCEPT is stored before the registration,
     * and the page closes when it succeeds.
     */
    private void acceptPushNotification() {
        if (termsCheckBox.getVisibility() == View.VISIBLE && !termsCheckBox.isChecked()) {
            SnackUtil.show(activity, rootView, Snackbar.LENGTH_SHORT, SnackType.WARNING,
                    getString(R.string.err_attend_to_push_notif));
            return;
        }
        PreferenceStore.setPushDecision(PushDecision.ACCEPT);
        requestActivation(activity, rootView, new PermissionCallback() {
            @Override
            public void onCompleted() {
                if (isAdded())
                    activity.onBackPressed();
            }

            @Override
            public void onCanceled() {
            }
        });
    }

    private void rejectPushNotification() {
        PreferenceStore.setPushDecision(PushDecision.NOT_NOW);
        SnackUtil.show(activity, rootView, Snackbar.LENGTH_SHORT, SnackType.WARNING,
                getString(R.string.warn_reject_push_notif));
        activity.onBackPressed();
    }
}
