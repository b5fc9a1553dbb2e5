/*
 * Shows a bottom sheet notice about the card limit with a single button. registerWidgets must run
 * before setListeners, because the click handler is attached to the button that registerWidgets
 * looks up.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.interfaces.AppInfoListener;
import com.lannedor.mbank.view.CustomButton;

public class AppLimitDialog extends CustomBottomSheetDialog {

    private CustomButton understood;
    private AppInfoListener appInfoListener;

    public AppLimitDialog(Context context, int layoutId, boolean cancelable, AppInfoListener appInfoListener) {
        super(context, layoutId, cancelable);
        this.appInfoListener = appInfoListener;
    }

    @Override
    protected void registerWidgets() {
        understood = (CustomButton) findViewById(R.id.dialog_understood_text_view);
    }

    @Override
    protected void setListeners() {
        understood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is closed before the listener is told, so any work the listener starts
                // happens with this dialog already gone.
                dismiss();
                appInfoListener.onUserUnderstoodCardLimit();
            }
        });

    }
}
