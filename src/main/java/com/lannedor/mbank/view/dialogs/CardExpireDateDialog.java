/*
 * Bottom-sheet dialog that lets the user pick a card expiry month and year, pre-filled from the
 * two strings it is given, and hands the picked pair to a CardManagementListener when OK is
 * pressed. registerWidgets binds the two pickers and the button, setData turns the stored strings
 * into picker values, and setListeners wires OK to report the values and close the sheet. setData
 * relies on registerWidgets having run first, or the pickers are still null.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.View;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.lannedor.mbank.R;
import com.lannedor.mbank.interfaces.CardManagementListener;
import com.lannedor.mbank.view.CustomButton;

public class CardExpireDateDialog extends CustomBottomSheetDialog {
    private MaterialNumberPicker monthNumberPicker;
    private MaterialNumberPicker yearNumberPicker;
    /**
     * Month and year arrive as digit strings; if either is null or empty, the pickers keep their
     * own defaults.
     */
    private String currentMonth;
    private String currentYear;
    private CustomButton okButton;
    private CardManagementListener cardManagementListener;

    public CardExpireDateDialog(Context context, int factoryLayoutId, boolean isCancelable, String currentMonth, String currentYear, CardManagementListener cardManagementListener) {
        super(context, factoryLayoutId, isCancelable);

        this.currentMonth = currentMonth;
        this.currentYear = currentYear;
        this.cardManagementListener = cardManagementListener;
    }

    @Override
    protected void registerWidgets() {
        this.monthNumberPicker = (MaterialNumberPicker) findViewById(R.id.month_date_picker);
        this.yearNumberPicker = (MaterialNumberPicker) findViewById(R.id.year_date_picker);
        this.okButton = (CustomButton) findViewById(R.id.ok_button);
    }

    @Override
    protected void setData() {
        super.setData();
        if (currentMonth != null && !currentMonth.isEmpty() && currentYear != null && !currentYear.isEmpty()) {
            int month = Integer.parseInt(currentMonth);
            int year = Integer.parseInt(currentYear);
            // Short years are widened by an offset. "03" parses to 3, which is at most 10, so it
            // becomes 1403; "99" becomes 1399. A string that is not digits makes parseInt throw
            // NumberFormatException.
            if (year <= 10)
                year += 1400;
            else
                year += 1300;
            monthNumberPicker.setValue(month);
            yearNumberPicker.setValue(year);
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Year is passed before month, and the year is the widened picker value, not the
                // two-digit form.
                cardManagementListener.onExpireDateChange(yearNumberPicker.getValue(), monthNumberPicker.getValue());
                CardExpireDateDialog.this.dismiss();
            }
        });
    }
}
