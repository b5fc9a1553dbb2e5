/*
 * Offers two copy actions for an account card, its deposit number and its Sheba number, and
 * forwards the chosen value to a DepositShareListener. The card is supplied after construction
 * through setAccountCard. Both click handlers read it when tapped, so it must be set before either
 * view can be clicked.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.interfaces.DepositShareListener;

public class DepositShareDialog extends CustomBottomSheetDialog {

    private DepositShareListener depositShareListener;
    private View depositNumberCopyView;
    private View ibanCopyView;
    private AccountCard accountCard;

    public DepositShareDialog(Context context, int layoutId, boolean cancelable, DepositShareListener depositShareListener) {
        super(context, layoutId, cancelable);
        this.depositShareListener = depositShareListener;
    }

    @Override
    protected void registerWidgets() {
        depositNumberCopyView = findViewById(R.id.copy_deposit_number_view);
        ibanCopyView = findViewById(R.id.copy_iban_view);
    }

    @Override
    protected void setListeners() {
        // Keeps whatever listeners the base class installs before adding the two copy handlers.
        super.setListeners();

        depositNumberCopyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (depositShareListener != null) {
                    depositShareListener.onDepositNumberCopied(accountCard.getDepositNumber());
                }
            }
        });

        ibanCopyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (depositShareListener != null) {
                    // The IBAN callback is fed from getShebaNumber; with no listener, a tap only
                    // closes the sheet.
                    depositShareListener.onIbanCopied(accountCard.getShebaNumber());
                }
            }
        });
    }

    public void setAccountCard(AccountCard accountCard) {
        this.accountCard = accountCard;
    }
}
