/*
 * Yes/no confirmation sheet for clearing all notifications. Yes closes the sheet and then calls
 * ConfirmationListener.onUserConfirmed; No only closes it. No data passes through.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.interfaces.ConfirmationListener;
import com.lannedor.mbank.view.CustomButton;

public class DeleteAllNotificationsBottomDialog extends CustomBottomSheetDialog {

    private CustomButton no;
    private CustomButton yes;
    /**
     * Public, so a caller can swap the listener after construction; the Yes handler reads it at
     * click time.
     */
    public ConfirmationListener confirmationListener;

    public DeleteAllNotificationsBottomDialog(Context context, int factoryLayoutId, boolean isCancelable, ConfirmationListener confirmationListener) {
        super(context, factoryLayoutId, isCancelable);
        this.confirmationListener = confirmationListener;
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
            public void onClick(View v) {
                // The dismiss comes first, so the sheet is gone before the confirmation callback
                // runs.
                DeleteAllNotificationsBottomDialog.this.dismiss();
                confirmationListener.onUserConfirmed();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteAllNotificationsBottomDialog.this.dismiss();
            }
        });
    }

}
