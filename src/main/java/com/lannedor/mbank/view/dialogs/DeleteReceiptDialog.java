/*
 * Confirmation sheet for deleting a receipt: the positive button dismisses and calls
 * onReceiptDelete, and the negative button only dismisses. No receipt identity is held here, so
 * the listener must already know which receipt is meant.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.interfaces.ReceiptListener;
import com.lannedor.mbank.view.CustomButton;

public class DeleteReceiptDialog extends CustomBottomSheetDialog {

    private ReceiptListener ReceiptListener;
    private CustomButton yes;
    private CustomButton no;

    public DeleteReceiptDialog(Context context, int layoutId, boolean cancelable, ReceiptListener receiptListener) {
        super(context, layoutId, cancelable);
        this.ReceiptListener = receiptListener;
    }

    @Override
    protected void registerWidgets() {
        yes = findViewById(R.id.positive_button);
        no = findViewById(R.id.negative_button);
    }

    @Override
    protected void setListeners() {
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The callback carries no arguments, and dismissal happens before it runs.
                ReceiptListener.onReceiptDelete();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
