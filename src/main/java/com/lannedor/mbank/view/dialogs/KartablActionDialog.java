/*
 * Offers approve, deny, cancel and execute actions for one kartabl item and hands the chosen
 * action to a KartablActionListener. setData shows only the actions the KartablCommandResponse
 * allows. The caller must call setKartablCommandResponse before setData runs, and should call
 * setKartabl, because the handlers pass that item on. getAction lets the caller read back whether
 * approve or deny was the last tap.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.interfaces.KartablActionListener;
import com.lannedor.mbank.network.response.KartablCommandResponse;
import com.lannedor.mbank.network.response.KartablListResponse;
import com.lannedor.mbank.view.CustomTextView;

public class KartablActionDialog extends CustomBottomSheetDialog {

    private CustomTextView approveKartablTextView, denyKartablTextView, cancelKartablTextView, executeKartablTextView;
    /**
     * Read in setData without a null check, so it must be set before the dialog fills its views.
     */
    private KartablCommandResponse kartablCommandResponse;


    private KartablListResponse.KartablBean kartabl;
    private KartablActionListener kartablActionListener;
    /**
     * Set only by the approve and deny handlers. It stays null until one of them is tapped, and
     * cancel or execute leave the previous value unchanged.
     */
    private String action;


    /**
     * The listener is called in every handler without a null check, so a non-null one is expected.
     */
    public KartablActionDialog(Context context, int layoutId, boolean cancelable, KartablActionListener kartablActionListener) {
        super(context, layoutId, cancelable);
        this.kartablActionListener = kartablActionListener;
    }

    @Override
    protected void registerWidgets() {
        approveKartablTextView = (CustomTextView) findViewById(R.id.approve_kartabl_action);
        denyKartablTextView = (CustomTextView) findViewById(R.id.deny_kartabl_action);
        cancelKartablTextView = (CustomTextView) findViewById(R.id.cancel_kartabl_action);
        executeKartablTextView = (CustomTextView) findViewById(R.id.execute_kartabl_action);
    }

    @Override
    protected void setData() {
        // Approve and deny are both shown or hidden together from isApprovable. Cancel and execute
        // each have their own flag.
        approveKartablTextView.setVisibility(kartablCommandResponse.isApprovable() ? View.VISIBLE : View.GONE);
        denyKartablTextView.setVisibility(kartablCommandResponse.isApprovable() ? View.VISIBLE : View.GONE);
        cancelKartablTextView.setVisibility(kartablCommandResponse.isCancellable() ? View.VISIBLE : View.GONE);
        executeKartablTextView.setVisibility(kartablCommandResponse.isExecutable() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setListeners() {
        approveKartablTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action = "APPROVE";
                // Passes the stored item, which is null if setKartabl was never called.
                kartablActionListener.onKartablApproveClick(kartabl);
            }
        });
        denyKartablTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action = "DENY";
                kartablActionListener.onKartablDenyClick(kartabl);
            }
        });
        cancelKartablTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kartablActionListener.onKartablCancelClick(kartabl);
            }
        });
        executeKartablTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kartablActionListener.onKartablExecuteClick(kartabl);
            }
        });
    }

    public KartablListResponse.KartablBean getKartabl() {
        return kartabl;
    }

    public void setKartabl(KartablListResponse.KartablBean kartabl) {
        this.kartabl = kartabl;
    }

    public void setKartablCommandResponse(KartablCommandResponse kartablCommandResponse) {
        this.kartablCommandResponse = kartablCommandResponse;
    }

    public String getAction() {
        return action;
    }

}
