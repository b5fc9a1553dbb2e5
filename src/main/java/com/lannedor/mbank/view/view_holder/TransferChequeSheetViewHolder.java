/*
 * Shows one transferred cheque: its number, amount, devisee bank text, register and due dates,
 * status, type and a bank logo. bind ignores models of other types and its position argument, and
 * keeps the sheet in a field. The status and type labels come from StringUtil. The logo resource
 * id comes from the BankInfoManager singleton, keyed by the devisee bank code.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.common.BankInfoManager;
import com.lannedor.mbank.databaseModel.TransferChequeSheet;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.util.TimeUtil;
import com.lannedor.mbank.view.CustomTextView;

public class TransferChequeSheetViewHolder extends CustomRecycleViewHolder {

    private CustomTextView chequeNumberTextView;
    private CustomTextView chequeAmountTextView;
    private CustomTextView chequeTypeTextView;
    private CustomTextView chequeDeviseeBankTextView;
    private CustomTextView chequeRegisterDateTextView;
    private CustomTextView chequeDueDateTextView;
    private CustomTextView chequeStatusTextView;
    private ImageView bankLogo;

    /**
     * Last sheet accepted by bind. It stays null until then and is unchanged when another model
     * type is passed.
     */
    private TransferChequeSheet transferChequeSheet;


    public TransferChequeSheetViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void registerWidgets(View view) {
        chequeNumberTextView = (CustomTextView) view.findViewById(R.id.transfer_cheque_number_text_view);
        chequeAmountTextView = (CustomTextView) view.findViewById(R.id.transfer_cheque_amount_text_view);
        chequeTypeTextView = (CustomTextView) view.findViewById(R.id.transfer_cheque_type_text_view);
        chequeRegisterDateTextView = (CustomTextView) view.findViewById(R.id.transfer_cheque_register_date_text_view);
        chequeDeviseeBankTextView = (CustomTextView) view.findViewById(R.id.transfer_cheque_devisee_bank_text_view);
        chequeDueDateTextView = (CustomTextView) view.findViewById(R.id.transfer_cheque_due_date_text_view);
        chequeStatusTextView = (CustomTextView) view.findViewById(R.id.transfer_cheque_status_text_view);
        bankLogo = (ImageView) view.findViewById(R.id.bank_logo_image_view);
    }

    @Override
    public void bind(Object model, int position) {

        if (model instanceof TransferChequeSheet) {
            transferChequeSheet = (TransferChequeSheet) model;
            chequeNumberTextView.setText(transferChequeSheet.getNumber());
            // Passes false as the second formatting flag, where the other rows in this package
            // pass true.
            chequeAmountTextView.setText(StringUtil.getFormatAmount(transferChequeSheet.getAmount(), false));
            // The cheque_devisee_bank resource is used as a format pattern, with the devisee bank
            // as its argument.
            chequeDeviseeBankTextView.setText(String.format(getString(R.string.cheque_devisee_bank), transferChequeSheet.getDeviseeBank()));
            chequeRegisterDateTextView.setText(TimeUtil.getFormattedTime(transferChequeSheet.getRegisterDate(), TimeShowType.SHORT_DATE));
            chequeDueDateTextView.setText(TimeUtil.getFormattedTime(transferChequeSheet.getDueDate(), TimeShowType.SHORT_DATE));
            chequeStatusTextView.setText(StringUtil.getTransferChequeStatusName(transferChequeSheet.getStatus()));
            chequeTypeTextView.setText(StringUtil.getTransferChequeTypeName(transferChequeSheet.getType()));
            // setImageResource treats the value returned for the bank code as a drawable resource
            // id.
            bankLogo.setImageResource(BankInfoManager.getInstance().getBankLogoById(transferChequeSheet.getDeviseeBankCode()));
        }
    }
}
