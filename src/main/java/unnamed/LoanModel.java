package unnamed;

import com.lannedor.mbank.network.response.LoanDetailResponse;

/**
 * The loan shown by the loan summary page: its number, its end date and, once loaded, its details.
 */
public class LoanModel {

    private String loanNumber;
    private long endDate;
    private LoanDetailResponse loanDetail;

    public String getLoanNumber() {
        return loanNumber;
    }

    public void setLoanNumber(String loanNumber) {
        this.loanNumber = loanNumber;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    /**
     * Null until the details have been loaded or found in the cache.
     */
    public LoanDetailResponse getLoanDetail() {
        return loanDetail;
    }

    public void setLoanDetail(LoanDetailResponse loanDetail) {
        this.loanDetail = loanDetail;
    }
}
