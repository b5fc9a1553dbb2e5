/*
 * A dismissible prompt view that asks the user to set an app password. The constructor inflates
 * the layout, binds the views and attaches click listeners, in that order, because the listeners
 * need the bound buttons. The set-password button sends command 1012 with a flag bundle to the
 * parent callback given through setFragmentCommandListener. The hide button stores a preference
 * flag and hides the view.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.fragment.SettingFragment;

import unnamed.ParentCallback;
import unnamed.PreferenceStore2;

public class SetAppPasswordView extends LinearLayout {

    private Context context;
    private View setPasswordButton;
    private View hideButton;
    private ParentCallback commandListener;

    public SetAppPasswordView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupView();
    }

    private void setupView() {
        // Inflating into this view must come before bindViews, because findViewById only finds
        // children once they are attached.
        inflate(context, R.layout.layout_set_app_password, this);
        bindViews();
        setClickListeners();
    }

    private void bindViews() {
        setPasswordButton = findViewById(R.id.setPasswordButton);
        hideButton = findViewById(R.id.hideButton);
        TextView notificationText = findViewById(R.id.notificationText);
        // Picks the message variant for devices where the settings fragment's static check reports
        // fingerprint support.
        boolean isFingerprintAvailable = SettingFragment.isFingerprintAvailable(context);
        notificationText.setText(isFingerprintAvailable ?
                R.string.setting_P_T_O_F :
                R.string.setting_P_T_O);
    }

    public void setFragmentCommandListener(ParentCallback commandListener) {
        this.commandListener = commandListener;
    }

    private void setClickListeners() {
        setPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("set_app_password", true);
                // commandListener is null until setFragmentCommandListener runs, so the host must
                // set it before the user can tap.
                commandListener.onFragmentCommand(1012, bundle);
            }
        });

        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore2.putBoolean("G_I_K", true);
                // GONE rather than INVISIBLE, so the prompt stops taking layout space.
                setVisibility(GONE);
            }
        });
    }

}
