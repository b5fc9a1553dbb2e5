/*
 * Pulls loans, automatic transfers, cheque books, cheque sheets, transfer cheques and the account
 * list from the server and writes them into the local repositories, through one shared instance. A
 * sync begins in startSync, which asks AuthenticationManager for authenticated request builders;
 * each comes back in onAuthenticationComplete and is routed by request id: 5661 and 6001 at once,
 * and 5662 and 5664 after the loan list has answered. Two chains then run side by side: the
 * calendar chain, counted in pendingEventRequests, and the cheque chain, counted in
 * pendingChequeRequests. The first request of each chain sets its counter to 1, each later request
 * adds 1 before it is enqueued, and the result handlers subtract 1. When a counter returns to
 * zero, the matching finish method resets the shared flags and shows a toast if anything was
 * written as changed.
 */
package unnamed

import android.widget.Toast
import com.lannedor.mbank.network.service.LoanService
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.databaseModel.ChequeBookList
import com.lannedor.mbank.databaseModel.ChequeSheet
import com.lannedor.mbank.databaseModel.Event
import com.lannedor.mbank.databaseModel.Loan
import com.lannedor.mbank.databaseModel.RegularEvent
import com.lannedor.mbank.databaseModel.TransferChequeSheet
import com.lannedor.mbank.enums.AccountType
import com.lannedor.mbank.enums.DepositType
import com.lannedor.mbank.enums.LoanStatus
import com.lannedor.mbank.enums.LoanType
import com.lannedor.mbank.enums.RegisterStatus
import com.lannedor.mbank.enums.TransactionStatus
import com.lannedor.mbank.enums.TransferChequeStatus
import com.lannedor.mbank.enums.TransferChequeType
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.AccountListRequest
import com.lannedor.mbank.network.request.AutoEventListRequest
import com.lannedor.mbank.network.request.AutoTransferStatusRequest
import com.lannedor.mbank.network.request.ChequeBookListRequest
import com.lannedor.mbank.network.request.ChequeListRequest
import com.lannedor.mbank.network.request.LoanDetailRequest
import com.lannedor.mbank.network.request.LoanListRequest
import com.lannedor.mbank.network.request.TransferChequeListRequest
import com.lannedor.mbank.network.response.AccountListResponse
import com.lannedor.mbank.network.response.AutoEventListResponse
import com.lannedor.mbank.network.response.AutoTransferStatusResponse
import com.lannedor.mbank.network.response.ChequeBookListResponse
import com.lannedor.mbank.network.response.ChequeListResponse
import com.lannedor.mbank.network.response.LoanDetailResponse
import com.lannedor.mbank.network.response.LoanListResponse
import com.lannedor.mbank.network.response.TransferChequeListResponse
import com.lannedor.mbank.sina.R

import retrofit2.Call
import retrofit2.Response

/**
 * The private constructor means instances come only from the companion's instance. Implementing
 * AuthenticationCallback lets AuthenticationManager hand authenticated builders back to the fetch
 * methods below.
 */
class DataSyncManager private constructor() : AuthenticationCallback {
    /**
     * Set when the loan list request starts. It is cleared by resetSyncFlags or by a failed or
     * empty loan list, and startSync returns early while it is true.
     */
    private var syncInProgress = false
    /**
     * Becomes true after the first finished calendar sync and is never cleared here. From then on,
     * every resetSyncFlags call also stores the last update time.
     */
    private var calendarSynced = false
    /**
     * Counts outstanding calendar requests: the loan list, loan details, the auto event list and
     * auto transfer statuses. When it reaches zero in a result handler, onCalendarSyncFinished
     * runs.
     */
    private var pendingEventRequests = 0
    /**
     * Counts outstanding cheque-chain requests: the cheque book list, per-book cheque lists,
     * transfer cheques and accounts. When it reaches zero in a per-book or accounts handler,
     * onChequeSyncFinished runs.
     */
    private var pendingChequeRequests = 0
    /**
     * Set when a loan, a new ACH regular event or an event marked as modified is written. It is
     * read and cleared in onCalendarSyncFinished to decide whether to show the toast.
     */
    private var calendarChanged = false
    /**
     * Set whenever a cheque book, cheque sheet or transfer cheque is saved. It is cleared only at
     * the start of fetchCheques, not by resetSyncFlags.
     */
    private var chequeChanged = false
    /**
     * Loan list from the last successful fetchLoanList. syncLoanDetails reads it once
     * authentication 5664 comes back.
     */
    private var loanBeans: List<LoanListResponse.LoanBean>? = null

    /**
     * Synchronizes calendar (loans and automatic transfers) and cheque data with the server.
     *
     * Does nothing while a sync is already in progress, without network access or while the
     * registration still waits for a user name. Otherwise, if a session exists, requests
     * authentication for the loan list and the cheque book list.
     */
    fun startSync() {
        if (syncInProgress) {
            return
        }
        // Both counters restart from zero for each attempt, before the connectivity and
        // registration checks, so an attempt that stops early also leaves them at zero.
        pendingChequeRequests = 0
        pendingEventRequests = 0
        if (!NetworkUtils.isConnected()) {
            return
        }
        if (SettingManager.getInstance().getRegisterStatus() == RegisterStatus.WAIT_FOR_USERNAME) {
            return
        }
        // Without a session, nothing is requested and the attempt ends here. With one, id 5661
        // later starts the calendar chain and id 6001 the cheque chain, both arriving through
        // onAuthenticationComplete.
        if (SessionIdManager.getInstance().hasSession()) {
            AuthenticationManager.getInstance().requestAuthentication(this, 5661, true)
            AuthenticationManager.getInstance().requestAuthentication(this, 6001, true)
        } else {
            Logger.debug("updateCalendar---->", "SessionIdExist = false")
        }
    }

    /**
     * Routes each authenticated builder by the id it was requested with. Ids 5661 and 6001 come
     * from startSync, 5662 and 5664 from the loan list handler, and any other id is ignored.
     */
    override fun onAuthenticationComplete(requestId: Int, authenticatedBuilder: BaseRequest.Builder, deviceId: Long) {
        when (requestId) {
            5661 -> fetchLoanList(authenticatedBuilder)
            5662 -> fetchAutoEvents(authenticatedBuilder)
            5664 -> syncLoanDetails(authenticatedBuilder)
            6001 -> fetchCheques(authenticatedBuilder)
        }
    }

    /**
     * Left empty: when authentication stops here, no request is sent and no counter or flag
     * changes.
     */
    override fun onCardInformationNotComplete(requestId: Int, deviceId: Long) {}

    /**
     * Also empty, so an incomplete registration ends that branch of the sync without touching any
     * state.
     */
    override fun onRegisterNotComplete(requestId: Int, deviceId: Long) {}

    fun fetchLoanList(builder: BaseRequest.Builder) {
        // Marks the sync as running and seeds the calendar counter with this single request. The
        // success handler removes that count after asking for the follow-up authentications.
        syncInProgress = true
        pendingEventRequests = 1
        // Asks for up to 1000 loans in one page.
        val request = LoanListRequest.Builder(builder).length(1000).build()
        ServiceProvider.getInstance().create(LoanService::class.java).getLoanList(request).enqueue(object : ApiCallback3<LoanListResponse>() {
            // A failed or empty loan list ends the calendar side here. Only syncInProgress is
            // cleared; no follow-up authentication is requested and onCalendarSyncFinished is not
            // called.
            override fun onFailure(call: Call<LoanListResponse>, t: Throwable) {
                syncInProgress = false
            }

            override fun onNullResponse(call: Call<LoanListResponse>) {
                syncInProgress = false
            }

            override fun onRequestSuccess(call: Call<LoanListResponse>, response: Response<LoanListResponse>) {
                // Kept in the field so that syncLoanDetails, which is called later with its own
                // builder, walks the same list.
                loanBeans = response.body()?.loanBeans
                // Loan details (5664) are requested only when at least one loan came back. The
                // auto event list (5662) is requested whenever a session exists, even with no
                // loans.
                if (!loanBeans.isNullOrEmpty()) {
                    if (SessionIdManager.getInstance().hasSession()) {
                        // this@DataSyncManager is needed because a plain this inside the callback
                        // object would refer to the ApiCallback3 instance.
                        AuthenticationManager.getInstance().requestAuthentication(this@DataSyncManager, 5664, true)
                    }
                }
                if (SessionIdManager.getInstance().hasSession()) {
                    AuthenticationManager.getInstance().requestAuthentication(this@DataSyncManager, 5662, true)
                }
                // Removes only this request's own count. The loan detail and auto event requests
                // add theirs when their authentications come back.
                pendingEventRequests--
            }
        })
    }

    /**
     * Fetches the details of every active loan; loans that are no longer active are removed
     * together with their installment events.
     */
    fun syncLoanDetails(builder: BaseRequest.Builder) {
        // Local copy of the field; if no loan list has been stored yet, nothing is done.
        val loanBeans = loanBeans ?: return
        for (loanBean in loanBeans) {
            if (LoanStatus.getLoanStatusByName(loanBean.status) == LoanStatus.ACTIVE) {
                fetchLoanDetail(builder, loanBean)
                continue
            }
            // A loan that is not active has its stored detail replaced by null under its loan
            // number.
            PreferenceStore.setLoanDetail(null, loanBean.loanNumber)
            val loan = TransactionRepository.getInstance().findLoanByNumber(loanBean.loanNumber)
            if (loan != null) {
                // Installment events are found through loan.id, so they are deleted while the loan
                // row still exists, and the loan itself is deleted afterwards.
                for (event in TransactionRepository.getInstance().getInstallmentEvents(loan.id)) {
                    event.delete()
                }
                TransactionRepository.getInstance().deleteLoan(loan)
            }
        }
    }

    fun fetchLoanDetail(builder: BaseRequest.Builder, loanBean: LoanListResponse.LoanBean) {
        // Counts this detail request. Each active loan adds one, so three active loans raise the
        // counter by three.
        pendingEventRequests++
        val todayPlus7Days = DateUtils.addDaysMillis(DateUtils.nowMillis(), 7)
        // Asks for the loan together with its detail rows (hasDetail 1), up to 1000 rows.
        // todayPlus7Days above is fixed when the request is built and is used later in the
        // handler.
        val request = LoanDetailRequest.Builder(builder).loanNumber(loanBean.loanNumber).hasDetail(1).length(1000).build()
        ServiceProvider.getInstance().create(LoanService::class.java).getLoanDetail(request).enqueue(object : ApiCallback3<LoanDetailResponse>() {
            // A failure or an empty body counts the request as done without touching the stored
            // loan.
            override fun onFailure(call: Call<LoanDetailResponse>, t: Throwable) {
                onEventRequestDone()
            }

            override fun onNullResponse(call: Call<LoanDetailResponse>) {
                onEventRequestDone()
            }

            override fun onRequestSuccess(call: Call<LoanDetailResponse>, response: Response<LoanDetailResponse>) {
                val loanDetailResponse = response.body()
                // The detail is stored under the loan number before the null check, so a null body
                // also overwrites the stored detail with null.
                PreferenceStore.setLoanDetail(loanDetailResponse, loanBean.loanNumber)
                if (loanDetailResponse != null) {
                    // A known loan is updated field by field and an unknown one is built new. Both
                    // paths take amounts, dates and branch from the list entry and the totals and
                    // counts from the detail.
                    var loan = TransactionRepository.getInstance().findLoanByNumber(loanBean.loanNumber)
                    if (loan != null) {
                        loan.setLoanNumber(loanBean.loanNumber)
                        loan.setAutomaticPaymentAccountNumber(loanDetailResponse.automaticPaymentAccountNumber)
                        // The !! reads expect amount, payNumber and the paid, unpaid and
                        // matured-unpaid counts to be present in the responses.
                        loan.setLoanAmount(loanBean.amount!!)
                        loan.setLoanRemainAmount(loanBean.loanRemainder)
                        loan.setLoanDiscountAmount(loanDetailResponse.discount)
                        loan.setLoanPenaltyAmount(loanDetailResponse.penalty)
                        loan.setLoanTotalPaidAmount(loanDetailResponse.totalPaidAmount)
                        loan.setLoanUnPaidCount(loanDetailResponse.countOfUnpaid!!)
                        loan.setLoanMaturedUnpaidAmount(loanDetailResponse.totalMaturedUnpaidAmount)
                        loan.setLoanUnpaidAmount(loanDetailResponse.totalUnpaidAmount)
                        loan.setLoanBranchCode(loanBean.branchCode)
                        loan.setLoanBranchName(loanBean.branchName)
                        // beginDate and endDate are converted with toLong before they are stored.
                        loan.setLoanStartDate(loanBean.beginDate.toLong())
                        loan.setLoanEndDate(loanBean.endDate.toLong())
                        loan.setLoanPaymentCount(loanBean.payNumber!!)
                        loan.setLoanPaidCount(loanDetailResponse.countOfPaid!!)
                        loan.setLoanMaturedUnpaidCount(loanDetailResponse.countOfMaturedUnpaid!!)
                        loan.setLoanStatus(LoanStatus.getLoanStatusByName(loanBean.status))
                        loan.setLoanType(LoanType.getLoanTypeByName(loanBean.type))
                    } else {
                        val loanBuilder = Loan.Builder()
                        loanBuilder.loanNumber(loanBean.loanNumber)
                            .automaticPaymentAccountNumber(loanDetailResponse.automaticPaymentAccountNumber)
                            .loanAmount(loanBean.amount!!)
                            .loanRemainAmount(loanBean.loanRemainder)
                            .loanDiscountAmount(loanDetailResponse.discount)
                            .loanPenaltyAmount(loanDetailResponse.penalty)
                            .loanTotalPaidAmount(loanDetailResponse.totalPaidAmount)
                            .loanUnpaidAmount(loanDetailResponse.totalUnpaidAmount)
                            .loanMaturedUnpaidAmount(loanDetailResponse.totalMaturedUnpaidAmount)
                            .loanBranchCode(loanBean.branchCode)
                            .loanBranchName(loanBean.branchName)
                            .loanStartDate(loanBean.beginDate.toLong())
                            .loanEndDate(loanBean.endDate.toLong())
                            .loanPaymentCount(loanBean.payNumber!!)
                            .loanPaidCount(loanDetailResponse.countOfPaid!!)
                            .loanUnPaidCount(loanDetailResponse.countOfUnpaid!!)
                            .loanMaturedUnpaidCount(loanDetailResponse.countOfMaturedUnpaid!!)
                            .loanStatus(LoanStatus.getLoanStatusByName(loanBean.status))
                            .loanType(LoanType.getLoanTypeByName(loanBean.type))
                        loan = loanBuilder.build()
                    }
                    // The loan is saved before its id is read, both for the installment lookup and
                    // for regularEventId on the new events below.
                    TransactionRepository.getInstance().saveLoan(loan)
                    // Any received detail marks the calendar as changed, even if every value
                    // equals the stored one.
                    calendarChanged = true
                    val installmentEvents = TransactionRepository.getInstance().getInstallmentEvents(loan.id)
                    // When installment events already exist, only their amounts and statuses are
                    // refreshed. New events are created only when the loan has none.
                    if (installmentEvents != null && !installmentEvents.isEmpty()) {
                        for (loanEvent in installmentEvents) {
                            if (loanDetailResponse.loanRows != null) {
                                for (loanRow in loanDetailResponse.loanRows) {
                                    val executeDate = loanEvent.executeDate
                                    val payDate = loanRow.payDate
                                    // Rows are matched to events by exact equality of executeDate
                                    // and payDate. Rows without a payDate, and events with no
                                    // matching row, are left untouched.
                                    if (payDate == null || executeDate != payDate) {
                                        continue
                                    }
                                    val loanPayStatus = TransactionStatus.getTransactionStatusByLoanStatus(loanRow.payStatus)
                                    // A paid row shows what was paid; any other row shows unpaid
                                    // plus penalty. For example, unpaidAmount 500000 and
                                    // penaltyAmount 20000 give 520000.
                                    val amount: Long = if (loanPayStatus == TransactionStatus.LOAN_PAID) loanRow.payedAmount else loanRow.unpaidAmount!! + loanRow.penaltyAmount!!
                                    loanEvent.setAmount(amount)
                                    loanEvent.setTransactionStatus(loanPayStatus)
                                    // Always saved as modified, so every matched row sets
                                    // calendarChanged.
                                    saveEvent(loanEvent, true)
                                }
                            }
                        }
                    } else {
                        val loanRows = loanDetailResponse.loanRows
                        // Rows are sorted in place before numbering, so loanOrder 1 goes to the
                        // first row in sorted order. A null list creates no events.
                        loanRows?.sort()
                        var loanOrder = 1
                        for (loanRow in loanRows.orEmpty()) {
                            val eventBuilder = Event.LoanEventBuilder()
                            val loanPayStatus = TransactionStatus.getTransactionStatusByLoanStatus(loanRow.payStatus)
                            // New installment events use the same amount rule as the update path.
                            // They keep the penalty separately and point to the loan through
                            // regularEventId.
                            eventBuilder.amount(if (loanPayStatus == TransactionStatus.LOAN_PAID) loanRow.payedAmount else loanRow.unpaidAmount!! + loanRow.penaltyAmount!!)
                                .loanPenalty(loanRow.penaltyAmount!!)
                                .regularEventId(loan.id!!)
                                .executeDate(loanRow.payDate!!)
                                .notificationDate(1)
                                .loanType(loan.loanType)
                                .transactionStatus(loanPayStatus)
                                .title(String.format(MBankApplication.appContext.resources.getString(R.string.loan_title), loan.loanNumber))
                                .loanOrder(loanOrder)
                            val loanEvent = eventBuilder.build()
                            // Unpaid installments due before today plus 7 days, overdue ones
                            // included, become READY_TO_EXECUTE. With today as day 0, a row due on
                            // day 3 is switched, one due on day 10 keeps its mapped status, and a
                            // paid row stays LOAN_PAID.
                            if (loanEvent.executeDate < todayPlus7Days && loanEvent.transactionStatus != TransactionStatus.LOAN_PAID) {
                                loanEvent.setTransactionStatus(TransactionStatus.READY_TO_EXECUTE)
                            }
                            saveEvent(loanEvent, true)
                            loanOrder++
                        }
                    }
                }
                // Success path of the count-down; failures and empty bodies go through
                // onEventRequestDone, which does the same.
                pendingEventRequests--
                if (pendingEventRequests == 0) {
                    onCalendarSyncFinished()
                }
            }
        })
    }

    private fun fetchTransferCheques(builder: BaseRequest.Builder) {
        // Second step of the cheque chain, started from every outcome of the cheque book list. It
        // adds one to the counter and, whatever its outcome, hands on to fetchAccounts.
        pendingChequeRequests++
        val transferChequeRequestBuilder = TransferChequeListRequest.Builder(builder)
        val depositNumbers = ArrayList<String>()
        for (accountCard in AccountManager.getInstance().getAllAccountCards()) {
            val depositNumber = accountCard.depositNumber
            // Takes every account card that has a deposit number and whose depositType is not
            // UNKNOWN. fetchCheques instead starts from getDepositAccountCards.
            if (depositNumber != null && accountCard.depositType != DepositType.UNKNOWN.name) {
                depositNumbers.add(depositNumber)
            }
        }
        // Requests the first page only: offset 0, up to 100 transfer cheques.
        transferChequeRequestBuilder.depositNumberList(depositNumbers).offset(0).length(100)
        val request: TransferChequeListRequest = transferChequeRequestBuilder.build()
        ServiceProvider.getInstance().create(ChequeService::class.java).getTransferChequeList(request).enqueue(object : ApiCallback3<TransferChequeListResponse>() {
            override fun onFailure(call: Call<TransferChequeListResponse>, t: Throwable) {
                // No zero check is made here. fetchAccounts adds its own count straight after, so
                // the chain finishes in the accounts handler or in the per-book handlers.
                pendingChequeRequests--
                fetchAccounts(builder)
            }

            override fun onNullResponse(call: Call<TransferChequeListResponse>) {
                pendingChequeRequests--
                fetchAccounts(builder)
            }

            override fun onRequestSuccess(call: Call<TransferChequeListResponse>, response: Response<TransferChequeListResponse>) {
                val transferChequeListResponse = response.body()
                if (transferChequeListResponse != null && transferChequeListResponse.transferChequeBeen != null) {
                    for (transferChequeBean in transferChequeListResponse.transferChequeBeen) {
                        // Transfer cheques are matched by number. An unknown number builds a new
                        // sheet, a known one is overwritten field by field, and both are saved.
                        var transferChequeSheet = TransactionRepository.getInstance().findTransferChequeSheetByNumber(transferChequeBean.number)
                        if (transferChequeSheet == null) {
                            val sheetBuilder = TransferChequeSheet.Builder()
                            sheetBuilder.number(transferChequeBean.number)
                                .amount(transferChequeBean.amount!!)
                                .depositNumber(transferChequeBean.depositNumber)
                                .deviseeDepositNumber(transferChequeBean.deviseeDepositNumber)
                                .deviseeBankCode(transferChequeBean.deviseeBankCode)
                                .deviseeBank(transferChequeBean.deviseeBank)
                                .dueDate(transferChequeBean.dueDate)
                                .registerDate(transferChequeBean.registerDate!!)
                                .passDate(transferChequeBean.passDate!!)
                                .status(TransferChequeStatus.getTransferChequeStatusByChequeStatus(transferChequeBean.status))
                                .type(TransferChequeType.getTransferChequeTypeByChequeType(transferChequeBean.type))
                            transferChequeSheet = sheetBuilder.build()
                        } else {
                            transferChequeSheet.setNumber(transferChequeBean.number)
                            transferChequeSheet.setAmount(transferChequeBean.amount!!)
                            transferChequeSheet.setDepositNumber(transferChequeBean.depositNumber)
                            transferChequeSheet.setDeviseeDepositNumber(transferChequeBean.deviseeDepositNumber)
                            transferChequeSheet.setDeviseeBankCode(transferChequeBean.deviseeBankCode)
                            transferChequeSheet.setDeviseeBank(transferChequeBean.deviseeBank)
                            transferChequeSheet.setDueDate(transferChequeBean.dueDate)
                            transferChequeSheet.setRegisterDate(transferChequeBean.registerDate!!)
                            transferChequeSheet.setPassDate(transferChequeBean.passDate!!)
                            transferChequeSheet.setStatus(TransferChequeStatus.getTransferChequeStatusByChequeStatus(transferChequeBean.status))
                            transferChequeSheet.setType(TransferChequeType.getTransferChequeTypeByChequeType(transferChequeBean.type))
                        }
                        // Every received transfer cheque counts as a change, whether or not any
                        // field differs.
                        chequeChanged = true
                        TransactionRepository.getInstance().saveTransferChequeSheet(transferChequeSheet)
                    }
                }
                pendingChequeRequests--
                fetchAccounts(builder)
            }
        })
    }

    fun fetchAutoEvents(builder: BaseRequest.Builder) {
        // Counts the auto event list request. The status requests it starts add their counts
        // inside the handler, before this request's count is removed at the end.
        pendingEventRequests++
        val request = AutoEventListRequest.Builder(builder).offset(0).length(1000).build()
        // Asks for the first 1000 entries. The response carries two lists: ACH auto transactions
        // and auto transfer details.
        ServiceProvider.getInstance().create(ApiService::class.java).getAutoEventList(request).enqueue(object : ApiCallback3<AutoEventListResponse>() {
            override fun onFailure(call: Call<AutoEventListResponse>, t: Throwable) {
                onEventRequestDone()
            }

            override fun onNullResponse(call: Call<AutoEventListResponse>) {
                onEventRequestDone()
            }

            override fun onRequestSuccess(call: Call<AutoEventListResponse>, response: Response<AutoEventListResponse>) {
                val autoEventListResponse = response.body()
                // A null body skips both lists but still counts the request as done.
                if (autoEventListResponse != null) {
                    if (autoEventListResponse.achAutoTransactionDtos != null) {
                        val achAutoTransactionDtos = autoEventListResponse.achAutoTransactionDtos
                        // The ACH list is sorted in place and walked in that order. index is the
                        // position in the sorted list and is what getId receives, so the event id
                        // looked up depends on that order.
                        achAutoTransactionDtos.sort()
                        var index = 0
                        for (achAutoTransactionDto in autoEventListResponse.achAutoTransactionDtos) {
                            // There is one regular event per referenceId. On first sight it is
                            // created with the ACH amount and issue date and marked as a calendar
                            // change.
                            var regularEvent = TransactionRepository.getInstance().findRegularEventByReference(achAutoTransactionDto.referenceId)
                            if (regularEvent == null) {
                                val regularEventBuilder = RegularEvent.ExternalAutoTransferBuilder()
                                regularEventBuilder.referenceId(achAutoTransactionDto.referenceId)
                                    .executeStartDate(achAutoTransactionDto.issueDate!!)
                                    .targetType(AccountType.DEPOSIT.code)
                                    .amount(achAutoTransactionDto.amount!!.toLong())
                                    .title(String.format(MBankApplication.appContext.resources.getString(R.string.auto_ach_payment_title), achAutoTransactionDto.referenceId))
                                regularEvent = regularEventBuilder.build()
                                TransactionRepository.getInstance().saveRegularEvent(regularEvent)
                                calendarChanged = true
                            }
                            // If no event has the id from getId(index), one is created with that
                            // id. An existing event only has its status refreshed, and that counts
                            // as a change only when the status differs.
                            val event = TransactionRepository.getInstance().findEventById(achAutoTransactionDto.getId(index)!!)
                            if (event == null) {
                                val achEventBuilder = Event.AutoAchTransferEventBuilder()
                                achEventBuilder.amount(achAutoTransactionDto.amount!!.toLong())
                                    .title(String.format(MBankApplication.appContext.resources.getString(R.string.auto_ach_payment_title), achAutoTransactionDto.referenceId))
                                    .executeDate(achAutoTransactionDto.issueDate!!)
                                    .regularEventId(regularEvent.id!!)
                                    .target(achAutoTransactionDto.ibanNumber)
                                    .notificationDate(1)
                                    .transactionStatus(TransactionStatus.getTransactionStatusByAutoAchTransferStatus(achAutoTransactionDto.status))
                                val achEvent = achEventBuilder.build()
                                // The response id is set after build, so a later sync finds this
                                // event again through findEventById.
                                achEvent.setId(achAutoTransactionDto.getId(index))
                                saveEvent(achEvent, true)
                            } else {
                                val newStatus = TransactionStatus.getTransactionStatusByAutoAchTransferStatus(achAutoTransactionDto.status)
                                val isModified = event.transactionStatus != newStatus
                                event.setTransactionStatus(newStatus)
                                saveEvent(event, isModified)
                            }
                            index++
                        }
                    }
                    if (autoEventListResponse.autoTransferDetailDtos != null) {
                        for (autoTransferDetailDto in autoEventListResponse.autoTransferDetailDtos) {
                            // Transfer details are matched to regular events by serial.
                            var regularEvent = TransactionRepository.getInstance().findRegularEventByReference(autoTransferDetailDto.serial)
                            // finished or canceled transfers are only followed when they are already known
                            if (autoTransferDetailDto.status != "FINISHED" && autoTransferDetailDto.status != "CANCELED" || regularEvent != null) {
                                // A new regular event here is saved with amount 0 and the
                                // transaction count as executeTime. Unlike the ACH case, it does
                                // not set calendarChanged.
                                if (regularEvent == null) {
                                    val regularEventBuilder = RegularEvent.ExternalAutoTransferBuilder()
                                    regularEventBuilder.referenceId(autoTransferDetailDto.serial)
                                        .executeStartDate(autoTransferDetailDto.startDate!!)
                                        .targetType(AccountType.DEPOSIT.code)
                                        .executeTime(autoTransferDetailDto.transactionCount!!)
                                        .amount(0L)
                                        .title(String.format(MBankApplication.appContext.resources.getString(R.string.auto_payment_title), autoTransferDetailDto.serial))
                                    regularEvent = regularEventBuilder.build()
                                    TransactionRepository.getInstance().saveRegularEvent(regularEvent)
                                }
                                // Each followed transfer starts one status request, which counts
                                // itself on the calendar counter.
                                fetchAutoTransferStatus(builder, regularEvent.id!!, autoTransferDetailDto.serial)
                            }
                        }
                    }
                }
                // Reached after every status request above has been counted, so a zero here means
                // no calendar request is still pending.
                pendingEventRequests--
                if (pendingEventRequests == 0) {
                    onCalendarSyncFinished()
                }
            }
        })
    }

    private fun fetchAutoTransferStatus(builder: BaseRequest.Builder, regularEventId: Long, serial: String) {
        // Fetches the individual payments of one automatic transfer and stores them as events
        // under regularEventId.
        pendingEventRequests++
        val request = AutoTransferStatusRequest.Builder(builder).serial(serial).build()
        // The page length of 1000 is set on the request after it is built.
        request.setLength(1000)
        ServiceProvider.getInstance().create(AutoTransferApi::class.java).getAutoTransferStatus(request).enqueue(object : ApiCallback3<AutoTransferStatusResponse>() {
            override fun onFailure(call: Call<AutoTransferStatusResponse>, t: Throwable) {
                onEventRequestDone()
            }

            override fun onNullResponse(call: Call<AutoTransferStatusResponse>) {
                onEventRequestDone()
            }

            override fun onRequestSuccess(call: Call<AutoTransferStatusResponse>, response: Response<AutoTransferStatusResponse>) {
                val autoTransferStatusResponse = response.body()
                if (autoTransferStatusResponse != null) {
                    // Existing events of the regular event, in the order the repository returns
                    // them; the positions taken from transactionCount index into this list.
                    val paymentEvents = TransactionRepository.getInstance().getPaymentEventsForRegular(regularEventId)
                    // Builds a fresh event from one bean. It is used for beans with no matching
                    // stored event and for every bean when no events exist yet.
                    fun newEvent(autoTransferBeansList: AutoTransferStatusResponse.AutoTransferBean) = Event.AutoTransferEventBuilder()
                        .amount(autoTransferBeansList.requestedAmount!!.toLong())
                        .title(String.format(MBankApplication.appContext.resources.getString(R.string.auto_payment_title), autoTransferBeansList.serial))
                        .executeDate(autoTransferBeansList.transactionDate!!)
                        .regularEventId(regularEventId)
                        .target(autoTransferBeansList.destinationDepositNumber)
                        .notificationDate(1)
                        .transactionStatus(TransactionStatus.getTransactionStatusByAutoTransferStatus(autoTransferBeansList.autoTransferStatus))
                        .build()
                    // With stored events, a bean whose position hits an event only updates that
                    // event's status.
                    if (paymentEvents != null && !paymentEvents.isEmpty()) {
                        if (autoTransferStatusResponse.autoTransferBeansList != null) {
                            for (autoTransferBeansList in autoTransferStatusResponse.autoTransferBeansList) {
                                // the part after '_' is the 1-based position of the event
                                val order = autoTransferBeansList.transactionCount.substring(autoTransferBeansList.transactionCount.indexOf("_") + 1)
                                // The server position is used directly as an index into
                                // paymentEvents. For example, transactionCount "12345_3" yields
                                // "3" and event index 2. When there is no '_', indexOf gives -1
                                // and the whole string is parsed. A number beyond
                                // paymentEvents.size gets a new event.
                                val event = paymentEvents.getOrNull(order.toInt() - 1)
                                // A position past the end of paymentEvents, or a transactionCount
                                // ending in 0, finds no event and gets a new one.
                                if (event == null) {
                                    saveEvent(newEvent(autoTransferBeansList), true)
                                    continue
                                }
                                val newStatus = TransactionStatus.getTransactionStatusByAutoTransferStatus(autoTransferBeansList.autoTransferStatus)
                                // A status change is the only edit made to a matched event, and
                                // only a different status counts as a change.
                                val isModified = event.transactionStatus != newStatus
                                event.setTransactionStatus(newStatus)
                                saveEvent(event, isModified)
                            }
                        }
                    } else if (autoTransferStatusResponse.autoTransferBeansList != null) {
                        for (autoTransferBeansList in autoTransferStatusResponse.autoTransferBeansList) {
                            saveEvent(newEvent(autoTransferBeansList), true)
                        }
                    }
                }
                // Same count-down as the other calendar handlers.
                pendingEventRequests--
                if (pendingEventRequests == 0) {
                    onCalendarSyncFinished()
                }
            }
        })
    }

    private fun onCalendarSyncFinished() {
        // calendarSynced is set first, so the resetSyncFlags call below also writes the last
        // update time.
        calendarSynced = true
        // calendarChanged is read before resetSyncFlags clears it; reading it afterwards would
        // always give false.
        val changed = calendarChanged
        resetSyncFlags()
        if (changed) {
            val context = MBankApplication.appContext
            val message = MBankApplication.appContext.getString(R.string.finish_sync_calendar_data)
            // A long toast appears only when something on the calendar was written as changed.
            ToastMessage(context, message).showToast(Toast.LENGTH_LONG)
        }
        // The last update time is stored whether or not anything changed.
        PreferenceStore.setLastUpdateTime(System.currentTimeMillis())
    }

    /**
     * Clears syncInProgress and calendarChanged. pendingEventRequests, pendingChequeRequests and
     * chequeChanged keep their values.
     */
    fun resetSyncFlags() {
        if (calendarSynced) {
            PreferenceStore.setLastUpdateTime(System.currentTimeMillis())
        }
        syncInProgress = false
        calendarChanged = false
    }

    private fun onChequeSyncFinished() {
        // resetSyncFlags clears syncInProgress here, whatever the calendar counter is.
        resetSyncFlags()
        // chequeChanged is not cleared here; it stays set until the next fetchCheques.
        if (chequeChanged) {
            val context = MBankApplication.appContext
            val message = MBankApplication.appContext.getString(R.string.finish_sync_cheque_data)
            ToastMessage(context, message).showToast(Toast.LENGTH_LONG)
        }
    }

    fun fetchCheques(builder: BaseRequest.Builder) {
        // Starts the cheque chain by setting the counter to 1 for the book list and clearing the
        // change flag. The chain then runs through the book list, the per-book cheque lists,
        // transfer cheques and accounts.
        pendingChequeRequests = 1
        chequeChanged = false
        val chequeBookRequestBuilder = ChequeBookListRequest.Builder(builder)
        val depositNumbers = ArrayList<String>()
        // Only deposit account cards that have a deposit number are sent, asking for the first
        // page of up to 100 books.
        for (accountCard in AccountManager.getInstance().getDepositAccountCards()) {
            val depositNumber = accountCard.depositNumber
            if (depositNumber != null) {
                depositNumbers.add(depositNumber)
            }
        }
        chequeBookRequestBuilder.depositNumbers(depositNumbers).offset(0).length(100)
        val request: ChequeBookListRequest = chequeBookRequestBuilder.build()
        ServiceProvider.getInstance().create(ChequeService::class.java).getChequeBookList(request).enqueue(object : ApiCallback3<ChequeBookListResponse>() {
            // On a failure or an empty body, the chain still moves on to transfer cheques.
            override fun onFailure(call: Call<ChequeBookListResponse>, t: Throwable) {
                pendingChequeRequests--
                fetchTransferCheques(builder)
            }

            override fun onNullResponse(call: Call<ChequeBookListResponse>) {
                pendingChequeRequests--
                fetchTransferCheques(builder)
            }

            // id of the local account card holding the cheque books
            fun getAccountId(responseChequeBookList: ChequeBookListResponse.ChequeBookList): Long {
                // Resolves the deposit number of the response group to a local account card by
                // number and returns that card's id.
                return AccountManager.getInstance().findAccountCardByNumber(responseChequeBookList.depositNumber)
                    .id
            }

            override fun onRequestSuccess(call: Call<ChequeBookListResponse>, response: Response<ChequeBookListResponse>) {
                val chequeBookListResponse = response.body()
                if (chequeBookListResponse != null) {
                    // A body without a book list also moves on to transfer cheques, returning
                    // early so the count is not removed twice.
                    if (chequeBookListResponse.chequeBookList == null) {
                        pendingChequeRequests--
                        fetchTransferCheques(builder)
                        return
                    }
                    for (responseChequeBookList in chequeBookListResponse.chequeBookList) {
                        if (responseChequeBookList.chequeBooks != null) {
                            for (responseChequeBook in responseChequeBookList.chequeBooks) {
                                // Cheque books are looked up by their number as a string. A new
                                // one is built, a known one is overwritten, and both are saved
                                // with the account id of their group.
                                var chequeBookList = TransactionRepository.getInstance().findChequeBookByNumber("" + responseChequeBook.number)
                                if (chequeBookList == null) {
                                    chequeBookList = ChequeBookList.Builder().number(responseChequeBook.number)
                                        .issueDate(responseChequeBook.issueDate.toLong())
                                        .numberOfPartialCashCheque(responseChequeBook.numberOfPartialCashCheque)
                                        .numberOfPermanentBlockedCheque(responseChequeBook.numberOfPermanentBlockedCheque)
                                        .numberOfRejectCheque(responseChequeBook.numberOfRejectCheque)
                                        .numberOfPassCheque(responseChequeBook.numberOfPassCheque)
                                        .numberOfUnusedCheque(responseChequeBook.numberOfUnusedCheque)
                                        .numberOfTemporaryBlockCheque(responseChequeBook.numberOfTemporaryBlockCheque)
                                        .pageCount(responseChequeBook.pageCount)
                                        .accountId(getAccountId(responseChequeBookList))
                                        .build()
                                } else {
                                    chequeBookList.setNumber(responseChequeBook.number)
                                    chequeBookList.setIssueDate(responseChequeBook.issueDate.toLong())
                                    chequeBookList.setNumberOfPartialCashCheque(responseChequeBook.numberOfPartialCashCheque)
                                    chequeBookList.setNumberOfPermanentBlockedCheque(responseChequeBook.numberOfPermanentBlockedCheque)
                                    chequeBookList.setNumberOfRejectCheque(responseChequeBook.numberOfRejectCheque)
                                    chequeBookList.setNumberOfPassCheque(responseChequeBook.numberOfPassCheque)
                                    chequeBookList.setNumberOfUnusedCheque(responseChequeBook.numberOfUnusedCheque)
                                    chequeBookList.setNumberOfTemporaryBlockCheque(responseChequeBook.numberOfTemporaryBlockCheque)
                                    chequeBookList.setPageCount(responseChequeBook.pageCount)
                                    chequeBookList.setAccountId(getAccountId(responseChequeBookList))
                                }
                                chequeChanged = true
                                TransactionRepository.getInstance().saveChequeBookList(chequeBookList)
                                // Each saved book starts its own sheet request, counted before
                                // this handler removes its own count. The cheque book request
                                // builder is passed in as the base builder.
                                fetchCheques(chequeBookRequestBuilder, responseChequeBookList.depositNumber, chequeBookList.number)
                            }
                        }
                    }
                }
                // Removing the book list's count and then starting transfer cheques keeps the
                // per-book requests counted in the meantime. With one book, the counter goes 1, 2,
                // 1, then 2 when transfer cheques start.
                pendingChequeRequests--
                fetchTransferCheques(builder)
            }
        })
    }

    private fun fetchCheques(builder: BaseRequest.Builder, depositNumber: String, chequeBookNumber: Long) {
        // Loads the sheets of one cheque book, first page of up to 100.
        pendingChequeRequests++
        val chequeRequestBuilder = ChequeListRequest.Builder(builder)
        chequeRequestBuilder.depositNumber(depositNumber).chequeBookNumber("" + chequeBookNumber).offset(0).length(100)
        val request: ChequeListRequest = chequeRequestBuilder.build()
        ServiceProvider.getInstance().create(ChequeService::class.java).getChequeList(request).enqueue(object : ApiCallback3<ChequeListResponse>() {
            override fun onFailure(call: Call<ChequeListResponse>, t: Throwable) {
                onChequeRequestDone()
            }

            override fun onNullResponse(call: Call<ChequeListResponse>) {
                onChequeRequestDone()
            }

            override fun onRequestSuccess(call: Call<ChequeListResponse>, response: Response<ChequeListResponse>) {
                val chequeListResponse = response.body()
                if (chequeListResponse != null && chequeListResponse.chequeSheets != null) {
                    for (chequeSheetResponse in chequeListResponse.chequeSheets) {
                        // Sheets are matched by number and always tied to chequeBookNumber. New
                        // ones are built, existing ones overwritten, and every one is saved and
                        // counted as a change.
                        var chequeSheet = TransactionRepository.getInstance().findChequeSheetByNumber(chequeSheetResponse.number)
                        if (chequeSheet == null) {
                            val chequeSheetBuilder = ChequeSheet.Builder()
                            chequeSheetBuilder.balance(chequeSheetResponse.balance)
                                .chequeBookListNumber(chequeBookNumber)
                                .changeStatusDate(chequeSheetResponse.changeStatusDate.toLong())
                                .description(chequeSheetResponse.description)
                                .number(chequeSheetResponse.number)
                                .registerChequeDate(chequeSheetResponse.registerChequeDate.toLong())
                                .status(chequeSheetResponse.status)
                            chequeSheet = chequeSheetBuilder.build()
                        } else {
                            chequeSheet.setBalance(chequeSheetResponse.balance)
                            chequeSheet.setChangeStatusDate(chequeSheetResponse.changeStatusDate.toLong())
                            chequeSheet.setChequeBookListNumber(chequeBookNumber)
                            chequeSheet.setDescription(chequeSheetResponse.description)
                            chequeSheet.setNumber(chequeSheetResponse.number)
                            chequeSheet.setRegisterChequeDate(chequeSheetResponse.registerChequeDate.toLong())
                            chequeSheet.setStatus(chequeSheetResponse.status)
                        }
                        chequeChanged = true
                        TransactionRepository.getInstance().saveChequeSheet(chequeSheet)
                    }
                }
                // One of the places where the cheque chain can finish, along with the accounts
                // handler and onChequeRequestDone.
                pendingChequeRequests--
                if (pendingChequeRequests == 0) {
                    onChequeSyncFinished()
                }
            }
        })
    }

    private fun fetchAccounts(builder: BaseRequest.Builder) {
        // Last step of the cheque chain, started after transfer cheques whatever their outcome.
        pendingChequeRequests++
        val request: AccountListRequest = AccountListRequest.Builder(builder)
            .build()
        ServiceProvider.getInstance().create(ApiService::class.java).getAccounts(request).enqueue(object : ApiCallback3<AccountListResponse>() {
            override fun onFailure(call: Call<AccountListResponse>, t: Throwable) {
                onChequeRequestDone()
            }

            override fun onNullResponse(call: Call<AccountListResponse>) {
                onChequeRequestDone()
            }

            override fun onRequestSuccess(call: Call<AccountListResponse>, response: Response<AccountListResponse>) {
                val accountListResponse = response.body()
                if (accountListResponse != null) {
                    // Reconciles the local account cards with the related deposits; the refresh
                    // time is stored only when a body arrived.
                    syncRelatedDeposits(accountListResponse.relatedDeposits)
                    PreferenceStore.setLastRefreshAccountsTime(System.currentTimeMillis())
                }
                // Either this handler or a per-book handler sees the counter reach zero, whichever
                // answers last.
                pendingChequeRequests--
                if (pendingChequeRequests == 0) {
                    onChequeSyncFinished()
                }
            }
        })
    }

    /**
     * Shared end for calendar requests that failed or returned no body.
     */
    private fun onEventRequestDone() {
        pendingEventRequests--
        if (pendingEventRequests == 0) {
            onCalendarSyncFinished()
        }
    }

    /**
     * Shared end for per-book and accounts requests of the cheque chain that failed or returned no
     * body.
     */
    private fun onChequeRequestDone() {
        pendingChequeRequests--
        if (pendingChequeRequests == 0) {
            onChequeSyncFinished()
        }
    }

    /**
     * Every event is written; isModified only decides whether it counts toward the calendar toast.
     */
    private fun saveEvent(event: Event, isModified: Boolean) {
        TransactionRepository.getInstance().saveEvent(event)
        if (isModified) {
            calendarChanged = true
        }
    }

    private fun syncRelatedDeposits(relatedDeposits: List<AccountListResponse.RelatedDeposit>) {
        // Works in three passes: collect the cards still listed by the server, remove the other
        // non-manual cards, then update listed cards or add unknown ones. For example, with local
        // cards A, B and a manual M and a server list of A and C, B is removed, M is kept, A is
        // updated and C may be added.
        val existingCards = ArrayList<AccountCard>()
        val removedCards = ArrayList<AccountCard>()
        for (relatedDeposit in relatedDeposits) {
            val accountCard = AccountManager.getInstance().findAccountCardByNumber(relatedDeposit.depositNumber)
            if (accountCard != null) {
                existingCards.add(accountCard)
            }
        }
        for (accountCard in AccountManager.getInstance().getAllAccountCards()) {
            // Manual cards are never removed by this reconciliation.
            if (existingCards.contains(accountCard) || accountCard.isManual()) {
                continue
            }
            removedCards.add(accountCard)
        }
        for (accountCard in removedCards) {
            AccountManager.getInstance().removeAccountCard(accountCard)
        }
        for (relatedDeposit in relatedDeposits) {
            val accountCard = AccountManager.getInstance().findAccountCardByNumber(relatedDeposit.depositNumber)
            // A card for a new deposit is added only when the show_delete_account resource is
            // false; either way the loop moves on to the next deposit.
            if (accountCard == null) {
                AccountDialogHelper()
                if (!MBankApplication.appContext.resources.getBoolean(R.bool.show_delete_account)) {
                    val accountManager = AccountManager.getInstance()
                    val newAccountCard = AccountCard(relatedDeposit)
                    accountManager.addAccountCard(newAccountCard)
                    AccountCacheManager.getInstance().updateCache(MBankApplication.appContext, newAccountCard)
                }
                continue
            }
            // A known card takes the server values and refreshes its cache entry.
            accountCard.updateAccountCard(relatedDeposit)
            AccountCacheManager.getInstance().updateCache(MBankApplication.appContext, accountCard)
        }
    }

    companion object {
        @JvmStatic
        val instance: DataSyncManager by lazy { DataSyncManager() }
    }
}
