package com.lannedor.mbank.interfaces;

import com.lannedor.mbank.databaseModel.ChequeSheet;

/**
 * A tap on a cheque sheet row.
 */
public interface ChequeSheetListener {
    void onChequeSheetClicked(ChequeSheet chequeSheet);
}
