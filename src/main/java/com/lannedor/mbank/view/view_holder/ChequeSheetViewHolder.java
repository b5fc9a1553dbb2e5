/*
 * List row for a ChequeSheet that shows its number, balance, description, register date,
 * status-change date and status, and reports row taps to a ChequeSheetListener. bind converts the
 * sheet's status name to a ChequeStatus once and uses it both to choose which fields are visible
 * and to produce the status label. The click listener attached in setListener reads the
 * chequeSheet field, so a tap reports the sheet that was bound most recently.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.ChequeSheet;
import com.lannedor.mbank.enums.ChequeStatus;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.interfaces.ChequeSheetListener;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.util.TimeUtil;
import com.lannedor.mbank.view.CustomTextView;

public class ChequeSheetViewHolder extends CustomRecycleViewHolder {

    private ChequeSheetListener chequeSheetListener;

    private View rootView;
    private View registerDateLayout;
    private View changeStatusDateLayout;
    private CustomTextView chequeNumberTextView;
    private CustomTextView chequeAmountTextView;
    private CustomTextView chequeDescriptionTextView;
    private CustomTextView chequeRegisterDateTextView;
    private CustomTextView chequeChangeDateTextView;
    private CustomTextView chequeStatusTextView;

    private ChequeSheet chequeSheet;
    private ChequeStatus chequeStatus;

    public ChequeSheetViewHolder(Context context, View itemView, ChequeSheetListener chequeSheetListener) {
        super(context, itemView);
        this.chequeSheetListener = chequeSheetListener;
    }

    @Override
    public void registerWidgets(View rootView) {
        // The lookups below use the rootView parameter, which shadows this field, so they search
        // the whole holder view.
        this.rootView = rootView.findViewById(R.id.cheque_sheet_holder_root_view);
        this.registerDateLayout = rootView.findViewById(R.id.register_date_layout);
        this.changeStatusDateLayout = rootView.findViewById(R.id.change_status_date_layout);
        this.chequeNumberTextView = (CustomTextView) rootView.findViewById(R.id.cheque_number_text_view);
        this.chequeAmountTextView = (CustomTextView) rootView.findViewById(R.id.cheque_amount_text_view);
        this.chequeDescriptionTextView = (CustomTextView) rootView.findViewById(R.id.cheque_description_text_view);
        this.chequeRegisterDateTextView = (CustomTextView) rootView.findViewById(R.id.cheque_register_date_text_view);
        this.chequeChangeDateTextView = (CustomTextView) rootView.findViewById(R.id.cheque_change_state_date_text_view);
        this.chequeStatusTextView = (CustomTextView) rootView.findViewById(R.id.cheque_status_text_view);
    }

    @Override
    public void bind(Object model, int position) {
        if (model instanceof ChequeSheet) {
            chequeSheet = (ChequeSheet) model;
            chequeStatus = ChequeStatus.getChequeStatusByName(chequeSheet.getStatus());
            // The register date is hidden for USED and REJECT sheets; for any other status it is
            // hidden only when the date is 0, which marks it as unset. For example, a sheet that
            // is neither USED nor REJECT and has a register date of 0 still hides this row.
            registerDateLayout.setVisibility((ChequeStatus.USED.equals(chequeStatus)
                    || ChequeStatus.REJECT.equals(chequeStatus)) ? View.GONE : chequeSheet.getRegisterChequeDate() == 0 ? View.GONE : View.VISIBLE);
            // The amount shows for every status except USED and REJECT.
            chequeAmountTextView.setVisibility((ChequeStatus.USED.equals(chequeStatus)
                    || ChequeStatus.REJECT.equals(chequeStatus)) ? View.GONE : View.VISIBLE);
            // Unlike the register date, REJECT does not hide this row. A REJECT sheet with a
            // non-zero change date shows it, a USED sheet never does, and any other status shows
            // it whenever the date is non-zero.
            changeStatusDateLayout.setVisibility((ChequeStatus.USED.equals(chequeStatus)
                    || chequeSheet.getChangeStatusDate() == 0) ? View.GONE : View.VISIBLE);

            // cheque_title is used as a format string, with the sheet number as its argument.
            chequeNumberTextView.setText(String.format(getString(R.string.cheque_title), chequeSheet.getNumber()));
            chequeAmountTextView.setText(StringUtil.getFormatAmount(chequeSheet.getBalance(), false));
            chequeDescriptionTextView.setText(chequeSheet.getDescription());
            // Texts are filled even for hidden layouts, so a later bind that makes them visible
            // shows current values; a date of 0 is still passed to TimeUtil.
            chequeRegisterDateTextView.setText(TimeUtil.getFormattedTime(chequeSheet.getRegisterChequeDate(), TimeShowType.SHORT_DATE));
            chequeChangeDateTextView.setText(TimeUtil.getFormattedTime(chequeSheet.getChangeStatusDate(), TimeShowType.SHORT_DATE));
            chequeStatusTextView.setText(StringUtil.getChequeStatusName(chequeStatus));
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chequeSheetListener.onChequeSheetClicked(chequeSheet);
            }
        });
    }
}
