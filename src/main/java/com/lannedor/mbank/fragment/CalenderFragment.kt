/*
 * Lists scheduled events (payments, cheques and loan installments) under a calendar view and acts
 * on them as an MVI view. User actions are pushed into BehaviorSubjects that the intent methods
 * hand to the presenter from createPresenter, and results come back through render, which
 * refreshes the adapter. Row taps open dialogs whose listeners publish to those subjects, start a
 * payment that ends on a receipt or error page, or ask for authentication;
 * onAuthenticationComplete then continues by request code using an event stored beforehand. Sync
 * requests share requestCount, and reaching zero calls removeDialogProgress to reload the visible
 * month.
 */
package com.lannedor.mbank.fragment

import com.orm.SugarRecord
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.Single
import android.os.Bundle
import android.os.Handler
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout

import com.lannedor.mbank.R
import com.lannedor.mbank.component.AppPageFragment
import com.lannedor.mbank.component.BaseActivity
import com.lannedor.mbank.component.MainActivity
import com.lannedor.mbank.databaseModel.Event
import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.enums.AccountType
import com.lannedor.mbank.enums.EventType
import com.lannedor.mbank.enums.LoanStatus
import com.lannedor.mbank.enums.RegisterStatus
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.enums.TransactionStatus
import com.lannedor.mbank.firebase.model.CustomEvent
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.bamboo.base.BambooStatus
import com.lannedor.mbank.network.request.AutoEventListRequest
import com.lannedor.mbank.network.request.AutoTransferStatusRequest
import com.lannedor.mbank.network.request.LoanDetailRequest
import com.lannedor.mbank.network.request.LoanListRequest
import com.lannedor.mbank.network.request.OwnerRequest
import com.lannedor.mbank.network.request.RemoveChequeRequest
import com.lannedor.mbank.network.response.AchNormalTransferResponse
import com.lannedor.mbank.network.response.CardTransferResponse
import com.lannedor.mbank.network.response.InstitutionalTransferResponse
import com.lannedor.mbank.network.response.LoanListResponse
import com.lannedor.mbank.network.response.NormalTransferResponse
import com.lannedor.mbank.network.response.OwnerResponse
import com.lannedor.mbank.network.response.RtgsTransferResponse
import com.lannedor.mbank.view.CustomRecycleView
import com.lannedor.mbank.view.PersianCalendarView
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.android.material.snackbar.Snackbar

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Response

import unnamed.RxDisposer
import unnamed.AppSession
import unnamed.Analytics
import unnamed.PaymentErrorHandler
import unnamed.BambooBaseResponse
import unnamed.BambooCardTransferResponse
import unnamed.BambooMessage
import unnamed.BambooResponseCallback
import unnamed.RequestHandler
import unnamed.ChequeService
import com.lannedor.mbank.network.service.LoanService
import unnamed.AutoTransferApi
import unnamed.AutoEventService
import unnamed.LoanPayment
import unnamed.CardTransaction
import unnamed.PreferenceStore
import unnamed.NetworkUtils
import unnamed.SnackUtil
import unnamed.AmountFormatter
import unnamed.DateUtil
import com.lannedor.mbank.view.dialogs.ChequeDeleteDialog
import com.lannedor.mbank.view.dialogs.EventActionDialog
import com.lannedor.mbank.view.dialogs.EventDeleteDialog
import com.lannedor.mbank.view.dialogs.EventDetailDialog
import com.lannedor.mbank.view.dialogs.EventStatusDialog
import com.lannedor.mbank.view.dialogs.LoanDetailDialog
import com.hannesdorfmann.mosby3.mvi.MviPresenter
import unnamed.TransactionRepository
import unnamed.EventAdapter
import unnamed.CalenderViewBinder
import unnamed.PresenterWrapper
import unnamed.CalenderState
import unnamed.CalenderView
import unnamed.AccountManager
import com.lannedor.mbank.common.AuthenticationManager
import unnamed.BankRegistry
import unnamed.OperatorParams
import unnamed.PersianDate
import unnamed.SettingManager
import unnamed.ApiCallback3
import com.lannedor.mbank.interfaces.AuthenticationListener
import unnamed.CalendarDayListener
import unnamed.CalenderViewListener
import unnamed.EventActionListener
import unnamed.EventDeleteModeListener
import unnamed.EventHolderListener
import unnamed.EventStateChangeListener
import unnamed.TransferSubscriberCallback
import unnamed.CallListener
import unnamed.CalendarDate
import unnamed.ServiceProvider
import unnamed.ApiCallback2
import com.lannedor.mbank.network.response.AutoTransferStatusResponse
import com.lannedor.mbank.network.response.RemoveChequeResponse
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class CalenderFragment : AppPageFragment(), CalenderView, AuthenticationListener {

    private lateinit var persianCalendarView: PersianCalendarView
    private lateinit var recycleView: CustomRecycleView
    /**
     * Assigned in setupRecyclerView. The scroll listener reads it with !!, so scrolling before
     * that setup throws.
     */
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Replaced by each setupAdapter call. Both render and the scroll listener dereference it with
     * !!, so both need setupAdapter to have run first.
     */
    private var eventAdapter: EventAdapter? = null
    /**
     * Handed to the adapter in setupAdapter. setupListeners must assign it before
     * setupRecyclerView runs.
     */
    private lateinit var eventHolderListener: EventHolderListener
    /**
     * All six dialogs are created in onViewCreated. The listeners reach them with !!, so a click
     * that arrives before then throws.
     */
    private var eventActionDialog: EventActionDialog? = null
    private var paymentDialog: EventDetailDialog? = null
    private var installmentDialog: LoanDetailDialog? = null
    private var stateChangeDialog: EventStatusDialog? = null
    private var deleteModeDialog: EventDeleteDialog? = null
    private var chequeDialog: ChequeDeleteDialog? = null

    private lateinit var floatingActionMenu: FloatingActionMenu
    private lateinit var addEventFab: FloatingActionButton
    /**
     * Decides the direction of toggleCalendarExpansion, whether height changes animate the list,
     * and whether back only collapses the calendar. It is flipped right after the toggle animation
     * starts, so the animation callbacks see the new value.
     */
    private var calendarExpanded = false

    /**
     * Holds the payment chosen for deletion until authentication returns.
     */
    private var selectedEvent: Event? = null

    /**
     * The time the page opens at. readArguments sets it and setupCalendar hands it to the calendar
     * view.
     */
    private var eventTime = 0L
    /**
     * Starts true so scrolling cannot load months before the first render.
     */
    private var firstLoad = true
    /**
     * Copied from calendarExpanded when a toggle animation ends. While it is true, the scroll
     * listener asks for no further months.
     */
    private var loadingMore = false
    /**
     * Execute date of the cheque last opened for editing. onPause writes it into the arguments
     * under both time keys.
     */
    private var selectedEventTime = 0L
    /**
     * List position of the cheque last opened for editing. onPause stores it under
     * "selected_event_position".
     */
    private var selectedEventPosition = 0
    private var pendingRemoveEvent: Event? = null

    /**
     * Number of sync requests still outstanding. It is public, so callbacks outside this class can
     * change it. AutoTransferStatusCallback subtracts one per reply only while pendingCount is
     * zero. When it reaches zero, that callback calls removeDialogProgress.
     */
    var requestCount = 0
    /**
     * Public so code outside this class can store the loan list that processLoanList walks later.
     */
    var loanBeans: List<LoanListResponse.LoanBean>? = null

    // region_____________On Ui Action Publisher Relay__________
    private val monthChangedSubject = BehaviorSubject.create<Pair<Int, Int>>()
    /**
     * BehaviorSubject keeps the last value emitted, so a presenter that subscribes again receives
     * the latest month, event or flag once more.
     */
    private val loadNextMonthSubject = BehaviorSubject.create<Boolean>()
    private val loadPreviousMonthSubject = BehaviorSubject.create<Boolean>()
    private val eventStateChangeSubject = BehaviorSubject.create<Event>()
    private val eventRemoveSubject = BehaviorSubject.create<Event>()
    private val absoluteEventRemoveSubject = BehaviorSubject.create<Event>()
    private val notExecuteEventRemoveSubject = BehaviorSubject.create<Event>()
    private val autoTransferCancelSubject = BehaviorSubject.create<Pair<BaseRequest.Builder, Event>>()
    private val autoAchTransferCancelSubject = BehaviorSubject.create<Pair<BaseRequest.Builder, Event>>()
    private val daySelectSubject = BehaviorSubject.create<PersianDate>()
    /**
     * Fed only by saveEvent, which skips PAID and LOAN_PAID events.
     */
    private val eventSaveRelay = BehaviorSubject.create<Boolean>()
    /**
     * Fed by handleBackPress only when the calendar was not expanded.
     */
    private val backPressRelay = BehaviorSubject.create<Boolean>()
    //endregion

    private lateinit var eventActionListener: EventActionListener
    private lateinit var eventStateChangeListener: EventStateChangeListener
    private lateinit var eventDeleteModeListener: EventDeleteModeListener
    /**
     * Passed to the calendar view in setupCalendar, so setupListeners must assign it before
     * onViewCreated calls setupCalendar.
     */
    private lateinit var calenderActionListener: CalendarDayListener

    /**
     * Wraps year and month in an android.util.Pair for monthChangedIntent. It is called on
     * calendar month changes, on first setup and after a sync ends.
     */
    private fun publishMonthChange(year: Int, month: Int) {
        monthChangedSubject.onNext(Pair.create(year, month))
    }

    private fun processLoanList(authenticatedBuilder: BaseRequest.Builder) {
        // Reached through request code 5664. loanBeans must already be set, or !! throws. Active
        // loans fetch their details. For any other status, the detail is cleared and the local
        // loan is removed together with its events, events first.
        loanBeans!!.forEach { bean ->
            if (LoanStatus.getLoanStatusByName(bean.status) == LoanStatus.ACTIVE) {
                // Each ACTIVE loan adds one to requestCount through requestLoanDetail, so the sync
                // ends only after every detail reply.
                requestLoanDetail(authenticatedBuilder, bean)
            } else {
                setLoanDetail(null, bean.loanNumber)
                val loan = TransactionRepository.getInstance().findLoanByNumber(bean.loanNumber)
                if (loan != null) {
                    // A stored loan is expected to have an id; !! throws otherwise.
                    val events = TransactionRepository.getInstance().getInstallmentEvents(loan.id!!)
                    events.forEach { it.delete() }
                    TransactionRepository.getInstance().deleteLoan(loan)
                }
            }
        }
    }

    /**
     * Ends a sync: clears progress, reloads the visible month, and records the update time.
     */
    fun removeDialogProgress() {
        // Uses the inherited resetActivityState and dismissPending to stop progress and hide
        // dialogs before the reload is published.
        resetActivityState()
        dismissPending()
        // Reads the month the calendar view shows now, so the same month is reloaded rather than
        // the one the page opened at.
        val year = persianCalendarView.year
        val month = persianCalendarView.month
        publishMonthChange(year, month)
        // The current month is republished first, and the next-month load follows 200 ms later on
        // the main thread.
        Handler().postDelayed({ loadNextMonthSubject.onNext(true) }, 200.toLong())
        // Written as a millisecond timestamp once the reload is scheduled, not once it completes.
        PreferenceStore.setLastCalendarSyncTime(System.currentTimeMillis())
    }

    /**
     * Used by onExecuteClick when the boolean resource is false. It looks up the target's owner
     * name, and only a successful reply opens the payment confirmation.
     */
    private fun fetchOwnerName(event: Event) {
        // Without a network this returns without showing anything further.
        if (!NetworkUtils.isNetworkAvailable(activity, mainView)) return

        // Progress is not stopped in this method. showPaymentConfirmation resets it before pushing
        // its page.
        startProgress()
        // The stored target type is mapped to an AccountType, which sets the request's type and,
        // via the bank registry, the bank name later.
        val accountType = AccountType.getAccountType(event.getTargetType())
        // the owner service only knows plain cards
        val builder = OwnerRequest.newBuilder()
            .number(event.getTarget())
            .type(if (accountType == AccountType.CARD_SHETAB) AccountType.CARD.name else accountType.name)
        val request = builder
            .pan(AccountManager.getInstance().pan)
            .build()

        // The reply arrives asynchronously. Only onResponseSuccess is overridden, so every other
        // outcome takes ApiCallback3's own handling.
        AppSession.getInstance().getService(AutoEventService::class.java).getOwner(request)
            .enqueue(object : ApiCallback3<OwnerResponse>(getBaseActivity(), "get_owner") {
                override fun onResponseSuccess(call: Call<OwnerResponse>?, response: Response<OwnerResponse>?) {
                    // Confirmation only opens for a non-null body; the owner name is trimmed
                    // first.
                    if (response?.body() != null) {
                        showPaymentConfirmation(event, response.body()!!.name.trim())
                    }
                }
            })
    }

    /**
     * Builds a CardTransaction for the event, attaches two response paths, and pushes the
     * confirmation page. The event's status changes only after a transfer reply arrives.
     */
    private fun showPaymentConfirmation(event: Event, destinationName: String) {

        val type = AccountType.getAccountType(event.getTargetType())
        val bankName = BankRegistry.getInstance().getAccountBankName(type, event.getTarget())

        // String extras given to CardTransaction: bank and target names, target number and type,
        // the contact id, the event track id and the current time.
        val specialData = HashMap<String, String>()
        specialData["bank_name"] = bankName
        specialData["target_name"] = destinationName
        specialData["target_num"] = event.getTarget()
        specialData["target_type"] = type.toString()
        specialData["target_type_destination_transfer"] = AmountFormatter.getTargetTypeDestination(type)
        // peopleIdWithSearchInPeople is stored as text here. The same id selects the contact image
        // in the constructor below.
        specialData["people_id"] = event.peopleIdWithSearchInPeople.toString()
        specialData["ref_num"] = event.getTrackId()
        specialData["date"] = DateUtil.currentTime().toString()

        // A known contact gets the People image found by id, and a new contact gets a fixed
        // drawable id. The subtitle is the destination name, with " - " and the title added only
        // for a non-empty title: name Ali and title Rent give "Ali - Rent".
        val transaction = CardTransaction(
            this, event.amount, destinationName, bankName + " :: " + event.title, specialData,
            if (!event.isNewPeople) OperatorParams(SugarRecord.findById(People::class.java, event.peopleIdWithSearchInPeople).image) else OperatorParams(2131231422),
            destinationName + (if (!TextUtils.isEmpty(event.title)) " - " + event.title else ""))

        // Two handlers are attached: the first enqueues a retrofit Call, and the second comes from
        // buildPaymentCallback for the Single call.
        transaction.setTransferCallbacks(
            object : TransferSubscriberCallback {
                // Handles transfers that arrive as a retrofit Call. requestTime becomes the
                // event's transaction id and is also the key that opens the receipt.
                override fun <T> onCall(call: Call<T>, requestTime: Long) {
                    startProgress()
                    // Only success and failure are overridden. ApiCallback2 also receives the
                    // transaction itself.
                    call.enqueue(object : ApiCallback2<T>(activity as MainActivity?, transaction) {
                        override fun onRequestSucceeded(call: Call<T>, response: Response<T>) {
                            val responseBody = response.body()
                            // The event is saved as executed before the body is checked. An empty
                            // body still marks it DONE and still reaches done() and the receipt
                            // below.
                            saveTransactionResult(event, requestTime, responseBody)
                            if (responseBody != null) {
                                // Each response type gives its own reference field: factorNumber,
                                // id, switchResponseRpn, serialNumber or referenceNumber. Only the
                                // first four can update the stored source card.
                                when (responseBody) {
                                    is AchNormalTransferResponse -> {
                                        transaction.setReferenceNumber(responseBody.factorNumber)
                                        val balance = responseBody.balance
                                        if (balance != null) {
                                            transaction.setBalance(balance)
                                            val card = transaction.sourceCard
                                            card.setLastBalance(balance)
                                            // After a transfer, a nonzero stored blocked amount
                                            // becomes -1 and zero stays 0. The same rule is
                                            // repeated in every branch that updates the card.
                                            card.lastBlockedAmount = if (card.lastBlockedAmount != 0L) -1L else 0L
                                            card.save()
                                        }
                                    }
                                    is RtgsTransferResponse -> {
                                        transaction.setReferenceNumber(responseBody.id.toLong().toString())
                                        val balance = responseBody.balance
                                        if (balance != null) {
                                            transaction.setBalance(balance)
                                            val card = transaction.sourceCard
                                            card.setLastBalance(balance)
                                            card.lastBlockedAmount = if (card.lastBlockedAmount != 0L) -1L else 0L
                                            card.save()
                                        }
                                    }
                                    is CardTransferResponse -> {
                                        transaction.setReferenceNumber(responseBody.switchResponseRpn.toString())
                                        val ledgerBalance = responseBody.ledgerBalance
                                        if (ledgerBalance != null) {
                                            transaction.setBalance(ledgerBalance)
                                            val card = transaction.sourceCard
                                            card.setLastBalance(ledgerBalance)
                                            card.lastBlockedAmount = if (card.lastBlockedAmount != 0L) -1L else 0L
                                            card.save()
                                        }
                                    }
                                    is NormalTransferResponse -> {
                                        transaction.setReferenceNumber(responseBody.serialNumber)
                                        val balance = responseBody.balance
                                        if (balance != null) {
                                            transaction.setBalance(balance)
                                            val card = transaction.sourceCard
                                            card.setLastBalance(balance)
                                            card.lastBlockedAmount = if (card.lastBlockedAmount != 0L) -1L else 0L
                                            card.save()
                                        }
                                    }
                                    is InstitutionalTransferResponse -> {
                                        transaction.setReferenceNumber(responseBody.referenceNumber)
                                        // Institutional transfers set the balance without a null
                                        // check and leave the source card unchanged.
                                        transaction.setBalance(responseBody.sourceDepositBalance)
                                    }
                                }
                            }
                            // done() and the receipt run even when the body is null or of a type
                            // not listed above.
                            transaction.markTransactionDone()
                            Analytics.Companion.getInstance().logTransaction()
                            // The receipt is found by requestTime, the same value
                            // saveTransactionResult stored as the event's transaction id.
                            val receiptPage = ReceiptFragment.newInstanceFromHistory(requestTime, true)
                            pushFragmentWithFlag(receiptPage, true)
                        }

                        // GENERAL_ERROR lets onExecuteClick offer the same event for payment
                        // again.
                        override fun onRequestFailed(call: Call<T>?, e: Throwable?) {
                            markGeneralError(event)
                        }
                    })
                }

            },
            buildPaymentCallback(transaction, event)
        )
        // The page receives the transaction with both callbacks already attached.
        val payPage = PaymentConfirmationFragment()
        payPage.setTransaction(transaction)
        // State is reset and pending dialogs dismissed before the confirmation page is pushed.
        resetActivityState()
        dismissPending()
        pushFragment(payPage)
    }

    /**
     * Handles transfers that arrive as an RxJava Single. It subscribes on the io scheduler,
     * delivers on the main thread, and adds the disposable to RxDisposer. Success and failure
     * reach a BambooResponseCallback that carries a PaymentErrorHandler for this transaction.
     */
    private fun buildPaymentCallback(transaction: CardTransaction, event: Event): CallListener {
        return object : CallListener {
            override fun <T> onCallStarted(call: Single<T>, requestTime: Long) {
                // Casting to Single<Any> lets one callback type serve any response type T.
                @Suppress("UNCHECKED_CAST")
                (call as Single<Any>).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(
                        object : BambooResponseCallback<Any>(context!!, PaymentErrorHandler(transaction, this@CalenderFragment)) {
                            override fun handleSuccess(data: Any) {
                                // Progress is reset before any branch, so even a reply without
                                // payment data clears it.
                                resetActivityState()
                                saveTransactionResult(event, requestTime, data)
                                // The receipt opens only when the response carries payment data.
                                // Otherwise the success path ends after saving the event.
                                if (data is BambooBaseResponse<*>) {
                                    // Expects the payload to be a BambooCardTransferResponse or
                                    // null. A payload of any other type throws a
                                    // ClassCastException here.
                                    val dataModel = data.data as BambooCardTransferResponse?
                                    if (dataModel != null) {
                                        try {
                                            this@CalenderFragment.logEvent(CustomEvent.EcommercePurchaseEvent("USD",
                                                    event.amount.toDouble(),
                                                    dataModel.paymentRef,
                                                    null, null, null, null, 1))
                                        } catch (ex: Exception) {
                                            // analytics failures must not break the payment flow
                                        }

                                        // The reference number is set after the analytics attempt,
                                        // so an analytics failure does not skip it.
                                        transaction.setReferenceNumber(dataModel.paymentRef)

                                        if (dataModel.balance != null) {
                                            val card = transaction.sourceCard
                                            card.setLastBalance(dataModel.balance)
                                            card.lastBlockedAmount = if (card.lastBlockedAmount != 0L) -1L else 0L
                                            card.save()
                                        }

                                        Analytics.Companion.getInstance().logTransaction()
                                        transaction.markTransactionDone()
                                        val receiptPage = ReceiptFragment.newInstanceFromHistory(requestTime, true)
                                        pushFragmentWithFlag(receiptPage, true)
                                    }
                                }
                            }

                            // The event is marked GENERAL_ERROR on every error response. The error
                            // page only opens when errorInfo is present and the fragment is still
                            // attached to an activity.
                            override fun handleFailure(data: Any) {
                                // Progress is reset first on every failure, whatever the payload
                                // holds.
                                resetActivityState()
                                markGeneralError(event)

                                if (data is BambooBaseResponse<*>) {
                                    val code = data.status
                                    val error = data.message
                                    if (code != null) {
                                        deleteFailedTransaction(code, transaction)
                                    }
                                    if (error != null && this@CalenderFragment.activity != null) {
                                        this@CalenderFragment.logEvent(CustomEvent.EventLoggingLevel.HIGH,
                                                CustomEvent.CustomError("bamboo", CustomEvent.ErrorType.FAIL.name, error.displayMessage, error.code))
                                        handleErrorResponse(error, transaction)
                                    }
                                }
                            }

                        }
                    ).let { RxDisposer.add(it) }
            }

        }

    }

    /**
     * Takes the raw status byte from the reply. A null code leaves the transaction alone.
     */
    private fun deleteFailedTransaction(code: Byte?, transaction: CardTransaction) {
        val failCode = BambooStatus.FAIL.code
        if (code != null && code == failCode) {
            // Only the FAIL status deletes the stored transaction. Any other error code keeps it.
            transaction.deletePendingTransaction()
        }
    }

    private fun handleErrorResponse(error: BambooMessage, transaction: CardTransaction) {
        try {
            // A missing or non-numeric error code makes parseInt throw, which shows code 9999 with
            // the generic message instead. In that case the passwords are not cleared.
            showErrorFragment(Integer.parseInt(error.code), error.displayMessage, transaction)
            AuthenticationManager.getInstance().removeAllPasswords()
        } catch (e: Exception) {
            showErrorFragment(9999, getString(R.string.unknown_message), transaction)
        }

    }

    /**
     * Passes the API type, numeric code and message as arguments, then fills the title, subtitle,
     * image and amount from the transaction.
     */
    private fun showErrorFragment(code: Int, message: String, transaction: CardTransaction) {
        val errorPage = ErrorFragment()
        val bundle = Bundle()
        bundle.putString("error_api_type", "bamboo")
        bundle.putInt("error_code", code)
        bundle.putString("error_msg", message)
        errorPage.setArguments(bundle)
        // Image choice order: remote address, then resource id, then the default resource.
        if (transaction.image.hasImageUrl()) {
            errorPage.setDataWithImageUrl(transaction.title, transaction.subtitle, transaction.image.imageUrl)
        } else if (transaction.image.hasResourceId()) {
            errorPage.setDataWithImageResource(transaction.title, transaction.subtitle, transaction.image.resourceId)
        } else {
            errorPage.setDataWithImageResource(transaction.title, transaction.subtitle, 2131231422)
        }
        errorPage.setAmount(transaction.amount)
        // The tracker id is the event track id stored under "ref_num" when the transaction was
        // built.
        errorPage.setTrackerId(transaction.extras.get("ref_num"))
        pushFragment(errorPage)
    }

    /**
     * Generic so it accepts both a retrofit body, which may be null, and a Single payload of type
     * Any.
     */
    private fun <T> saveTransactionResult(event: Event, requestTime: Long, data: T) {
        // onExecuteClick opens a receipt for a DONE event only when this id is positive.
        event.setTransactionId(requestTime)
        // Only an ACH normal transfer stays PENDING. Any other result becomes DONE, including a
        // null body, because null is not an AchNormalTransferResponse.
        event.setTransactionStatus(if (data is AchNormalTransferResponse) TransactionStatus.PENDING else TransactionStatus.DONE)
        TransactionRepository.getInstance().saveEvent(event)
    }

    /**
     * Saved at once through the repository. This path sends no eventSaveRelay signal.
     */
    private fun markGeneralError(event: Event) {
        event.setTransactionStatus(TransactionStatus.GENERAL_ERROR)
        TransactionRepository.getInstance().saveEvent(event)
    }

    /**
     * Starts the loan payment page for the loan found by the event's regularEventId. The listener
     * below only updates the event afterwards.
     */
    private fun payLoanEvent(loanEvent: Event) {
        val listener = object : PayLoanFragment.PaymentCallback {
            override fun onPaymentSuccess(transaction: LoanPayment) {
                // A partial payment leaves the loan event's status unchanged. Only a payment of at
                // least the event amount marks it LOAN_PAID.
                if (transaction.paidAmount >= loanEvent.amount) {
                    loanEvent.setTransactionStatus(TransactionStatus.LOAN_PAID)
                    // Saved through the record's own save rather than saveEvent, so no
                    // eventSaveRelay signal is sent. saveEvent would skip LOAN_PAID anyway.
                    loanEvent.save()
                }
            }

            override fun onFail() {
                // A failed loan payment only dismisses pending UI; the event is not changed.
                dismissPending()
            }
        }
        val loan = TransactionRepository.getInstance().getLoan(loanEvent.regularEventId)
        PayLoanFragment.startLoanPayment(loan.loanNumber, loanEvent.amount, this, listener)
    }

    /**
     * Only publishes the event. Removing the unexecuted occurrences is left to whatever subscribes
     * to notExecuteEventRemoveIntent.
     */
    private fun emitNotExecuteRemove(event: Event) {
        notExecuteEventRemoveSubject.onNext(event)
    }

    /**
     * Slides the list by the calendar's height over 600 ms. It moves down to reveal the calendar
     * or up to hide it. Collapsed with viewHeight 400, the list moves from 0 to 400 and ends with
     * a top margin of 400.
     */
    fun toggleCalendarExpansion() {
        val startY = if (calendarExpanded) persianCalendarView.viewHeight else 0
        val endY = if (calendarExpanded) 0 else persianCalendarView.viewHeight
        val animation = TranslateAnimation(0f, 0f, startY.toFloat(), endY.toFloat())

        animation.duration = 600
        animation.setAnimationListener(object : Animation.AnimationListener {
            // Runs on a later frame, after calendarExpanded was flipped, so true here means
            // expanding. Collapsing first drops the margin to 0, and the translation from
            // viewHeight keeps the list in place as it slides up.
            override fun onAnimationStart(animation: Animation) {
                if (calendarExpanded) return
                setRecyclerTopMargin(0)
            }

            override fun onAnimationEnd(animation: Animation) {
                // Scroll paging pauses while the calendar is open and resumes once it is
                // collapsed.
                loadingMore = calendarExpanded
                if (!calendarExpanded) return
                setRecyclerTopMargin(persianCalendarView.viewHeight)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        recycleView.startAnimation(animation)
        // Flipped after startAnimation. The animation listener reads the value at start and end,
        // so it sees the new state.
        calendarExpanded = !calendarExpanded
    }

    private fun animateRecyclerTranslation(distance: Int, other: Int) {
        if (!calendarExpanded) return

        // The list moves by the height change and then keeps it as a margin. With distance 300 and
        // other 500, it slides down 200 px and ends with a top margin of 500. This does nothing
        // while the calendar is collapsed.
        val animation = TranslateAnimation(0f, 0f, 0f, (other - distance).toFloat())

        animation.duration = 200

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                setRecyclerTopMargin(other)
            }

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationStart(animation: Animation) {}
        })
        recycleView.startAnimation(animation)
    }

    /**
     * The cast requires the list to sit in a RelativeLayout. The other three margins are set to 0.
     */
    private fun setRecyclerTopMargin(margin: Int) {
        val lp = recycleView.layoutParams as RelativeLayout.LayoutParams
        lp.setMargins(0, margin, 0, 0)
        recycleView.setLayoutParams(lp)
    }

    /**
     * Public. AutoTransferStatusCallback calls it for every event it builds or updates from a
     * status reply.
     */
    fun saveEvent(event: Event) {
        TransactionRepository.getInstance().saveEvent(event)
        // The event is always saved. The save signal is skipped for PAID and LOAN_PAID.
        if (TransactionStatus.PAID != event.transactionStatus && TransactionStatus.LOAN_PAID != event.transactionStatus)
            eventSaveRelay.onNext(true)
    }


    override fun getTitleResId(): Int {
        return 1019
    }

    override fun getFooterText(): CharSequence? {
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(2131493060, group, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupAdapter and the dialogs below read lateinit listeners that setupListeners assigns.
        // setupListeners and bindViews must therefore have run before this point, or the access
        // throws.
        setupPlaceholder()
        setupRecyclerView()
        setupCalendar()

        // The two detail dialogs take no listener. The cheque dialog shares
        // eventDeleteModeListener with the delete-mode dialog.
        eventActionDialog = EventActionDialog(activity, 2131493036, true, eventActionListener)
        stateChangeDialog = EventStatusDialog(activity, 2131493039, true, eventStateChangeListener)
        deleteModeDialog = EventDeleteDialog(activity, 2131492990, true, eventDeleteModeListener)

        paymentDialog = EventDetailDialog(activity, 2131493037, true)
        installmentDialog = LoanDetailDialog(activity, 2131493155, true)
        chequeDialog = ChequeDeleteDialog(activity, 2131492988, true, eventDeleteModeListener)
    }


    /**
     * The selected cheque's execute date is stored under both keys, so readArguments reopens the
     * page at that date. When no cheque was edited, selectedEventTime is 0 and readArguments turns
     * that into the current time. arguments!! throws if the fragment was created without a bundle.
     */
    override fun onPause() {
        arguments!!.clear()
        arguments!!.putLong("pre_event_time", selectedEventTime)
        arguments!!.putLong("event_time", selectedEventTime)
        arguments!!.putInt("selected_event_position", selectedEventPosition)
        super.onPause()
    }

    override fun readArguments() {
        super.readArguments()
        if (arguments == null) {
            eventTime = DateUtil.currentTime()
            return
        }
        // A missing key falls back to now, and a stored 0 is mapped to now below.
        eventTime = arguments!!.getLong("event_time", DateUtil.currentTime())

        if (eventTime == 0L) {
            eventTime = DateUtil.currentTime()
        }
    }

    /**
     * Public entry point for a loan sync. It checks the network and registration, then requests
     * authentication with code 5661, which leads to requestLoanList.
     */
    fun updateLoans() {
        if (!NetworkUtils.isNetworkAvailable(activity, mainView)) return

        if (SettingManager.getInstance().registerStatus == RegisterStatus.WAIT_FOR_USERNAME) {
            // An unfinished registration shows a snack that opens page 1005 instead of asking for
            // authentication.
            SnackUtil.showRegisterSnack(context, mainView, View.OnClickListener { presenterHolder.openPage(1005) })
            return
        }
        AuthenticationManager.getInstance().generalAuthentication(this, 5661, true)
    }

    override fun bindViews() {
        persianCalendarView = findViewById(R.id.persian_calender_view) as PersianCalendarView
        recycleView = findViewById(R.id.event_recycler_view) as CustomRecycleView
        addEventFab = findViewById(R.id.add_event_fab) as FloatingActionButton
        floatingActionMenu = findViewById(R.id.calender_fab_menu) as FloatingActionMenu
    }

    override fun setupListeners() {
        super.setupListeners()
        recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Kept on the listener between callbacks. Both positions are refreshed on every
            // onScrolled before they are used.
            private var firstVisiblePosition: Int = 0
            private var lastVisiblePosition: Int = 0

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // The menu button hides during any drag or fling and comes back when scrolling
                // stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    floatingActionMenu.showMenuButton(true)
                } else {
                    floatingActionMenu.hideMenuButton(true)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                firstVisiblePosition = layoutManager!!.findFirstVisibleItemPosition()
                lastVisiblePosition = layoutManager!!.findLastVisibleItemPosition()

                // Scrolling up (dy of 0 counts) with the first visible row below 20 asks for the
                // previous month. Scrolling down with the last visible row past itemCount - 20
                // asks for the next one. With 100 items, row 81 triggers it. Setting firstLoad
                // blocks further requests until render() clears it. loadingMore blocks them while
                // the calendar is expanded.
                if (dy <= 0 && !loadingMore && !firstLoad && firstVisiblePosition < 20) {
                    firstLoad = true
                    loadPreviousMonthSubject.onNext(true)
                }
                if (dy > 0 && !loadingMore && !firstLoad) {
                    if (lastVisiblePosition > eventAdapter!!.itemCount - 20) {
                        firstLoad = true
                        loadNextMonthSubject.onNext(true)
                    }

                }

                (activity as MainActivity?)?.setToolbarTitle(eventAdapter!!.getDateTitle((firstVisiblePosition + lastVisiblePosition) / 2))
            }
        })

        calenderActionListener = object : CalendarDayListener {
            // Days that DateUtil.normalizeDay turns into null are dropped without a signal.
            override fun onDaySelected(day: PersianDate) {
                val persianDate = DateUtil.normalizeDay(day)
                if (persianDate != null) {
                    daySelectSubject.onNext(persianDate)
                }

            }

            // Updates the title, republishes the month, and asks for the following month 200 ms
            // later, the same sequence removeDialogProgress uses.
            override fun onMonthChanged(year: Int, month: Int) {
                baseActivity.setToolbarTitle(getTitleText())
                publishMonthChange(year, month)
                Handler().postDelayed({ loadNextMonthSubject.onNext(true) }, 200.toLong())
            }
        }

        persianCalendarView.setCalenderViewListener(object : CalenderViewListener {
            override fun onHeightChanged(distance: Int, other: Int) {
                animateRecyclerTranslation(distance, other)
            }
        })

        addEventFab.setOnClickListener { presenterHolder.openPage(1017) }

        eventHolderListener = object : EventHolderListener {
            // Only GENERAL_ERROR and READY_TO_EXECUTE events can be paid. DONE opens a receipt,
            // and any other status shows its status message.
            override fun onExecuteClick(event: Event, position: Int) {
                when (event.transactionStatus) {
                    TransactionStatus.GENERAL_ERROR, TransactionStatus.READY_TO_EXECUTE -> {
                        // A boolean resource picks destination inquiry or the owner-name lookup
                        // for the same confirmation page.
                        if (resources.getBoolean(2131034143)) {
                            initiatePayment(event)
                        } else
                            fetchOwnerName(event)
                    }
                    TransactionStatus.DONE -> {
                        // A DONE event without a stored transaction id shows the status snack
                        // instead of a receipt.
                        if (event.transactionId > 0L) {
                            val receiptPage = ReceiptFragment.newInstanceFromHistory(event.transactionId, true)
                            Analytics.Companion.getInstance().logTransaction()
                            pushFragmentWithFlag(receiptPage, true)
                        }
                        else SnackUtil.show(activity, mainView, Snackbar.LENGTH_LONG, SnackType.NORMAL, AmountFormatter.getStatusMessage(event.transactionStatus))
                    }
                    else -> SnackUtil.show(activity, mainView, Snackbar.LENGTH_LONG, SnackType.NORMAL, AmountFormatter.getStatusMessage(event.transactionStatus))
                }

            }

            override fun onItemSelected(event: Event, position: Int) {

            }

            override fun onPayLoanClick(event: Event, position: Int) {

                when (event.transactionStatus) {
                    TransactionStatus.GENERAL_ERROR, TransactionStatus.READY_TO_EXECUTE -> {
                        payLoanEvent(event)
                    }
                    TransactionStatus.DONE -> {
                        // Loan events open the receipt without checking the transaction id.
                        val receiptPage = ReceiptFragment.newInstanceFromHistory(event.transactionId, true)
                        Analytics.Companion.getInstance().logTransaction()
                        pushFragmentWithFlag(receiptPage, true)
                    }
                    else -> SnackUtil.show(activity, mainView, Snackbar.LENGTH_LONG, SnackType.NORMAL, AmountFormatter.getStatusMessage(event.transactionStatus))
                }


            }

            // The more button, a long click and the options button all open the same action dialog
            // for this event and position.
            override fun onMoreClick(event: Event, position: Int) {
                eventActionDialog!!.setEvent(event, position)
                eventActionDialog!!.show()
            }

            override fun onLongClick(event: Event, position: Int) {
                eventActionDialog!!.setEvent(event, position)
                eventActionDialog!!.show()
            }

            override fun onOptionsClick(event: Event, position: Int) {
                eventActionDialog!!.setEvent(event, position)
                eventActionDialog!!.show()
            }
        }

        eventActionListener = object : EventActionListener {
            override fun onDeleteClick(event: Event, position: Int) {
                eventActionDialog!!.dismiss()
                // Auto-executing payments need authentication before cancelling: 5660 for IBAN
                // targets, 5659 otherwise. Other payments offer the delete-mode choice. Event
                // types other than payment and cheque only close the dialog.
                if (event.eventType === EventType.PAYMENT) {
                    if (event.isAutoExecute) {
                        selectedEvent = event
                        AuthenticationManager.getInstance().generalAuthentication(this@CalenderFragment, if (event.targetType == AccountType.IBAN.ordinal) 5660 else 5659)
                    } else {
                        deleteModeDialog!!.setEvent(event)
                        deleteModeDialog!!.show()
                    }
                } else if (event.eventType === EventType.CHEQUE) {
                    eventActionDialog!!.dismiss()
                    chequeDialog!!.setCheque(event)
                    chequeDialog!!.show()
                }
            }

            // INSTALLMENT events open the loan detail dialog. Every other type uses the payment
            // detail dialog.
            override fun onDetailsClick(event: Event, position: Int) {
                eventActionDialog!!.dismiss()
                if (event.eventType === EventType.INSTALLMENT) {
                    installmentDialog!!.setLoanEvent(event)
                    installmentDialog!!.show()
                } else {
                    paymentDialog!!.setEvent(event)
                    paymentDialog!!.show()
                }
            }

            // Cheques open the edit page. Any other type opens the status dialog, whose choice
            // returns through eventStateChangeListener.
            override fun onEditClick(event: Event, position: Int) {
                eventActionDialog!!.dismiss()
                if (EventType.CHEQUE === event.eventType) {
                    // A cheque whose execute date is now or past cannot be edited.
                    if (event.executeDate <= DateUtil.currentTime()) {
                        SnackUtil.show(activity, mainView, Snackbar.LENGTH_LONG, SnackType.WARNING, getString(2131689825))
                        return
                    }
                    // Remembered so onPause can reopen the calendar at this cheque's date.
                    selectedEventTime = event.executeDate
                    selectedEventPosition = position
                    val bundle = Bundle()
                    bundle.putBoolean("CHEQUE_EDIT_MODE", true)
                    // A cheque must already be stored to be edited. event.id!! throws otherwise.
                    bundle.putLong("CHEQUE_ID", event.id!!)
                    bundle.putLong("CHEQUE_SOURCE_ID", event.sourceId)
                    // Page 1021 opens in edit mode with the cheque id and its source card id.
                    presenterHolder.openPage(1021, bundle)
                } else {
                    stateChangeDialog!!.setEvent(event, position)
                    stateChangeDialog!!.show()
                }
            }

        }

        eventStateChangeListener = object : EventStateChangeListener {
            override fun onStateChanged(event: Event?, position: Int) {
                // A null event throws here.
                eventStateChangeSubject.onNext(event!!)
                stateChangeDialog!!.dismiss()
            }
        }

        eventDeleteModeListener = object : EventDeleteModeListener {
            // Delete-all publishes to absoluteEventRemoveSubject through showEventDeletedSnack,
            // which also shows the event's title.
            override fun onDeleteAll(event: Event) {
                showEventDeletedSnack(event)
                deleteModeDialog!!.dismiss()
            }

            override fun onDeleteNotExecuted(event: Event) {
                emitNotExecuteRemove(event)
                deleteModeDialog!!.dismiss()
            }

            override fun onRemoveCheque(event: Event) {
                // Kept until authentication returns with code 5663.
                pendingRemoveEvent = event
                AuthenticationManager.getInstance().generalAuthentication(this@CalenderFragment, 5663, true)
            }

        }

    }

    /**
     * Shows a progress message, then sends the cheque number and the source deposit number.
     * RemoveChequeCallback publishes the removal only after a successful reply.
     */
    private fun removeCheque(authenticatedBuilder: BaseRequest.Builder, event: Event?) {
        showErrorMessage(getString(2131689672), getString(2131689674))
        // Needs a non-null event and a known source card; either !! throws otherwise.
        val request = RemoveChequeRequest.Builder(authenticatedBuilder).chequeNumber(event!!.chequeNumber).sourceDeposit(AccountManager.getInstance().getAccountCard(event.sourceId)!!.depositNumber).build()
        val call = AppSession.getInstance()
                .getService(ChequeService::class.java).removeCheque(request)
        call.enqueue(RemoveChequeCallback(event, getBaseActivity(), "remove_cheque"))
    }

    override fun setupRecyclerView() {
        layoutManager = LinearLayoutManager(baseActivity)
        recycleView.setLayoutManager(layoutManager)
        // With no item animator, the range notifications in render() apply without row animations.
        recycleView.setItemAnimator(null)
        setupAdapter()
    }

    /**
     * Starts with an empty list. Each render replaces the adapter's events.
     */
    override fun setupAdapter() {
        eventAdapter = EventAdapter(activity, eventHolderListener, ArrayList<Event>())
        recycleView.setAdapter(eventAdapter)
    }

    /**
     * Passes the listener, the day of every stored event and eventTime to the calendar view, and
     * hides its controller.
     */
    private fun setupCalendar() {
        persianCalendarView.setupCalendar(childFragmentManager, calenderActionListener, eventDays, eventTime, null, null)
        persianCalendarView.setControllerVisible(false)
        Handler().postDelayed({
            publishMonthChange(persianCalendarView.year, persianCalendarView.month)
            // On first setup, the month change waits 200 ms and the next-month load waits another
            // 200 ms after that.
            Handler().postDelayed({ loadNextMonthSubject.onNext(true) }, 200.toLong())
        }, 200.toLong())

    }

    private fun scrollToEventDay(events: ArrayList<Event>, eventTime: Long) {
        // Offset of the current time zone in milliseconds, taken from a new PersianDate.
        val offset = PersianDate().timezoneOffset

        // scroll to the first event on the same local day
        for (i in 0 until events.size) {
            val event = events[i]
            // Adding the timezone offset before the integer division by 86400000 ms compares local
            // calendar days, not UTC days. With offset 3600000, an executeDate of 82800000 (23:00
            // UTC on day 0) gives 86400000 / 86400000 = 1, so it counts as local day 1.
            if ((event.executeDate + offset) / DateUtils.DAY_IN_MILLIS == (eventTime + offset) / DateUtils.DAY_IN_MILLIS) {
                recycleView.smoothScrollToPosition(i)
                break
            }
        }

    }

    /**
     * One day per event, so days with several events appear more than once.
     */
    private val eventDays: ArrayList<CalendarDate>
        get() {
            // Loads every Event row through SugarRecord on each read, so the work grows with the
            // table.
            val allEvents = SugarRecord.listAll(Event::class.java)
            val days = ArrayList<CalendarDate>()
            allEvents.forEach { days.add(it.executeDay) }
            return days
        }

    /**
     * Publishes the removal first, then shows the event title formatted into
     * R.string.event_deleted.
     */
    private fun showEventDeletedSnack(event: Event) {
        absoluteEventRemoveSubject.onNext(event)
        SnackUtil.show(activity, recycleView, Snackbar.LENGTH_SHORT, SnackType.INFO, String.format(getString(R.string.event_deleted), event.title))
    }


    /**
     * Request codes map to the follow-up action. 5659 and 5660 read selectedEvent, and 5663 reads
     * pendingRemoveEvent; each was stored just before authentication was requested.
     */
    override fun onAuthenticationComplete(requestCode: Int, authenticatedBuilder: BaseRequest.Builder, requestTime: Long) {
        // Any request code not listed is ignored.
        when (requestCode) {
            5659 -> requestCancelAutoTransfer(authenticatedBuilder)
            5660 -> requestCancelAutoAchTransfer(authenticatedBuilder)
            5661 -> requestLoanList(authenticatedBuilder)
            5662 -> requestAutoEventList(authenticatedBuilder)
            5663 -> removeCheque(authenticatedBuilder, pendingRemoveEvent)
            5664 -> processLoanList(authenticatedBuilder)
        }

    }

    /**
     * Every request code gets the same authentication error snack.
     */
    override fun onRegisterNotComplete(requestCode: Int, requestTime: Long, fragment: AppPageFragment?) {
        SnackUtil.showAuthenticationError(this)
    }

    /**
     * Pairs the authenticated builder with selectedEvent. The cancel itself is done by whatever
     * subscribes to autoTransferCancelIntent.
     */
    private fun requestCancelAutoTransfer(authenticatedBuilder: BaseRequest.Builder) {
        showErrorMessage(getString(2131689672), getString(2131689667))
        autoTransferCancelSubject.onNext(Pair.create(authenticatedBuilder, selectedEvent))
    }

    /**
     * Same as requestCancelAutoTransfer, but publishes to the ACH cancel subject. Authentication
     * code 5660 is used for IBAN targets.
     */
    private fun requestCancelAutoAchTransfer(authenticatedBuilder: BaseRequest.Builder) {
        showErrorMessage(getString(2131689672), getString(2131689667))
        autoAchTransferCancelSubject.onNext(Pair.create(authenticatedBuilder, selectedEvent))
    }

    private fun requestAutoEventList(authenticatedBuilder: BaseRequest.Builder) {
        requestCount++
        showErrorMessage(getString(2131689672), getString(2131689668))
        // Fetches a single page of up to 1000 auto events starting at offset 0.
        val request = AutoEventListRequest.Builder(authenticatedBuilder)
                .offset(0)
                .length(1000)
                .build()
        val call = AppSession.getInstance()
                .getService(AutoEventService::class.java).getAutoEventList(request)
        call.enqueue(AutoEventCallback(this, authenticatedBuilder, getBaseActivity(), "get_auto_event_list", false))
    }

    /**
     * Public. It asks for the status of one auto transfer by serial. Its callback lowers
     * requestCount only while pendingCount is zero.
     */
    fun getTrackingStatusAutoDepositTransfer(authenticatedBuilder: BaseRequest.Builder, scheduleId: Long, serial: String) {
        requestCount++
        showErrorMessage(getString(2131689672), getString(2131689673))
        val request = AutoTransferStatusRequest.Builder(authenticatedBuilder)
                .serial(serial)
                .build()
        // The length is set on the built request rather than through the builder.
        request.setLength(1000)
        val call = AppSession.getInstance()
                .getService(AutoTransferApi::class.java).getAutoTransferStatus(request)
        call.enqueue(AutoTransferStatusCallback(scheduleId, getBaseActivity(), "get_auto_transfer_status", false))
    }

    private fun requestLoanList(authenticatedBuilder: BaseRequest.Builder) {
        // A loan sync starts the counter at 1. Each detail, auto-event or auto-transfer status
        // request then adds one.
        requestCount = 1
        showErrorMessage(getString(2131689672), getString(2131689670))
        // One request of up to 1000 loans, handled by LoanListCallback with this fragment.
        val request = LoanListRequest.Builder(authenticatedBuilder).length(1000).build()
        AppSession.getInstance().getService(LoanService::class.java).getLoanList(request).enqueue(LoanListCallback(this, getBaseActivity(), "get_loan_list", false))
    }

    /**
     * The 7-day end is computed here and handed to LoanDetailCallback. It is not placed in the
     * request itself.
     */
    private fun requestLoanDetail(authenticatedBuilder: BaseRequest.Builder, loanBean: LoanListResponse.LoanBean) {
        requestCount++
        showErrorMessage(getString(2131689672), getString(2131689669))
        // Loan details are requested with a window ending 7 days from now.
        val to = DateUtil.addDays(DateUtil.currentTime(), 7)
        val request = LoanDetailRequest.Builder(authenticatedBuilder)
                .loanNumber(loanBean.loanNumber)
                .hasDetail(1).length(1000).build()
        AppSession.getInstance().getService(LoanService::class.java).getLoanDetail(request).enqueue(LoanDetailCallback(this, loanBean, to, getBaseActivity(), "get_loan_detail", false))
    }

    /**
     * Every failure path resets the activity state and dismisses pending UI, so a failed request
     * never leaves progress showing. Nested, not inner: the loan and auto-event callbacks beside
     * this file extend it, so it acts on the activity it is given, as the page's own
     * resetActivityState and dismissPending do.
     */
    abstract class RequestCallback<T> : ApiCallback3<T> {
        /**
         * The helpers below dereference it with !!, so a null activity throws on the first failure
         * callback.
         */
        private val baseActivity: BaseActivity?

        constructor(activity: BaseActivity?, requestType: String?) : super(activity, requestType) {
            baseActivity = activity
        }

        constructor(activity: BaseActivity?, requestType: String?, isErrorMessageCanceledClickable: Boolean) : super(activity, requestType, isErrorMessageCanceledClickable) {
            baseActivity = activity
        }

        private fun resetActivityState() {
            baseActivity!!.stopProgress()
            baseActivity.clearProgressState()
        }

        private fun dismissPending() {
            baseActivity!!.hideDetailDialog()
        }

        override fun onResponseFailed(call: Call<T>, response: Response<T>) {
            resetActivityState()
            dismissPending()
        }

        override fun onUnauthorized(call: Call<T>, response: Response<T>) {
            resetActivityState()
            dismissPending()
        }

        override fun onServerError(call: Call<T>, response: Response<T>) {
            resetActivityState()
            dismissPending()
        }

        override fun onResponseError(call: Call<T>, response: Response<T>, errorMsg: String) {
            resetActivityState()
            dismissPending()
        }

        override fun onNetworkFailure(call: Call<T>, t: Throwable) {
            resetActivityState()
            dismissPending()
        }

        override fun onCanceled(call: Call<T>) {
            resetActivityState()
            dismissPending()
        }
    }


    /**
     * Normalises the amount with parseAmount and drops any fraction with toLong. It then asks for
     * the owner of event.target, and the returned name opens the payment confirmation. Errors go
     * to NoOpErrorListener.
     */
    private fun initiatePayment(event: Event) {
        val amount = AmountFormatter.parseAmount(event.amount.toString()).toLong().toString()


        RequestHandler.getInstance().inquireOwner(baseActivity, mainView,
                event.target,
                amount,
                RequestHandler.OwnerCallback { showPaymentConfirmation(event, it) },
                NoOpErrorListener)
    }

    /**
     * Range notifications pass a count of endIndex - startIndex. Start 10 and end 25 means 15 rows
     * from index 10. Without an inserted, removed or changed flag, the whole list is refreshed.
     */
    override fun render(state: CalenderState) {
        // The list is replaced before any notification, so the ranges refer to the new list.
        eventAdapter!!.events = state.events
        if (state.isInserted) eventAdapter!!.notifyItemRangeInserted(state.startIndex, state.endIndex - state.startIndex)
        else if (state.isRemoved) eventAdapter!!.notifyItemRangeRemoved(state.startIndex, state.endIndex - state.startIndex)
        else if (state.isChanged) eventAdapter!!.notifyItemRangeChanged(state.startIndex, state.endIndex - state.startIndex)
        else eventAdapter!!.notifyDataSetChanged()

        // Scrolls only when the state asks for it, to the local day of state.eventTime.
        if (state.isScrollByPosition) scrollToEventDay(state.events, state.eventTime)

        // Error messages are long and of the ERROR type. Other messages are short and WARNING.
        if (!TextUtils.isEmpty(state.message)) SnackUtil.show(activity, recycleView, if (state.isMessageError) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT, if (state.isMessageError) SnackType.ERROR else SnackType.WARNING, state.message)
        // Clearing firstLoad here re-enables the scroll-triggered month loads once a result has
        // been drawn.
        firstLoad = false
    }

    private fun setupPlaceholder() {

    }

    /**
     * CalenderViewBinder receives this fragment as its view and is wrapped as the page's
     * MviPresenter.
     */
    override fun createPresenter(): MviPresenter<*, *> {
        return PresenterWrapper<CalenderState>(CalenderViewBinder(this))
    }

    override fun onCardInformationNotComplete(requestCode: Int, requestTime: Long) {
    }

    //////////Relay
    override fun monthChangedIntent(): Observable<Pair<Int, Int>> {
        // Each intent method returns its subject typed as Observable, so callers see only the
        // observable side.
        return monthChangedSubject
    }

    override fun loadNextMonthIntent(): Observable<Boolean> {
        return loadNextMonthSubject
    }

    override fun loadPreviousMonthIntent(): Observable<Boolean> {
        return loadPreviousMonthSubject
    }

    override fun eventStateChangeIntent(): Observable<Event> {
        return eventStateChangeSubject
    }

    override fun eventRemoveIntent(): Observable<Event> {
        return eventRemoveSubject
    }

    override fun absoluteEventRemoveIntent(): Observable<Event> {
        return absoluteEventRemoveSubject
    }

    override fun notExecuteEventRemoveIntent(): Observable<Event> {
        return notExecuteEventRemoveSubject
    }

    override fun autoTransferCancelIntent(): Observable<Pair<BaseRequest.Builder, Event>> {
        return autoTransferCancelSubject
    }

    override fun autoAchTransferCancelIntent(): Observable<Pair<BaseRequest.Builder, Event>> {
        return autoAchTransferCancelSubject
    }

    override fun daySelectIntent(): Observable<PersianDate> {
        return daySelectSubject
    }

    override fun eventSaveIntent(): Observable<Boolean> {
        return eventSaveRelay
    }

    override fun backPressIntent(): Observable<Boolean> {
        return backPressRelay
    }

    /**
     * Follows the calendar view's current date title. onMonthChanged pushes it to the toolbar.
     */
    override fun getTitleText(): CharSequence {
        return persianCalendarView.dateTitle
    }

    /**
     * Back first collapses an expanded calendar and consumes the press. Only otherwise is it
     * published and passed up.
     */
    override fun handleBackPress(): Boolean {
        if (calendarExpanded) {
            toggleCalendarExpansion()
            return true
        }
        backPressRelay.onNext(true)
        return super.handleBackPress()
    }

    private var rootLayout: ViewGroup? = null
    private var dpvCalender: PersianCalendarView? = null

    /**
     * Number of status replies still awaited from makeAutoTransferRequests. While it is above
     * zero, AutoTransferStatusCallback counts it down instead of requestCount.
     */
    private var pendingCount = 0
    /**
     * Posted once through EventBus when a batch finishes, then cleared.
     */
    private var cachedEntries: MutableList<CalendarEntry?>? = null

    /** The events still to be executed: the ones whose auto transfer's status can change. */
    private val eventList: List<Event>
        get() = TransactionRepository.getInstance().pendingEvents

    /**
     * Sends one status request for each pending event and counts the replies in pendingCount. With
     * no pending events, it finishes at once.
     */
    private fun makeAutoTransferRequests() {
        val events = eventList

        pendingCount = events.size
        if (pendingCount == 0) {
            onAllRequestsDone()
        } else {
            for (event in events) {
                // A new service instance is created from ServiceProvider for each event.
                val receiveAutoTransferStatusService: ReceiveAutoTransferStatusService =
                    ServiceProvider.getInstance()
                        .create(ReceiveAutoTransferStatusService::class.java)

                // Each payload is a JSON object that DataGenerator fills with token and device id,
                // plus the event's regular id under "regularAutoTransferId".
                val payload =
                    DataGenerator.attachTokenAndDeviceId(JSONObject())
                payload.put("regularAutoTransferId", event.getRegularEventId())
                val payloadBody =
                    RequestBody.create(MediaType.parse("application/json"), payload.toString())
                val call = receiveAutoTransferStatusService.execute(payloadBody)
                call.enqueue(
                    AutoTransferStatusCallback(
                        event.getRegularEventId(),
                        activity,
                        context!!.getString(R.string.calendar_data_received)
                    )
                )
            }
        }
    }

    /**
     * Stops progress and posts cachedEntries only when the list is non-empty. It then sets the
     * field to null, so a second call posts nothing.
     */
    private fun onAllRequestsDone() {
        baseActivity.stopProgress()
        if (!cachedEntries.isNullOrEmpty()) {
            EventBus.getDefault()
                .post(object : DateTimeEvent() {
                    public override val dateTimeEntries: MutableList<CalendarEntry?>?
                        get() = cachedEntries
                })
            cachedEntries = null
        }
    }

    /**
     * Inner so it can call saveEvent, getString and the fragment's counters. regularEventId
     * selects which stored payment events a reply updates.
     */
    private inner class AutoTransferStatusCallback(
        private val regularEventId: Long,
        activity: BaseActivity?,
        message: String?,
        cancelable: Boolean = false
    ) :
        RequestCallback<AutoTransferStatusResponse?>(activity, message, cancelable) {
        override fun onResponse(
            call: Call<AutoTransferStatusResponse?>,
            response: Response<AutoTransferStatusResponse?>
        ) {
            // An unsuccessful reply goes to the base onResponse and skips the event updates and
            // counters below.
            if (!response.isSuccessful) {
                super.onResponse(call, response)
                return
            }
            val autoTransferStatusResponse = response.body()
            val events = TransactionRepository.getInstance()
                .getPaymentEventsForRegular(regularEventId)

            // With no stored events for this regular id, one event is built per returned transfer.
            // Otherwise the returned transfers update stored events by index.
            if (events == null || events.isEmpty()) {
                for (autoTransfer in autoTransferStatusResponse!!.autoTransferBeansList) {
                    val builder = Event.AutoTransferEventBuilder()
                    builder
                        .amount(autoTransfer.requestedAmount!!)
                        .title(String.format(getString(R.string.auto_payment_title), autoTransfer.serial))
                        .executeDate(autoTransfer.transactionDate!!)
                        .regularEventId(regularEventId)
                        .target(autoTransfer.destinationDepositNumber)
                        .notificationDate(1.toShort())
                        .transactionStatus(
                            TransactionStatus.getTransactionStatusByAutoTransferStatus(
                                autoTransfer.autoTransferStatus
                            )
                        )
                    val event = builder.build()
                    // saveEvent also signals the presenter unless the mapped status is PAID or
                    // LOAN_PAID.
                    saveEvent(event)
                }
            } else {
                for (autoTransfer in autoTransferStatusResponse!!.autoTransferBeansList) {
                    // The transaction count ends with "_<n>", the 1-based index of the stored event
                    val subStringIndex =
                        autoTransfer.transactionCount.indexOf("_") + 1
                    val subStringTransactionCount =
                        autoTransfer.transactionCount.substring(subStringIndex)
                    val event = events.getOrNull(subStringTransactionCount.toInt() - 1) ?: continue
                    event.transactionStatus =
                        TransactionStatus.getTransactionStatusByAutoTransferStatus(autoTransfer.autoTransferStatus)
                    saveEvent(event)
                }
            }

            // With pendingCount 2, two replies bring it to 0 and call onAllRequestsDone, and
            // requestCount is left unchanged.
            if (pendingCount > 0) {
                pendingCount--
                if (pendingCount == 0) {
                    onAllRequestsDone()
                }
            } else {
                requestCount--
                if (requestCount == 0) {
                    removeDialogProgress()
                }
            }
        }
    }

    /**
     * Only a successful reply publishes the event to eventRemoveSubject. The failure overrides in
     * RequestCallback reset progress.
     */
    private inner class RemoveChequeCallback(
        private val event: Event?,
        activity: BaseActivity?,
        message: String
    ) :
        RequestCallback<RemoveChequeResponse?>(activity, message) {
        override fun onResponse(
            call: Call<RemoveChequeResponse?>,
            response: Response<RemoveChequeResponse?>
        ) {
            if (!response.isSuccessful) {
                super.onResponse(call, response)
                return
            }
            // event!! throws if no cheque was stored in pendingRemoveEvent before authentication.
            eventRemoveSubject.onNext(event!!)
        }
    }

    companion object
}
