/*
 * Settings page that shows the app name and version read from the package manager and shows or
 * hides the logo according to a boolean resource. It also turns repeated long clicks on the
 * version text into a reset of stored sync data. bindViews supplies the two views that
 * onViewCreated and onStart use.
 */
package com.lannedor.mbank.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannedor.map.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.SyncTransaction;
import com.lannedor.mbank.view.CustomTextView;

import unnamed.ErrorLogger;
import unnamed.PreferenceStore;

public class AboutAppFragment extends AppPageFragment {

    private ImageView logoView;
    private CustomTextView versionText;
    /**
     * Counts long clicks for the life of this fragment instance and is never reset, so once it
     * reaches 2 every later long click clears as well.
     */
    private int tapCount = 0;

    @Override
    public int getTitleResId() {
        return 1026;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.settings_about);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // versionText and logoView must already be bound when this runs, or the calls below
            // throw a NullPointerException.
            PackageManager pm = getActivity().getPackageManager();
            String packageName = getActivity().getPackageName();
            PackageInfo info = pm.getPackageInfo(packageName, 0);

            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.app_name));
            sb.append("\n");
            // The format resource receives versionName, then versionCode; with "2.4" and 37, the
            // text becomes the app name, a newline, the formatted version line and a trailing
            // newline.
            sb.append(String.format(getString(R.string.about_version), info.versionName, info.versionCode));
            sb.append("\n");

            versionText.setText(sb.toString());

            // INVISIBLE keeps the logo's space in the layout, unlike GONE.
            logoView.setVisibility(getResources().getBoolean(R.bool.show_logo_in_about) ? View.VISIBLE : View.INVISIBLE);

        } catch (PackageManager.NameNotFoundException e) {
            // Both view updates sit inside the try, so on a failed lookup the text and logo keep
            // their layout defaults.
            ErrorLogger.e(e);
        }
    }

    @Override
    protected void bindViews() {
        versionText = (CustomTextView) findViewById(R.id.versionText);
        logoView = (ImageView) findViewById(R.id.logo);
    }

    @Override
    public void onStart() {
        super.onStart();
        // the third long click clears the stored sync state
        versionText.setOnLongClickListener(view -> {
            // The first two long clicks return false, which leaves the event unconsumed.
            if (tapCount == 2) {
                PreferenceStore.getEditor().remove("LastSyncTime").apply();

                SyncTransaction.deleteAll(SyncTransaction.class);
                return true;
            } else {
                tapCount++;
            }
            return false;
        });
    }
}
