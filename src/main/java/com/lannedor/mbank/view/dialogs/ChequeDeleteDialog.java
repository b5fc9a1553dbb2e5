/*
 * Yes/no confirmation sheet for deleting a cheque event. The caller stores the target with
 * setCheque. Yes closes the sheet and passes that event to EventDeleteModeListener.onChequeDelete,
 * while No only closes it.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.interfaces.EventDeleteModeListener;
import com.lannedor.mbank.view.CustomButton;

public class ChequeDeleteDialog extends CustomBottomSheetDialog {
    private CustomButton no;
    private CustomButton yes;
    private EventDeleteModeListener eventDeleteModeListener;
    private Event cheque;

    public ChequeDeleteDialog(Context context, int factoryLayoutId, boolean isCancelable, EventDeleteModeListener eventDeleteModeListener) {
        super(context, factoryLayoutId, isCancelable);
        this.eventDeleteModeListener = eventDeleteModeListener;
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
                ChequeDeleteDialog.this.dismiss();
                // The cheque is read at click time, so the latest setCheque call wins. Without any
                // call, the listener receives null.
                eventDeleteModeListener.onChequeDelete(cheque);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChequeDeleteDialog.this.dismiss();
            }
        });
    }

    /**
     * Call this before the user presses Yes. Calling it again points the same dialog at another
     * cheque.
     */
    public void setCheque(Event cheque) {
        this.cheque = cheque;
    }
}
