/*
 * Lets the user pick the auto-lock timeout in minutes. setData preloads the picker with the value
 * SettingManager holds. The commit button sends the picked value to the SettingListener and closes
 * the sheet. Nothing is reported if the sheet is closed another way.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.View;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.lannedor.mbank.R;
import unnamed.SettingManager;
import com.lannedor.mbank.interfaces.SettingListener;
import com.lannedor.mbank.view.CustomButton;

public class MinutePickerDialog extends CustomBottomSheetDialog {

    private MaterialNumberPicker minuteNumberPicker;
    private CustomButton button;
    private SettingListener settingListener;

    public MinutePickerDialog(Context context, int layoutId, boolean cancelable, SettingListener settingListener) {
        super(context, layoutId, cancelable);
        this.settingListener = settingListener;
    }

    @Override
    protected void setData() {
        super.setData();
        // Preselects the stored timeout so committing without changes reports the same value back.
        minuteNumberPicker.setValue(SettingManager.getInstance().getAutoLockTimeOut());
    }

    @Override
    protected void registerWidgets() {
        minuteNumberPicker = (MaterialNumberPicker) findViewById(R.id.minute_number_picker);
        button = (CustomButton) findViewById(R.id.commit_button);
    }

    @Override
    protected void setListeners() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports first, then dismisses. settingListener is used without a null check, so
                // the constructor must get a non-null one.
                settingListener.onLockTimeChanged(minuteNumberPicker.getValue());
                dismiss();
            }
        });
    }
}
