/*
 * Asks the user to confirm logout. Yes closes the sheet and then calls
 * ProfileListener.onLogoutConfirmation. No only closes it.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.interfaces.ProfileListener;
import com.lannedor.mbank.view.CustomButton;

public class LogoutConfirmationDialog extends CustomBottomSheetDialog {
    private CustomButton yes, no;
    private ProfileListener profileListener;

    public LogoutConfirmationDialog(Context context, int layoutId, boolean cancelable, ProfileListener profileListener) {
        super(context, layoutId, cancelable);
        this.profileListener = profileListener;
    }

    @Override
    protected void registerWidgets() {
        yes = (CustomButton) findViewById(R.id.positive_button);
        no = (CustomButton) findViewById(R.id.negative_button);
    }

    @Override
    protected void setListeners() {
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first so the sheet is gone before the listener acts on the logout. The
                // listener is called without a null check.
                dismiss();
                profileListener.onLogoutConfirmation();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


}
