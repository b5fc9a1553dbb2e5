/*
 * Turns one loan's detail response into a stored loan and its installment events for the calendar
 * fragment. Loan fields come partly from the list entry passed in and partly from the detail
 * response. The loan is updated if its number is already stored and built otherwise, then saved.
 * On first sight, installment events are created from the sorted repayment rows; afterwards, their
 * amount and status are refreshed by matching pay dates. The shared requestCount is decremented
 * once per response, and the dialog is removed when it reaches zero.
 */
package com.lannedor.mbank.fragment

import com.lannedor.mbank.R
import com.lannedor.mbank.component.BaseActivity
import com.lannedor.mbank.databaseModel.Event
import com.lannedor.mbank.databaseModel.Loan
import com.lannedor.mbank.enums.LoanStatus
import com.lannedor.mbank.enums.LoanType
import com.lannedor.mbank.enums.TransactionStatus
import com.lannedor.mbank.network.response.LoanDetailResponse
import com.lannedor.mbank.network.response.LoanListResponse
import retrofit2.Call
import retrofit2.Response
import unnamed.TransactionRepository

/**
 * bean is the loan list entry this detail request was made for; currentDate is the cutoff for
 * marking unpaid installments as due.
 */
class LoanDetailCallback(private val fragment: CalenderFragment, private val bean: LoanListResponse.LoanBean, private val currentDate: Long, activity: BaseActivity, key: String, cacheSuccess: Boolean) : CalenderFragment.RequestCallback<LoanDetailResponse>(activity, key, cacheSuccess) {


    override fun onResponse(call: Call<LoanDetailResponse>, response: Response<LoanDetailResponse>) {
        val loanDetailResponseModel = response.body()
        // An empty body still counts down the shared counter so the progress dialog can be
        // dismissed.
        if (loanDetailResponseModel == null) {
            fragment.requestCount--
            if (fragment.requestCount == 0)
                fragment.removeDialogProgress()
            return
        }
        val strLoanNo = bean.loanNumber
        var loan: Loan? = TransactionRepository.getInstance().findLoanByNumber(strLoanNo)
        // An existing loan is overwritten field by field on the same stored object, so installment
        // events keyed by its id stay linked.
        if (loan != null) {
            loan.setLoanNumber(bean.loanNumber)
            loan.setAutomaticPaymentAccountNumber(loanDetailResponseModel!!.automaticPaymentAccountNumber)
            loan.setLoanAmount(bean.amount!!)
            loan.setLoanRemainAmount(bean.loanRemainder!!.toLong())
            loan.setLoanDiscountAmount(loanDetailResponseModel.discount!!.toLong())
            loan.setLoanPenaltyAmount(loanDetailResponseModel.penalty!!.toLong())
            loan.setLoanTotalPaidAmount(loanDetailResponseModel.totalPaidAmount!!)
            loan.setLoanUnPaidCount(loanDetailResponseModel.countOfUnpaid!!)
            loan.setLoanMaturedUnpaidAmount(loanDetailResponseModel.totalMaturedUnpaidAmount!!)
            loan.setLoanUnpaidAmount(loanDetailResponseModel.totalUnpaidAmount!!.toLong())
            loan.setLoanBranchCode(bean.branchCode)
            loan.setLoanBranchName(bean.branchName)
            loan.setLoanStartDate(bean.beginDate.toLong())
            loan.setLoanEndDate(bean.endDate.toLong())
            loan.setLoanPaymentCount(bean.payNumber!!)
            loan.setLoanPaidCount(loanDetailResponseModel.countOfPaid!!)
            loan.setLoanMaturedUnpaidCount(loanDetailResponseModel.countOfMaturedUnpaid!!)
            loan.setLoanStatus(LoanStatus.getLoanStatusByName(bean.status))
            loan.setLoanType(LoanType.getLoanTypeByName(bean.type))
        } else {
            loan = Loan.Builder()
                    .loanNumber(bean.loanNumber)
                    .automaticPaymentAccountNumber(loanDetailResponseModel!!.automaticPaymentAccountNumber)
                    .loanAmount(loanDetailResponseModel.amount!!)
                    .loanRemainAmount(bean.loanRemainder!!.toLong())
                    .loanDiscountAmount(loanDetailResponseModel.discount!!.toLong())
                    .loanPenaltyAmount(loanDetailResponseModel.penalty!!.toLong())
                    .loanTotalPaidAmount(loanDetailResponseModel.totalPaidAmount!!)
                    .loanUnpaidAmount(loanDetailResponseModel.totalUnpaidAmount!!.toLong())
                    .loanMaturedUnpaidAmount(loanDetailResponseModel.totalMaturedUnpaidAmount!!)
                    .loanBranchCode(bean.branchCode)
                    .loanBranchName(bean.branchName)
                    .loanStartDate(bean.beginDate.toLong())
                    .loanEndDate(bean.endDate.toLong())
                    .loanPaymentCount(bean.payNumber!!)
                    .loanPaidCount(loanDetailResponseModel.countOfPaid!!)
                    .loanUnPaidCount(loanDetailResponseModel.countOfUnpaid!!)
                    .loanMaturedUnpaidCount(loanDetailResponseModel.countOfMaturedUnpaid!!)
                    .loanStatus(LoanStatus.getLoanStatusByName(bean.status))
                    .loanType(LoanType.getLoanTypeByName(bean.type))
                    .build()!!
        }

        // The loan is saved before loan.id is read for the installment lookup below.
        TransactionRepository.getInstance().saveLoan(loan)

        val events = TransactionRepository.getInstance().getInstallmentEvents(loan.id!!)
        // When no installments are stored, one event is created per row; otherwise existing events
        // are only updated, and rows without an event are not added.
        if (events == null || events.isEmpty()) {
            // Rows are sorted in place, so loanOrder counts 1, 2, 3 in the sorted order.
            loanDetailResponseModel!!.loanRows.sort()
            var order = 1
            for (row in loanDetailResponseModel.loanRows) {
                // Paid rows show payedAmount; other rows show unpaid plus penalty, e.g. 1,000,000
                // unpaid and 50,000 penalty give 1,050,000.
                val event = Event.LoanEventBuilder()
                        .amount(if (TransactionStatus.getTransactionStatusByLoanStatus(row.payStatus) == TransactionStatus.LOAN_PAID) row.payedAmount else row.unpaidAmount!! + row.penaltyAmount!!)
                        .loanPenalty(row.penaltyAmount!!)
                        .regularEventId(loan.id!!)
                        .executeDate(row.payDate!!)
                        .notificationDate(1)
                        .loanType(loan.getLoanType())
                        .transactionStatus(TransactionStatus.getTransactionStatusByLoanStatus(row.payStatus))
                        .title(String.format(fragment.getString(R.string.loan_title), loan.getLoanNumber()))
                        .loanOrder(order)
                        .build()

                // An installment dated before currentDate that is not paid is marked
                // READY_TO_EXECUTE instead of keeping the status derived from the row.
                if (event!!.getExecuteDate() < currentDate && event.getTransactionStatus() != TransactionStatus.LOAN_PAID) {
                    event.setTransactionStatus(TransactionStatus.READY_TO_EXECUTE)
                }
                fragment.saveEvent(event)
                order++
            }
        } else {
            // Events and rows are matched by exact execute date. Rows with no matching event are
            // ignored, and an event matching several rows keeps the last row's values.
            for (event in events) {
                for (row in loanDetailResponseModel!!.loanRows) {
                    if (event.getExecuteDate() == row.payDate) {
                        val status = TransactionStatus.getTransactionStatusByLoanStatus(row.payStatus)
                        // The amount rule is the same as on creation, but the row's status is
                        // applied as is, with no READY_TO_EXECUTE override for past dates.
                        var amount: Long = 0
                        if (status == TransactionStatus.LOAN_PAID)
                            amount = row.payedAmount!!
                        else
                            amount = row.unpaidAmount!! + row.penaltyAmount!!

                        event.setAmount(amount)
                        event.setTransactionStatus(status)
                        fragment.saveEvent(event)
                    }
                }
            }
        }

        // The counter is decremented only after all saves, so the dialog is removed once every
        // request sharing the counter has finished its work.
        fragment.requestCount--

        if (fragment.requestCount == 0)
            fragment.removeDialogProgress()
    }
}
