/*
 * Receives the Loan that was clicked in a loan list.
 */
package com.lannedor.mbank.interfaces;

import com.lannedor.mbank.databaseModel.Loan;

public interface LoanDetailListener {
    void onLoanClicked(Loan loan);
}
