/*
 * Asks the user to confirm deleting a contact and reports the choice through a
 * ContactStateListener. The contact id is fixed at construction, the overridden hooks bind the two
 * buttons, and only the positive button produces a callback.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.interfaces.ContactStateListener;
import com.lannedor.mbank.view.CustomButton;

public class DeleteContactDialog extends CustomBottomSheetDialog {

    private ContactStateListener contactStateListener;
    /**
     * Id handed back unchanged in onContactDelete; the dialog never reads it otherwise.
     */
    private long peopleId;
    private CustomButton yes;
    private CustomButton no;

    public DeleteContactDialog(Context context, int layoutId, boolean cancelable, long peopleId, ContactStateListener contactStateListener) {
        super(context, layoutId, cancelable);
        this.contactStateListener = contactStateListener;
        this.peopleId = peopleId;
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
                // Dismisses first, then passes the stored id to the listener; the negative button
                // only dismisses.
                dismiss();
                contactStateListener.onContactDelete(peopleId);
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
