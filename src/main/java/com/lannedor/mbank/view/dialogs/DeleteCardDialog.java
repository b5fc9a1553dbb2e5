/*
 * Yes/no confirmation sheet for deleting a card. Yes dismisses the sheet and then calls
 * CardStateListener.onCardDeleted with no arguments, so the listener must already know which card
 * is meant. No only dismisses.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.interfaces.CardStateListener;
import com.lannedor.mbank.view.CustomButton;

public class DeleteCardDialog extends CustomBottomSheetDialog {
    private CustomButton no;
    private CustomButton yes;
    private CardStateListener cardStateListener;

    public DeleteCardDialog(Context context, int factoryLayoutId, boolean isCancelable, CardStateListener cardStateListener) {
        super(context, factoryLayoutId, isCancelable);
        this.cardStateListener = cardStateListener;
    }

    /**
     * Both buttons are looked up by the shared positive and negative ids, so the layout passed in
     * must provide them.
     */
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
                DeleteCardDialog.this.dismiss();
                cardStateListener.onCardDeleted();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteCardDialog.this.dismiss();
            }
        });
    }
}
