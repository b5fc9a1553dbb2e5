/*
 * Lets the user pick a repeat period with a number picker, preselected with the current period. OK
 * reports the picked value to a ChoosePeriodListener and dismisses, while cancelling reports
 * onPeriodChooseCancel instead.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.View;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.lannedor.mbank.R;
import com.lannedor.mbank.interfaces.ChoosePeriodListener;
import com.lannedor.mbank.view.CustomButton;

public class EventCustomPeriodDialog extends CustomBottomSheetDialog {

    private MaterialNumberPicker periodPicker;
    private CustomButton ok;
    private ChoosePeriodListener choosePeriodListener;
    private int currentPeriod;

    public EventCustomPeriodDialog(Context context, int layoutId, boolean cancelable, int currentPeriod, ChoosePeriodListener choosePeriodListener) {
        super(context, layoutId, cancelable);
        this.currentPeriod = currentPeriod;
        this.choosePeriodListener = choosePeriodListener;
    }

    @Override
    protected void registerWidgets() {
        periodPicker = findViewById(R.id.period_picker);
        ok = findViewById(R.id.ok_button);
    }

    @Override
    protected void setData() {
        super.setData();
        // Preselects the value given to the constructor, so pressing OK without changes returns
        // the same period.
        periodPicker.setValue(currentPeriod);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is read before dismiss() is called, so the reported value is the one
                // showing when OK was tapped.
                choosePeriodListener.onNewPeriodChoose(periodPicker.getValue());
                dismiss();
            }
        });
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        choosePeriodListener.onPeriodChooseCancel();
    }
}
