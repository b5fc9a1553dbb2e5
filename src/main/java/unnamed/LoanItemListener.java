package unnamed;

import com.lannedor.mbank.databaseModel.Loan;

/**
 * The two actions of a row in the loan list.
 */
public interface LoanItemListener {

    /**
     * Opens the loan's page with its instalments.
     */
    void onLoanDetailsClick(Loan loan);

    /**
     * Starts paying the loan's next instalment.
     */
    void onPayLoanClick(Loan loan);
}
