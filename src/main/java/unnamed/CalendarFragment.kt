/*
 * Shows a scrolling list of calendar events under a collapsible Persian calendar view and acts as
 * the view of an MVI-style EventListPresenter. User actions are pushed into BehaviorSubjects that
 * the presenter reads as intents, and the presenter's EventListState comes back through render,
 * which also clears loadingNext so that scrolling can request the next page. When the user is
 * logged in, onCreate starts an authenticated sync chain: first the loan list, then loan details
 * and the auto-event list, then one auto-transfer status request per serial. Each step writes
 * loans and events into TransactionRepository, and refreshCalendar runs once pendingRequests falls
 * to zero. Every authentication result returns through onAuthenticationComplete, which dispatches
 * on the register code. Executing a due event goes through an owner inquiry to a payment
 * confirmation, and the outcome is written back onto the event.
 */
package unnamed

import com.lannedor.mbank.network.service.LoanService
import com.orm.SugarRecord
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.component.BaseActivity
import com.lannedor.mbank.component.MainActivity
import com.lannedor.mbank.databaseModel.Event
import com.lannedor.mbank.view.dialogs.LoanDetailDialog
import com.lannedor.mbank.databaseModel.Loan
import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.databaseModel.RegularEvent
import com.lannedor.mbank.view.dialogs.EventDetailDialog
import com.lannedor.mbank.view.dialogs.EventStatusDialog
import com.lannedor.mbank.view.dialogs.EventDeleteDialog
import com.lannedor.mbank.view.dialogs.ChequeDeleteDialog
import com.lannedor.mbank.enums.AccountType
import com.lannedor.mbank.enums.EventType
import com.lannedor.mbank.enums.LoanStatus
import com.lannedor.mbank.enums.LoanType
import com.lannedor.mbank.enums.RegisterStatus
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.enums.TransactionStatus
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.bamboo.base.BambooStatus
import com.lannedor.mbank.network.request.AutoEventListRequest
import com.lannedor.mbank.network.request.AutoTransferStatusRequest
import com.lannedor.mbank.network.request.LoanDetailRequest
import com.lannedor.mbank.network.request.LoanListRequest
import com.lannedor.mbank.network.request.OwnerRequest
import com.lannedor.mbank.network.request.RemoveChequeRequest
import com.lannedor.mbank.network.response.AchNormalTransferResponse
import com.lannedor.mbank.network.response.AutoEventListResponse
import com.lannedor.mbank.network.response.AutoTransferStatusResponse
import com.lannedor.mbank.network.response.LoanDetailResponse
import com.lannedor.mbank.network.response.LoanListResponse
import com.lannedor.mbank.network.response.OwnerResponse
import com.lannedor.mbank.network.response.RemoveChequeResponse
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.CustomRecycleView
import com.lannedor.mbank.view.PersianCalendarView
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import java.util.ArrayList
import java.util.HashMap
import java.util.TimeZone
import retrofit2.Call
import retrofit2.Response

/**
 * The fragment is both the presenter's view and the AuthenticationListener passed to every
 * authenticate and requestAuthentication call it makes. Each register code it requests therefore
 * comes back to onAuthenticationComplete.
 */
class CalendarFragment : BaseFragment(), EventListView, AuthenticationListener {
    private lateinit var persianCalendarView: PersianCalendarView
    private lateinit var calenderActionListener: DateSelectListener
    private lateinit var eventHolderListener: EventHolderListener
    private lateinit var eventActionListener: EventActionListener
    private lateinit var eventStateChangeListener: EventStateChangeListener
    private lateinit var eventDeleteModeListener: EventDeleteModeListener
    private lateinit var recycleView: CustomRecycleView
    /**
     * Created in setupViews. The scroll listener dereferences it with !!, so setupViews must have
     * run before the list can scroll.
     */
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Starts with an empty list in setupAdapter. render replaces its events with each new state's
     * list before sending the range notifications.
     */
    private var calendarAdapter: EventAdapter? = null
    /**
     * Built in onViewCreated. The item callbacks use !! on it, so they assume the view has been
     * created.
     */
    private var eventActionDialog: EventActionsView? = null
    private var eventDetailDialog: EventDetailDialog? = null
    private var loanDetailDialog: LoanDetailDialog? = null

    private var eventStatusDialog: EventStatusDialog? = null
    private var deleteEventDialog: EventDeleteDialog? = null
    private var deleteChequeDialog: ChequeDeleteDialog? = null
    private lateinit var addEventFab: FloatingActionButton
    /**
     * Set when an auto-executing payment is deleted. It carries that event across the asynchronous
     * authentication until emitAutoTransferCancel or emitAchTransferCancel pairs it with the
     * returned request builder.
     */
    private var selectedEvent: Event? = null

    /**
     * Filled by fetchLoanList's success handler and read by processLoans under code 5664.
     * processLoans uses !!, so it depends on that success having happened first.
     */
    private var loans: List<LoanListResponse.LoanBean>? = null

    /**
     * Initial millis handed to the calendar view in setupCalendar. loadArguments replaces 0 with
     * the current time.
     */
    private var eventTime: Long = 0
    /**
     * Flipped synchronously at the end of toggleCalendar, so the animation listeners, which fire
     * on later frames, already see the new value.
     */
    private var calendarExpanded: Boolean = false
    /**
     * Starts true so that scroll events cannot request a page before the first render. Both scroll
     * branches set it before emitting, and only render clears it, so at most one page load is
     * outstanding.
     */
    private var loadingNext: Boolean = true
    /**
     * Written only in toggleCalendar's onAnimationEnd, where it takes the value of
     * calendarExpanded. While the calendar is expanded, the scroll listener therefore requests no
     * pages.
     */
    private var loadingPrevious: Boolean = false
    /**
     * Holds the executeDate of the cheque last opened for editing. onPause writes it as
     * event_time, and it is 0 when no cheque was edited.
     */
    private var selectedEventId: Long = 0
    private var selectedPosition: Int = 0
    /**
     * Cheque waiting for authentication code 5663. onAuthenticationComplete hands it to
     * removeCheque.
     */
    private var pendingEvent: Event? = null
    /**
     * Counts outstanding sync calls. fetchLoanList resets it to 1 and each detail, auto-event or
     * status request adds one. Each success handler subtracts one, and the detail, auto-event and
     * status handlers call refreshCalendar when it reaches zero.
     */
    private var pendingRequests: Int = 0
    /**
     * True from beginRequest until the last onRequestDone. While it is set, title changes are
     * stored in titleText instead of being pushed to the toolbar.
     */
    private var busy: Boolean = false
    /**
     * Requests started by beginRequest and not yet finished by onRequestDone. checkRegistration
     * resets it to 0 before a new sync.
     */
    private var pendingCount: Int = 0
    /**
     * executeDate of the item in the middle of the visible range. refreshCalendar reopens that
     * day's month, or the current time's month while this is still 0.
     */
    private var selectedDayMillis: Long = 0
    private lateinit var floatingActionMenu: FloatingActionMenu
    /**
     * A BehaviorSubject replays its latest value to a new subscriber, so an emission made before
     * the presenter subscribes is still delivered once.
     */
    private val monthChangedSubject = BehaviorSubject.create<Pair<Int, Int>>()
    private val loadNextSubject = BehaviorSubject.create<Boolean>()
    private val loadPreviousSubject = BehaviorSubject.create<Boolean>()
    private val eventStateSubject = BehaviorSubject.create<Event>()
    private val eventRemoveSubject = BehaviorSubject.create<Event>()
    private val absoluteEventRemoveSubject = BehaviorSubject.create<Event>()
    private val notExecuteEventRemoveSubject = BehaviorSubject.create<Event>()
    private val autoTransferCancelSubject = BehaviorSubject.create<Pair<BaseRequest.Builder, Event>>()
    private val autoAchTransferCancelSubject = BehaviorSubject.create<Pair<BaseRequest.Builder, Event>>()
    private val daySelectSubject = BehaviorSubject.create<CalendarDate>()
    private val eventSaveSubject = BehaviorSubject.create<Boolean>()
    private val backPressSubject = BehaviorSubject.create<Boolean>()
    /**
     * Title deferred while busy. An empty value tells onRequestDone to restore the activity's
     * action bar title instead.
     */
    private var titleText = ""

    /**
     * Adds one executeDay per pending event, so a day with two events appears twice. The !! throws
     * if the repository returns null. The list is built fresh on each read and is only handed to
     * the calendar view in setupCalendar.
     */
    val eventDays: ArrayList<CalendarDate>
        get() {
            val allEvents = TransactionRepository.getInstance().pendingEvents
            val calenderDateList = ArrayList<CalendarDate>()
            for (event in allEvents!!) {
                calenderDateList.add(event.executeDay)
            }
            return calenderDateList
        }

    /**
     * Each call builds a new presenter over a new EventRepository.
     */
    override fun createPresenter(): BasePresenter<*, *> {
        return EventListPresenter(EventRepository())
    }

    /**
     * Every intent accessor returns the same subject instance on each call, so the listeners'
     * onNext calls reach whatever the presenter subscribed to.
     */
    override fun loadNextMonthIntent(): Observable<Boolean> {
        return loadNextSubject
    }

    override fun loadPreviousMonthIntent(): Observable<Boolean> {
        return loadPreviousSubject
    }

    override fun eventStateChangeIntent(): Observable<Event> {
        return eventStateSubject
    }

    override fun notExecuteEventRemoveIntent(): Observable<Event> {
        return notExecuteEventRemoveSubject
    }

    override fun absoluteEventRemoveIntent(): Observable<Event> {
        return absoluteEventRemoveSubject
    }

    override fun autoTransferCancelIntent(): Observable<Pair<BaseRequest.Builder, Event>> {
        return autoTransferCancelSubject
    }

    override fun autoAchTransferCancelIntent(): Observable<Pair<BaseRequest.Builder, Event>> {
        return autoAchTransferCancelSubject
    }

    override fun eventRemoveIntent(): Observable<Event> {
        return eventRemoveSubject
    }

    override fun daySelectIntent(): Observable<CalendarDate> {
        return daySelectSubject
    }

    override fun monthChangedIntent(): Observable<Pair<Int, Int>> {
        return monthChangedSubject
    }

    override fun eventSaveIntent(): Observable<Boolean> {
        return eventSaveSubject
    }

    override fun backPressIntent(): Observable<Boolean> {
        return backPressSubject
    }

    // The presenter's names. A scroll past the end appends the next month and a scroll past the
    // start puts the previous month in front (EventRepository.loadAllEvents / loadRegularEvents).
    override fun loadAllEventsIntent(): Observable<Boolean> {
        return loadNextSubject
    }

    override fun loadRegularEventsIntent(): Observable<Boolean> {
        return loadPreviousSubject
    }

    // After a delete, the month of the deleted event is read again; when only the unexecuted
    // occurrences go, the event's title comes back as the message.
    override fun loadEventsForDayIntent(): Observable<Event> {
        return absoluteEventRemoveSubject
    }

    override fun loadEventsWithTitleIntent(): Observable<Event> {
        return notExecuteEventRemoveSubject
    }

    /**
     * Shares backPressSubject with backPressIntent. A back press that is not used to collapse the
     * calendar emits to both.
     */
    override fun resetStateIntent(): Observable<Boolean> {
        return backPressSubject
    }

    /**
     * Shares eventSaveSubject with eventSaveIntent. saveEvent fires it only for events whose
     * status is neither PAID nor LOAN_PAID.
     */
    override fun updateViewsIntent(): Observable<Boolean> {
        return eventSaveSubject
    }

    /**
     * eventTime falls back to now in three cases: there are no arguments, the key is missing, or
     * the stored value is 0. The last case matters because onPause writes selectedEventId under
     * event_time, and that value stays 0 unless a cheque was edited.
     */
    override fun loadArguments() {
        super.loadArguments()
        if (arguments == null) {
            eventTime = DateUtils.nowMillis()
            return
        }
        eventTime = arguments!!.getLong("event_time", DateUtils.nowMillis())
        if (eventTime == 0L) {
            eventTime = DateUtils.nowMillis()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_calender, container, false)
    }

    override fun findViews() {
        persianCalendarView = findViewById(R.id.persian_calender_view) as PersianCalendarView
        recycleView = findViewById(R.id.event_recycler_view) as CustomRecycleView
        addEventFab = findViewById(R.id.add_event_fab) as FloatingActionButton
        floatingActionMenu = findViewById(R.id.calender_fab_menu) as FloatingActionMenu
    }

    override fun getFragmentId(): Int {
        return 1019
    }

    override fun getPageSubtitle(): CharSequence? {
        return null
    }

    override fun getPageTitle(): CharSequence {
        return getString(R.string.calender)
    }

    /**
     * setupAdapter and setupCalendar read the lateinit listeners assigned here. This must run
     * before onViewCreated's calls, or they throw UninitializedPropertyAccessException. The
     * dialogs built in onViewCreated also capture these listener objects.
     */
    override fun setupListeners() {
        super.setupListeners()
        recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var firstVisibleItemPosition: Int = 0
            var lastVisibleItemPosition: Int = 0

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The FAB menu hides as soon as the list moves and comes back only when scrolling
                // settles to idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    floatingActionMenu.showMenuButton(true)
                } else {
                    floatingActionMenu.hideMenuButton(true)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                firstVisibleItemPosition = layoutManager!!.findFirstVisibleItemPosition()
                lastVisibleItemPosition = layoutManager!!.findLastVisibleItemPosition()

                // A dy of 0, which RecyclerView reports after a layout pass, counts as upward.
                // Loading is blocked while either flag is set. For example, with 100 items,
                // scrolling down triggers the next month once the last visible position passes 80,
                // and scrolling up triggers the previous month once the first visible position is
                // below 20.
                if (dy <= 0 && !loadingPrevious && !loadingNext && firstVisibleItemPosition < 20) {
                    loadingNext = true
                    loadPreviousSubject.onNext(true)
                }
                if (dy > 0 && !loadingPrevious && !loadingNext
                        && lastVisibleItemPosition > calendarAdapter!!.itemCount - 20) {
                    loadingNext = true
                    loadNextSubject.onNext(true)
                }

                // Both positions are NO_POSITION when the list is empty. Returning here keeps the
                // adapter lookup below from indexing with -1.
                if (firstVisibleItemPosition == RecyclerView.NO_POSITION || lastVisibleItemPosition == RecyclerView.NO_POSITION) {
                    return
                }
                // With positions 10 to 15 visible, the middle is (10 + 15) / 2 = 12. That item's
                // day drives selectedDayMillis and the toolbar title.
                val middlePosition = (firstVisibleItemPosition + lastVisibleItemPosition) / 2
                val middleEvent = calendarAdapter?.events?.get(middlePosition)
                selectedDayMillis = middleEvent?.executeDate!!
                // A title computed during a request is kept in titleText, and onRequestDone shows
                // it when the last request finishes.
                if (!busy) {
                    val mainActivity = getHostActivity() as MainActivity?
                    mainActivity?.setToolbarTitle(calendarAdapter!!.getDateTitle(middlePosition))
                } else {
                    titleText = calendarAdapter!!.getDateTitle(middlePosition)
                }
            }
        })

        calenderActionListener = object : DateSelectListener {
            override fun onDaySelected(calendarDate: CalendarDate) {
                // Only dates for which DateUtils.findHoliday returns a value are emitted. A null
                // result makes the tap do nothing.
                val selectedDay = DateUtils.findHoliday(calendarDate)
                selectedDay?.let {
                    daySelectSubject.onNext(selectedDay)
                }
            }

            // The month is emitted first, and the page load follows 200 ms later on a Handler
            // bound to the calling thread's looper. The presenter therefore sees the new month
            // before the load intent.
            override fun onMonthChanged(year: Int, month: Int) {
                if (!busy) {
                    parentActivity.setToolbarTitle(getPageTitle())
                } else {
                    titleText = getPageTitle().toString()
                }
                selectMonth(year, month)
                Handler().postDelayed({ loadNextSubject.onNext(true) }, 200)
            }
        }

        // The calendar view reports its own height changes, and animateRecycler follows them only
        // while the calendar is expanded.
        persianCalendarView.setCalenderViewListener(object : CalendarViewListener {
            override fun onHeightChanged(fromY: Int, toY: Int) {
                animateRecycler(fromY, toY)
            }
        })

        addEventFab.setOnClickListener { screenNavigator.openScreen(1017) }

        eventHolderListener = object : EventHolderListener {
            override fun onExecuteClicked(event: Event, position: Int) {
                // For PAID or LOAN_PAID, a boolean resource picks between two paths. sendTransfer
                // inquires the owner through RequestHandler, and fetchOwner calls getOwner
                // directly. Both end in showTransferDialog.
                when (event.transactionStatus) {
                    TransactionStatus.PAID, TransactionStatus.LOAN_PAID -> if (resources.getBoolean(R.bool.is_asr24_services)) {
                        sendTransfer(event)
                    } else {
                        fetchOwner(event)
                    }
                    // A DONE event opens its receipt only when it has a positive transactionId.
                    // Otherwise it gets the same status snackbar as any other status.
                    TransactionStatus.DONE -> if (event.transactionId > 0) {
                        val receiptFragment = ReceiptFragment.newInstanceFromHistory(event.transactionId, true)
                        DataSyncManager.instance.startSync()
                        openFragment(receiptFragment, true)
                    } else {
                        SnackbarHelper.showSnackbar(getHostActivity(), fragmentView, 0, SnackType.NORMAL,
                                AmountFormatter.getStatusMessage(event.transactionStatus))
                    }
                    else -> SnackbarHelper.showSnackbar(getHostActivity(), fragmentView, 0, SnackType.NORMAL,
                            AmountFormatter.getStatusMessage(event.transactionStatus))
                }
            }

            // A long click, a plain click and a menu tap all open the same actions dialog for the
            // event and its adapter position.
            override fun onEventLongClicked(event: Event, position: Int) {
                eventActionDialog!!.setEventAndPosition(event, position)
                eventActionDialog!!.show()
            }

            override fun onItemClicked(event: Event, position: Int) {
                eventActionDialog!!.setEventAndPosition(event, position)
                eventActionDialog!!.show()
            }

            override fun onMenuClicked(event: Event, position: Int) {
                eventActionDialog!!.setEventAndPosition(event, position)
                eventActionDialog!!.show()
            }

            // Unlike onExecuteClicked, the DONE branch here opens the receipt without checking the
            // transactionId.
            override fun onInstallmentClicked(event: Event, position: Int) {
                when (event.transactionStatus) {
                    TransactionStatus.PAID, TransactionStatus.LOAN_PAID -> checkLoanPayment(event)
                    TransactionStatus.DONE -> {
                        val receiptFragment = ReceiptFragment.newInstanceFromHistory(event.transactionId, true)
                        DataSyncManager.instance.startSync()
                        openFragment(receiptFragment, true)
                    }
                    else -> SnackbarHelper.showSnackbar(getHostActivity(), fragmentView, 0, SnackType.NORMAL,
                            AmountFormatter.getStatusMessage(event.transactionStatus))
                }
            }

            override fun onSwiped(event: Event, position: Int) {

            }
        }

        // Each action returns early once the fragment is detached and otherwise first dismisses
        // the actions dialog that invoked it.
        eventActionListener = object : EventActionListener {
            override fun onShowDetail(event: Event, position: Int) {
                if (!isAdded) {
                    return
                }
                eventActionDialog!!.dismiss()
                // Installment events show the loan detail dialog, and every other type shows the
                // generic event detail.
                if (event.eventType == EventType.INSTALLMENT) {
                    loanDetailDialog!!.setLoanEvent(event)
                    loanDetailDialog!!.show()
                } else {
                    eventDetailDialog!!.setEvent(event)
                    eventDetailDialog!!.show()
                }

            }

            override fun onEdit(event: Event, position: Int) {
                if (!isAdded) {
                    return
                }
                eventActionDialog!!.dismiss()
                if (EventType.CHEQUE == event.eventType) {
                    // Only future cheques can be edited. An executeDate equal to now already
                    // counts as not editable.
                    if (event.executeDate <= DateUtils.nowMillis()) {
                        SnackbarHelper.showSnackbar(getHostActivity(), fragmentView, 0, SnackType.WARNING, getString(R.string.cheque_not_editable))
                    } else {
                        // Stored so that onPause can write this date and position into the
                        // arguments.
                        selectedEventId = event.executeDate
                        selectedPosition = position
                        val arguments = Bundle()
                        arguments.putBoolean("CHEQUE_EDIT_MODE", true)
                        arguments.putLong("CHEQUE_ID", event.id!!)
                        arguments.putLong("CHEQUE_SOURCE_ID", event.sourceId)
                        screenNavigator.openScreenWithArgs(1021, arguments)
                    }
                } else {
                    // Any non-cheque event goes to the status dialog, whose choice returns through
                    // eventStateChangeListener.
                    eventStatusDialog!!.setEvent(event, position)
                    eventStatusDialog!!.show()
                }
            }

            override fun onDelete(event: Event, position: Int) {
                if (!isAdded) {
                    return
                }
                eventActionDialog!!.dismiss()
                // Only PAYMENT and CHEQUE events lead anywhere. Any other type just closes the
                // actions dialog.
                if (event.eventType == EventType.PAYMENT) {
                    if (event.isAutoExecute) {
                        selectedEvent = event
                        // The code depends on whether the target type's ordinal equals IBAN's
                        // ordinal. onAuthenticationComplete maps 5660 to the ACH cancel intent and
                        // 5659 to the plain auto-transfer cancel intent.
                        val registerCode = if (event.targetType == AccountType.IBAN.ordinal)
                            5660
                        else
                            5659
                        AuthenticationManager.getInstance().requestAuthentication(this@CalendarFragment, registerCode)
                    } else {
                        // A manual payment opens the delete dialog, which answers through
                        // onDeleteAll or onDeleteNotExecuted.
                        deleteEventDialog!!.setEvent(event)
                        deleteEventDialog!!.show()
                    }
                } else if (event.eventType == EventType.CHEQUE) {
                    eventActionDialog!!.dismiss()
                    deleteChequeDialog!!.setCheque(event)
                    deleteChequeDialog!!.show()
                }
            }
        }

        eventStateChangeListener = object : EventStateChangeListener {
            override fun onStateChanged(event: Event?, position: Int) {
                // The !! throws if the dialog reports a null event. The event is emitted before
                // the dialog closes.
                eventStateSubject.onNext(event!!)
                eventStatusDialog!!.dismiss()
            }
        }

        eventDeleteModeListener = object : EventDeleteModeListener {
            override fun onDeleteCheque(event: Event) {
                if (!isAdded) {
                    return
                }
                // The cheque is kept in pendingEvent because the removal happens only after
                // authentication code 5663 completes.
                pendingEvent = event
                AuthenticationManager.getInstance().authenticate(this@CalendarFragment, 5663, true)
            }

            override fun onDeleteAll(event: Event) {
                if (!isAdded) {
                    return
                }
                // Removes the whole event through absoluteEventRemoveSubject and shows a snackbar
                // with its title.
                showEventDeleted(event)
                deleteEventDialog!!.dismiss()
            }

            override fun onDeleteNotExecuted(event: Event) {
                if (!isAdded) {
                    return
                }
                // Emits on notExecuteEventRemoveSubject, which leaves the removal of only the
                // unexecuted occurrences to the presenter.
                emitEventRemoved(event)
                deleteEventDialog!!.dismiss()
            }
        }

    }

    private fun selectMonth(year: Int, month: Int) {
        monthChangedSubject.onNext(Pair.create(year, month))
    }

    /**
     * While the calendar is expanded, back only collapses it and is consumed. Otherwise the press
     * is emitted and then passed to the base class.
     */
    override fun onBackPressed(): Boolean {
        if (calendarExpanded) {
            toggleCalendar()
            return true
        }
        backPressSubject.onNext(true)
        return super.onBackPressed()
    }

    override fun setupViews() {
        layoutManager = LinearLayoutManager(parentActivity)
        recycleView.layoutManager = layoutManager
        // With no item animator, the range notifications sent by render apply without item
        // animations.
        recycleView.itemAnimator = null
        setupAdapter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views and adapter come first, then the calendar, then the dialogs, which receive the
        // listener objects built in setupListeners.
        reserveHook()
        setupViews()
        setupCalendar()
        eventActionDialog = EventActionsView(getHostActivity(), R.layout.event_action_view, true, eventActionListener)
        eventStatusDialog = EventStatusDialog(getHostActivity(), R.layout.event_status_view, true, eventStateChangeListener)
        deleteEventDialog = EventDeleteDialog(getHostActivity(), R.layout.delete_event_dialog, true, eventDeleteModeListener)
        eventDetailDialog = EventDetailDialog(getHostActivity(), R.layout.event_detail_view, true)
        loanDetailDialog = LoanDetailDialog(getHostActivity(), R.layout.loan_detail_view, true)
        deleteChequeDialog = ChequeDeleteDialog(getHostActivity(), R.layout.delete_cheque_dialog, true, eventDeleteModeListener)
    }

    override fun onPause() {
        // The arguments are cleared and refilled, so the next loadArguments reads selectedEventId
        // as event_time. When that is 0, loadArguments falls back to now.
        val arguments = arguments
        if (arguments != null) {
            arguments.clear()
            arguments.putLong("pre_event_time", selectedEventId)
            arguments.putLong("event_time", selectedEventId)
            arguments.putInt("selected_event_position", selectedPosition)
        }
        super.onPause()
    }

    /**
     * The calendar's month is selected 500 ms after setup, and its first page load is requested
     * 200 ms after that, about 700 ms in all. The calendar controller is hidden.
     */
    private fun setupCalendar() {
        persianCalendarView.setupCalendar(childFragmentManager, calenderActionListener,
                eventDays, eventTime, null, null)
        persianCalendarView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.colorSplashBackground))
        persianCalendarView.setControllerVisible(false)
        Handler().postDelayed({
            selectMonth(persianCalendarView.year, persianCalendarView.month)
            Handler().postDelayed({ loadNextSubject.onNext(true) }, 200)
        }, 500)

    }

    /**
     * Every event is saved. The update intent fires only for statuses other than PAID and
     * LOAN_PAID, so, for example, a loan row saved as LOAN_PAID writes to the repository without
     * emitting.
     */
    private fun saveEvent(event: Event) {
        TransactionRepository.getInstance().saveEvent(event)
        if (TransactionStatus.PAID != event.transactionStatus && TransactionStatus.LOAN_PAID != event.transactionStatus) {
            eventSaveSubject.onNext(true)
        }
    }

    /**
     * Reached only through authentication code 5663 with pendingEvent. The request carries the
     * cheque number and the deposit number of the card that matches the event's sourceId, and the
     * !! calls throw if either is missing. beginRequest is balanced by onRequestDone in both
     * callbacks.
     */
    private fun removeCheque(apiRequest: BaseRequest.Builder, event: Event?) {
        beginRequest()
        val req = RemoveChequeRequest.Builder(apiRequest)
                .chequeNumber(event!!.chequeNumber)
                .sourceDeposit(AccountManager.getInstance().getCard(event.sourceId)!!.depositNumber)
                .build()

        val call = ServiceProvider.getInstance().create(ChequeService::class.java).removeCheque(req)
        call.enqueue(object : ApiCallback<RemoveChequeResponse>(getBaseActivity(), "remove_cheque") {
            override fun onRequestFailed() {
                super.onRequestFailed()
                onRequestDone()
                if (!isAdded) {
                }
            }

            override fun onSuccess(call: Call<RemoveChequeResponse>, response: Response<RemoveChequeResponse>) {
                onRequestDone()
                if (!isAdded) {
                    return
                }
                // A successful removal is reported through eventRemoveSubject for the presenter to
                // drop the event.
                eventRemoveSubject.onNext(event)
            }
        })
    }

    /**
     * The list slides by the height difference and then keeps the new position as its top margin.
     * For example, fromY 300 and toY 450 move it down 150 px over 200 ms, then set the margin to
     * 450.
     */
    private fun animateRecycler(fromY: Int, toY: Int) {
        if (!calendarExpanded) {
            return
        }
        val animate = TranslateAnimation(0f, 0f, 0f, (toY - fromY).toFloat())
        animate.duration = 200
        animate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                setRecycleMargin(toY)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        recycleView.startAnimation(animate)
    }

    private fun setupAdapter() {
        calendarAdapter = EventAdapter(getHostActivity(), eventHolderListener, ArrayList())
        recycleView.adapter = calendarAdapter;
    }

    override fun render(state: EventListState) {
        // The adapter gets the state's full list before any notification, so the ranges refer to
        // that new list.
        calendarAdapter!!.events = state.events
        if (state.isItemInserted) {
            // The count is end minus start. For example, start 30 and end 60 announce 30 items
            // inserted at position 30. A state with none of the three flags refreshes everything.
            val count = state.endPosition - state.startPosition
            calendarAdapter!!.notifyItemRangeInserted(state.startPosition, count)
        } else if (state.isItemRemoved) {
            calendarAdapter!!.notifyItemRangeRemoved(state.startPosition, state.endPosition - state.startPosition)
        } else if (state.isItemChanged) {
            calendarAdapter!!.notifyItemRangeChanged(state.startPosition, state.endPosition - state.startPosition)
        } else {
            calendarAdapter!!.notifyDataSetChanged()
        }

        if (state.isScrollNeeded) {
            scrollToDate(state.events, state.scrollDate)
        }

        if (!TextUtils.isEmpty(state.message)) {
            SnackbarHelper.showSnackbar(getHostActivity(), recycleView, if (state.isError) 0 else -1,
                    if (state.isError) SnackType.ERROR else SnackType.WARNING, state.message)
        }
        // Clearing this re-arms the scroll listener's paging after each render, including renders
        // that carry only a message.
        loadingNext = false
    }

    /**
     * Scrolls smoothly to the first event on the same local day as the date. When no event
     * matches, the list does not move.
     */
    private fun scrollToDate(events: ArrayList<Event>, date: Long) {
        for (i in 0 until events.size) {
            val event = events[i]
            // Both sides are shifted by the local time zone offset, so this asks whether the two
            // values fall in the same local 86,400,000 ms day. For example, shifted values of
            // 172,800,000 and 250,000,000 both divide to 2 and match. Only the first matching
            // position is scrolled to.
            if ((event.executeDate + TimeZone.getDefault().getOffset(event.executeDate)) / (1000 * 60 * 60 * 24) == (date + TimeZone.getDefault().getOffset(date)) / (1000 * 60 * 60 * 24)) {
                recycleView.smoothScrollToPosition(i)
                break
            }
        }
    }

    /**
     * For a view height of 400, expanding animates from 0 to 400 and collapsing from 400 to 0 over
     * 600 ms. The listeners see calendarExpanded after the flip at the end of this method.
     */
    fun toggleCalendar() {
        val fromY = if (calendarExpanded) persianCalendarView.viewHeight else 0
        val toY = if (calendarExpanded) 0 else persianCalendarView.viewHeight
        val animate = TranslateAnimation(0f, 0f, fromY.toFloat(), toY.toFloat())
        animate.duration = 600
        animate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // When expanding, the margin is left alone at the start. When collapsing, it drops
                // to 0 before the list slides up.
                if (calendarExpanded) {
                    return
                }
                setRecycleMargin(0)
            }

            override fun onAnimationEnd(animation: Animation) {
                // After an expansion this blocks scroll paging, and after a collapse it re-enables
                // it. Only an expansion then sets the margin to the calendar's height.
                loadingPrevious = calendarExpanded
                if (!calendarExpanded) {
                    return
                }
                setRecycleMargin(persianCalendarView.viewHeight)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        recycleView.startAnimation(animate)
        calendarExpanded = !calendarExpanded

    }

    /**
     * Casts to RelativeLayout.LayoutParams, so the list must sit in a RelativeLayout. Assigning
     * the params back triggers a new layout with the margin.
     */
    private fun setRecycleMargin(margin: Int) {
        val layoutParams = recycleView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(0, margin, 0, 0)
        recycleView.layoutParams = layoutParams
    }

    private fun showEventDeleted(event: Event) {
        absoluteEventRemoveSubject.onNext(event)
        SnackbarHelper.showSnackbar(getHostActivity(), recycleView, -1, SnackType.INFO, String.format(getString(R.string.event_deleted), event.title))
    }

    override fun onAuthenticationComplete(registerCode: Int, apiRequest: BaseRequest.Builder, authTime: Long) {
        if (!isAdded) {
            return
        }

        // 5661 comes from checkRegistration, and its loan list success requests 5664 (only when
        // loans were returned) and 5662. 5663 comes from a cheque delete, and 5659 or 5660 from an
        // auto payment delete. Any other code is ignored.
        when (registerCode) {
            5659 -> emitAutoTransferCancel(apiRequest)
            5660 -> emitAchTransferCancel(apiRequest)
            5661 -> fetchLoanList(apiRequest)
            5662 -> fetchAutoEventList(apiRequest)
            5663 -> removeCheque(apiRequest, pendingEvent)
            5664 -> processLoans(apiRequest)
        }
    }

    private fun emitEventRemoved(event: Event) {
        notExecuteEventRemoveSubject.onNext(event)
    }

    private fun emitAutoTransferCancel(apiRequest: BaseRequest.Builder) {
        if (!isAdded) {
            return
        }
        // The pair carries selectedEvent as set in onDelete, together with the request builder
        // from authentication.
        autoTransferCancelSubject.onNext(Pair.create(apiRequest, selectedEvent))
    }

    private fun emitAchTransferCancel(apiRequest: BaseRequest.Builder) {
        if (!isAdded) {
            return
        }
        autoAchTransferCancelSubject.onNext(Pair.create(apiRequest, selectedEvent))
    }

    /**
     * The regular event is looked up by the event's regularEventId, and its loanNumber and the
     * event amount go to the payment flow. For example, paying 500 against an amount of 800 leaves
     * the status unchanged. Only a payment at least equal to the amount marks the event LOAN_PAID.
     * It is saved with event.save(), so no update intent fires.
     */
    private fun checkLoanPayment(event: Event) {
        val regularEvent = TransactionRepository.getInstance().getLoan(event.regularEventId)
        LoanPaymentFragment.requestOwnerAndPay(regularEvent.loanNumber, event.amount, this, object : LoanPaymentFragment.PayLoanListener {
            override fun onPaySuccess(transaction: LoanPayment) {
                if (!isAdded) {
                    return
                }
                if (transaction.paidAmount >= event.amount) {
                    event.transactionStatus = TransactionStatus.LOAN_PAID
                    event.save()
                }
            }

            override fun onPayFailed() {
                if (!isAdded) {

                }
            }
        })
    }

    /**
     * Called from onCreate for a logged-in user. Without a network nothing is synced. A user still
     * waiting for a username gets a snackbar whose action opens screen 1005, and everyone else
     * starts the chain with code 5661.
     */
    private fun checkRegistration() {
        pendingCount = 0
        if (!NetworkUtils.isNetworkAvailable(getHostActivity(), fragmentView)) {
            return
        }
        val store = SettingManager.getInstance()
        if (store.registerStatus === RegisterStatus.WAIT_FOR_USERNAME) {
            SnackbarHelper.showRegisterRequired(context, fragmentView, View.OnClickListener { screenNavigator.openScreen(1005) })
        } else {
            AuthenticationManager.getInstance().authenticate(this@CalendarFragment, 5661, true)
        }
    }

    private fun beginRequest() {
        // Clearing titleText means the action bar title is restored unless a scroll or month
        // change stores a new one during the request.
        titleText = ""
        busy = true
        pendingCount++
        showLoading()
    }

    private fun onRequestDone() {
        // Work finishes only when no request remains. For example, with three requests started and
        // two done, the count is 1 and the loading indicator stays.
        pendingCount--
        if (pendingCount > 0) {
            return
        }
        busy = false
        // With no deferred title, the title falls back to MainActivity's actionBarTitle, which is
        // null when the host is some other activity.
        if (titleText.isEmpty()) {
            hideLoading()
            val mainActivity = getHostActivity() as MainActivity?
            parentActivity.title = mainActivity?.actionBarTitle
        } else {
            hideLoading()
            parentActivity.title = titleText
        }
    }

    // Re-selects the month of the last viewed day and reloads its events.
    private fun refreshCalendar() {
        val date = CalendarDate()
        // A value of 0 means no item has been scrolled into view yet, so the current time picks
        // the month.
        date.timeInMillis = if (selectedDayMillis == 0L) System.currentTimeMillis() else selectedDayMillis
        selectMonth(date.persianYear, date.persianMonth)
        Handler().postDelayed({ loadNextSubject.onNext(true) }, 200)
        // Records when the calendar was last synced, after the reload has been scheduled.
        PreferenceStore.setLastCalendarSyncTime(System.currentTimeMillis())
    }

    override fun onRegisterNotComplete(type: Int, authTime: Long) {
        if (!isAdded) {
            return
        }
        SnackbarHelper.showDepositPromptFor(this)
    }

    override fun onCardInformationNotComplete(type: Int, authTime: Long) {

    }

    /**
     * The sync starts in onCreate, before any view exists. Each network callback checks isAdded
     * before touching the UI.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val store = SettingManager.getInstance()
        if (store.isLoggedIn) {
            checkRegistration()
        }
    }

    private fun processLoans(apiRequest: BaseRequest.Builder) {
        // Each ACTIVE loan starts one detail request, and each adds to pendingRequests. Any other
        // status clears the stored detail and deletes the local loan together with its installment
        // events.
        for (loanBean in loans!!) {
            if (LoanStatus.getLoanStatusByName(loanBean.status) == LoanStatus.ACTIVE) {
                fetchLoanDetail(apiRequest, loanBean)
            } else {
                PreferenceStore.setLoanDetail(null, loanBean.loanNumber)
                val loan = TransactionRepository.getInstance().findLoanByNumber(loanBean.loanNumber)
                if (loan != null) {
                    for (event in TransactionRepository.getInstance().getInstallmentEvents(loan.id!!)) {
                        event.delete()
                    }
                    TransactionRepository.getInstance().deleteLoan(loan)
                }
            }
        }
    }

    /**
     * nowMillis is seven days ahead of now, so unpaid installments due within the next week are
     * shown as ready to execute.
     */
    private fun fetchLoanDetail(apiRequest: BaseRequest.Builder, loanBean: LoanListResponse.LoanBean) {
        pendingRequests++
        beginRequest()
        val nowMillis = DateUtils.addDaysMillis(DateUtils.nowMillis(), 7)
        DateUtils.addDaysMillis(DateUtils.nowMillis(), 4)
        val req = LoanDetailRequest.Builder(apiRequest)
                .loanNumber(loanBean.loanNumber)
                .hasDetail(1).length(1000)
                .build()
        val enqueue = ServiceProvider.getInstance().create(LoanService::class.java).getLoanDetail(req)
        enqueue.enqueue(object : ApiCallback<LoanDetailResponse>(getBaseActivity(), "get_loan_detail", false) {
            override fun onRequestFailed() {
                onRequestDone()
                if (!isAdded) {
                    return
                }
                super.onRequestFailed()
            }

            override fun onSuccess(call: Call<LoanDetailResponse>, response: Response<LoanDetailResponse>) {
                onRequestDone()
                if (!isAdded) {
                    return
                }
                val loanDetailResponse = response.body()
                // The detail is stored even when the body is null, and the local loan is updated
                // only when a body arrived.
                PreferenceStore.setLoanDetail(loanDetailResponse, loanBean.loanNumber)
                if (loanDetailResponse != null) {
                    // An existing loan is updated in place from the list entry and the detail. A
                    // missing one is built new from the same two sources.
                    var loan = TransactionRepository.getInstance().findLoanByNumber(loanBean.loanNumber)
                    if (loan != null) {
                        loan!!.loanNumber = loanBean.loanNumber
                        loan!!.automaticPaymentAccountNumber = loanDetailResponse.automaticPaymentAccountNumber
                        loan!!.loanAmount = loanBean.amount!!
                        loan!!.loanRemainAmount = loanBean.loanRemainder
                        loan!!.loanDiscountAmount = loanDetailResponse.discount
                        loan!!.loanPenaltyAmount = loanDetailResponse.penalty
                        loan!!.loanTotalPaidAmount = loanDetailResponse.totalPaidAmount!!
                        loan!!.loanUnPaidCount = loanDetailResponse.countOfUnpaid!!
                        loan!!.loanMaturedUnpaidAmount = loanDetailResponse.totalMaturedUnpaidAmount!!
                        loan!!.loanUnpaidAmount = loanDetailResponse.totalUnpaidAmount
                        loan!!.loanBranchCode = loanBean.branchCode
                        loan!!.loanBranchName = loanBean.branchName
                        loan!!.loanStartDate = loanBean.beginDate.toLong()
                        loan!!.loanEndDate = loanBean.endDate.toLong()
                        loan!!.loanPaymentCount = loanBean.payNumber!!
                        loan!!.loanPaidCount = loanDetailResponse.countOfPaid!!
                        loan!!.loanMaturedUnpaidCount = loanDetailResponse.countOfMaturedUnpaid!!
                        loan!!.loanStatus = LoanStatus.getLoanStatusByName(loanBean.status)
                        loan!!.loanType = LoanType.getLoanTypeByName(loanBean.type)
                    } else {
                        loan = Loan.Builder()
                                .loanNumber(loanBean.loanNumber)
                                .automaticPaymentAccountNumber(loanDetailResponse.automaticPaymentAccountNumber)
                                .loanAmount(loanDetailResponse.amount!!)
                                .loanRemainAmount(loanBean.loanRemainder)
                                .loanDiscountAmount(loanDetailResponse.discount)
                                .loanPenaltyAmount(loanDetailResponse.penalty)
                                .loanTotalPaidAmount(loanDetailResponse.totalPaidAmount!!)
                                .loanUnpaidAmount(loanDetailResponse.totalUnpaidAmount)
                                .loanMaturedUnpaidAmount(loanDetailResponse.totalMaturedUnpaidAmount!!)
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
                                .build()
                    }
                    // The installment lookup reads loan.id after saveLoan, so a newly built loan
                    // must have its id by then or the !! throws.
                    TransactionRepository.getInstance().saveLoan(loan)
                    val installmentEvents = TransactionRepository.getInstance().getInstallmentEvents(loan!!.id!!)
                    // Only on the first sync for a loan are installment events created. loanOrder
                    // counts from 1 in the order given by the rows' sort.
                    if (installmentEvents == null || installmentEvents.isEmpty()) {
                        var order = 1
                        val list = loanDetailResponse.loanRows
                        // Sorts the response's rows in place using their own ordering, which fixes
                        // the loanOrder numbers.
                        list.sort()
                        for (loanRow in list) {
                            val remoteTransactionStatus = TransactionStatus.getTransactionStatusByLoanStatus(loanRow.payStatus)
                            // A paid row uses the paid amount, and any other uses unpaid plus
                            // penalty. For example, 1,000,000 unpaid and 20,000 penalty give
                            // 1,020,000.
                            val amount = if (remoteTransactionStatus === TransactionStatus.LOAN_PAID) loanRow.payedAmount else loanRow.unpaidAmount!! + loanRow.penaltyAmount!!
                            val installmentEvent = Event.LoanEventBuilder().amount(amount)
                                    .loanPenalty(loanRow.penaltyAmount!!)
                                    .regularEventId(loan!!.id!!)
                                    .executeDate(loanRow.payDate!!).notificationDate(1)
                                    .loanType(loan!!.loanType)
                                    .transactionStatus(remoteTransactionStatus)
                                    .title(String.format(getString(R.string.loan_title), loan!!.loanNumber))
                                    .loanOrder(order++)
                                    .build()

                            // For example, an unpaid row due in 5 days becomes READY_TO_EXECUTE,
                            // while one due in 10 days keeps the status mapped from the server.
                            if (installmentEvent.executeDate < nowMillis && installmentEvent.transactionStatus != TransactionStatus.LOAN_PAID) {
                                installmentEvent.transactionStatus = TransactionStatus.READY_TO_EXECUTE
                            }

                            saveEvent(installmentEvent)
                        }
                    } else {
                        // On later syncs, rows are matched to existing events only by exact
                        // executeDate. Unmatched rows add nothing, and matched events get both
                        // amount and status overwritten without the seven-day rule.
                        for (installmentEvent in installmentEvents) {
                            for (loanRow in loanDetailResponse.loanRows!!) {
                                val payDate = loanRow.payDate
                                if (payDate == null || installmentEvent.executeDate != payDate) {
                                    continue
                                }
                                val remoteTransactionStatus = TransactionStatus.getTransactionStatusByLoanStatus(loanRow.payStatus)
                                val amount = if (remoteTransactionStatus === TransactionStatus.LOAN_PAID) loanRow.payedAmount else loanRow.unpaidAmount!! + loanRow.penaltyAmount!!
                                installmentEvent.amount = amount
                                installmentEvent.transactionStatus = remoteTransactionStatus
                                saveEvent(installmentEvent)
                            }
                        }
                    }
                }
                // When this is the last outstanding sync call, the calendar reloads the month in
                // view.
                pendingRequests--
                if (pendingRequests == 0) {
                    refreshCalendar()
                }
            }
        })
    }

    private fun fetchLoanList(apiRequest: BaseRequest.Builder) {
        // Resets the counter to count only this request, which starts a new sync round.
        pendingRequests = 1
        beginRequest()
        val req = LoanListRequest.Builder(apiRequest)
                .length(1000)
                .build()
        val enqueue = ServiceProvider.getInstance().create(LoanService::class.java).getLoanList(req)
        enqueue.enqueue(object : ApiCallback<LoanListResponse>(getBaseActivity(), "get_loan_list", false) {
            override fun onRequestFailed() {
                onRequestDone()
                if (!isAdded) {
                    return
                }
                super.onRequestFailed()
            }

            override fun onSuccess(call: Call<LoanListResponse>, response: Response<LoanListResponse>) {
                onRequestDone()
                if (!isAdded) {
                    return
                }
                val loanListResponse = response.body()
                // The !! throws on an empty body. The loans are kept for processLoans, which runs
                // after authentication 5664.
                loans = loanListResponse!!.loanBeans
                if (!loans.isNullOrEmpty()) {
                    AuthenticationManager.getInstance().authenticate(this@CalendarFragment, 5664, true)
                }
                // The auto-event list is requested whether or not any loans came back.
                AuthenticationManager.getInstance().authenticate(this@CalendarFragment, 5662, true)
                // The decrement comes after both authentications are requested. This handler
                // itself never calls refreshCalendar, so the refresh comes from the detail,
                // auto-event or status handlers.
                pendingRequests--
                if (pendingRequests == 0) {

                }
            }
        })
    }

    private fun fetchAutoEventList(apiRequest: BaseRequest.Builder) {
        pendingRequests++
        beginRequest()
        val request = AutoEventListRequest.Builder(apiRequest)
                .offset(0)
                .length(1000)
                .build()

        val enqueue = ServiceProvider.getInstance().create(ApiService::class.java).getAutoEventList(request)
        enqueue.enqueue(object : ApiCallback<AutoEventListResponse>(getBaseActivity(), "get_auto_event_list", false) {
            override fun onRequestFailed() {
                onRequestDone()
                if (!isAdded) {
                    return
                }
                super.onRequestFailed()
            }

            override fun onSuccess(call: Call<AutoEventListResponse>, response: Response<AutoEventListResponse>) {
                onRequestDone()
                if (!isAdded) {
                    return
                }

                val autoEventListResponse = response.body()!!

                if (autoEventListResponse.achAutoTransactionDtos != null) {
                    // The ACH entries are sorted in place, and index then follows that sorted
                    // order. It is passed to getId, and the result becomes the local event id.
                    autoEventListResponse.achAutoTransactionDtos.sort()
                    var index = 0
                    for (transactionImpl in autoEventListResponse.achAutoTransactionDtos!!) {
                        // A regular event is found by reference id or created once with the
                        // DEPOSIT target type, so repeated syncs reuse it.
                        var regularEvent = TransactionRepository.getInstance().findRegularEventByReference(transactionImpl.referenceId)
                        if (regularEvent == null) {
                            regularEvent = RegularEvent.ExternalAutoTransferBuilder()
                                    .referenceId(transactionImpl.referenceId)
                                    .executeStartDate(transactionImpl.issueDate!!)
                                    .targetType(AccountType.DEPOSIT.code)
                                    .amount(transactionImpl.amount!!.toLong())
                                    .title(String.format(getString(R.string.auto_ach_payment_title), transactionImpl.referenceId))
                                    .build()
                            TransactionRepository.getInstance().saveRegularEvent(regularEvent)
                        }
                        var existingEvent = TransactionRepository.getInstance().findEventById(transactionImpl.getId(index)!!)
                        if (existingEvent == null) {
                            existingEvent = Event.AutoAchTransferEventBuilder()
                                    .amount(transactionImpl.amount!!.toLong())
                                    .title(String.format(getString(R.string.auto_ach_payment_title), transactionImpl.referenceId))
                                    .executeDate(transactionImpl.issueDate!!)
                                    .regularEventId(regularEvent!!.id!!)
                                    .target(transactionImpl.ibanNumber)
                                    .notificationDate(1)
                                    .transactionStatus(TransactionStatus.getTransactionStatusByAutoAchTransferStatus(transactionImpl.status))
                                    .build()
                            // The id from getId(index) is set explicitly, so the next sync finds
                            // this event through findEventById and updates only its status.
                            existingEvent!!.id = transactionImpl.getId(index)
                            saveEvent(existingEvent)
                        } else {
                            existingEvent!!.transactionStatus = TransactionStatus.getTransactionStatusByAutoAchTransferStatus(transactionImpl.status)
                            saveEvent(existingEvent)
                        }
                        index++
                    }
                }

                if (autoEventListResponse.autoTransferDetailDtos != null) {
                    for (autoTransferDetailDto in autoEventListResponse.autoTransferDetailDtos!!) {
                        var regularEvent = TransactionRepository.getInstance().findRegularEventByReference(autoTransferDetailDto.serial)
                        // A FINISHED or CANCELED transfer that is not known locally is skipped. A
                        // known one still has its status fetched.
                        if ((autoTransferDetailDto.status == "FINISHED" || autoTransferDetailDto.status == "CANCELED") && regularEvent == null) {
                            continue
                        }
                        if (regularEvent == null) {
                            // A new transfer series starts with amount 0. The transactionCount
                            // goes into executeTime.
                            regularEvent = RegularEvent.ExternalAutoTransferBuilder()
                                    .referenceId(autoTransferDetailDto.serial)
                                    .executeStartDate(autoTransferDetailDto.startDate!!)
                                    .targetType(AccountType.DEPOSIT.code)
                                    .executeTime(autoTransferDetailDto.transactionCount!!)
                                    .amount(0L)
                                    .title(String.format(getString(R.string.auto_payment_title), autoTransferDetailDto.serial))
                                    .build()
                            TransactionRepository.getInstance().saveRegularEvent(regularEvent)
                        }
                        // Each serial adds a request before this handler's decrement. For example,
                        // three serials raise pendingRequests by 3, so the refresh waits for their
                        // status responses.
                        fetchAutoTransferStatus(apiRequest, regularEvent!!.id!!, autoTransferDetailDto.serial)
                    }
                }
                pendingRequests--
                if (pendingRequests == 0) {
                    refreshCalendar()
                }
            }
        })
    }


    private fun fetchAutoTransferStatus(apiRequest: BaseRequest.Builder, regularEventId: Long, serial: String) {
        pendingRequests++
        beginRequest()
        val request = AutoTransferStatusRequest.Builder(apiRequest)
                .serial(serial)
                .build()
        // The length is set on the built request rather than through the builder.
        request.setLength(1000)

        val enqueue = ServiceProvider.getInstance().create(AutoTransferApi::class.java).getAutoTransferStatus(request)
        enqueue.enqueue(object : ApiCallback<AutoTransferStatusResponse>(getBaseActivity(), "get_auto_transfer_status", false) {
            override fun onRequestFailed() {
                onRequestDone()
                if (!isAdded) {
                    return
                }
                super.onRequestFailed()
            }

            override fun onSuccess(call: Call<AutoTransferStatusResponse>, response: Response<AutoTransferStatusResponse>) {
                onRequestDone()
                if (!isAdded) {
                    return
                }

                val autoTransferStatusResponse = response.body()

                // The local payment events of this regular event are matched against the server's
                // beans.
                val events = TransactionRepository.getInstance().getPaymentEventsForRegular(regularEventId)
                fun newEvent(autoTransferBean: AutoTransferStatusResponse.AutoTransferBean) = Event.AutoTransferEventBuilder()
                        .amount(autoTransferBean.requestedAmount!!.toLong())
                        .title(String.format(getString(R.string.auto_payment_title), autoTransferBean.serial))
                        .executeDate(autoTransferBean.transactionDate!!)
                        .regularEventId(regularEventId)
                        .target(autoTransferBean.destinationDepositNumber)
                        .notificationDate(1)
                        .transactionStatus(TransactionStatus.getTransactionStatusByAutoTransferStatus(autoTransferBean.autoTransferStatus))
                        .build()
                // With no local events for this regular event, every bean becomes a new event.
                if (events == null || events.isEmpty()) {
                    for (autoTransferBean in autoTransferStatusResponse!!.autoTransferBeansList) {
                        saveEvent(newEvent(autoTransferBean))
                    }
                } else {

                    // Existing events are matched by their position in the list
                    // getPaymentEventsForRegular returns, not by date.
                    for (autoTransferBean in autoTransferStatusResponse!!.autoTransferBeansList) {
                        val transactionCount = autoTransferBean.transactionCount
                        // The transaction count ends with "_<order>", the 1-based position of the event
                        val orderString = transactionCount.substring(transactionCount.indexOf("_") + 1)
                        // An order of 3 maps to index 2. With no underscore, indexOf returns -1
                        // and the whole string is parsed. A non-numeric order throws
                        // NumberFormatException, and an order above the list size gets a new event.
                        val event = events.getOrNull(orderString.toInt() - 1)
                        if (event == null) {
                            saveEvent(newEvent(autoTransferBean))
                            continue
                        }
                        // Only the status is refreshed. The amount and date of a matched event
                        // stay as stored.
                        event.transactionStatus = TransactionStatus.getTransactionStatusByAutoTransferStatus(autoTransferBean.autoTransferStatus)
                        saveEvent(event)
                    }
                }
                pendingRequests--
                if (pendingRequests == 0) {
                    refreshCalendar()
                }
            }
        })
    }

    private fun sendTransfer(event: Event) {
        val target = event.target
        // The amount is passed through parseAmount as a string before the owner inquiry.
        val amount = AmountFormatter.parseAmount(event.amount.toString()).toString()
        RequestHandler.getInstance()
                .inquireOwner(parentActivity, fragmentView, target, amount,
                        object : RequestHandler.OwnerCallback {
                            override fun onSuccess(ibanName: String) {
                                // The name returned by the inquiry becomes the owner name shown in
                                // the confirmation.
                                showTransferDialog(event, ibanName)
                            }
                        }, com.lannedor.mbank.fragment.NoOpErrorListener)
    }


    private fun showTransferDialog(event: Event, ibanName: String) {
        val type = AccountType.getAccountType(event.targetType)
        var sourceName = BankRegistry.getInstance().getAccountBankName(type, event.target)
        // The map travels with the transaction. ref_num is read back from it as the request id in
        // showTransactionResult.
        val map = HashMap<String, String>()
        map["bank_name"] = sourceName
        map["target_name"] = ibanName
        map["target_num"] = event.target
        map["target_type"] = type.toString()
        val name = AmountFormatter.getTargetTypeDestination(type)
        map["target_type_destination_transfer"] = name
        map["people_id"] = event.peopleIdWithSearchInPeople.toString()
        map["ref_num"] = event.trackId
        map["date"] = DateUtils.nowMillis().toString()
        // The header shows the stored person's image unless the event has a new person, in which
        // case a default drawable is used. The last argument joins the owner name and the title
        // with " - " only when the title is non-empty. For example, owner X and title Rent give "X
        // - Rent", and an empty title gives "X".
        val transaction = CardTransaction(this, event.amount, ibanName, sourceName + " :: " + event.title, map,
                if (!event.isNewPeople) {
                    val people = SugarRecord.findById(People::class.java, event.peopleIdWithSearchInPeople)
                    ConfirmationHeader(people.image)
                } else ConfirmationHeader(R.drawable.profile_bg_white), ibanName + if (TextUtils.isEmpty(event.title)) "" else " - " + event.title)
        // The result listener handles the confirmation outcome, and the call listener subscribes
        // to the request itself.
        transaction.setListeners(object : TransactionResultListener {
            override fun onSuccess(transactionId: Long, response: Any?) {
                markEventExecuted(event, transactionId, response)
            }

            override fun onFailure() {
                markEventFailed(event)
            }
        }, createTransactionListener(transaction, event))
        val confirmationFragment = PaymentConfirmationFragment()
        confirmationFragment.setTransaction(transaction)
        showFragment(confirmationFragment)
    }


    /**
     * An AchNormalTransferResponse leaves the event PENDING, and any other response marks it DONE.
     * The event is saved through the repository directly, so no update intent fires.
     */
    fun <T> markEventExecuted(event: Event, transactionId: Long, response: T) {
        event.transactionId = transactionId
        event.transactionStatus = if (response is AchNormalTransferResponse) TransactionStatus.PENDING else TransactionStatus.DONE
        TransactionRepository.getInstance().saveEvent(event)
    }

    /**
     * The event is saved through the repository directly, without emitting the update intent.
     */
    fun markEventFailed(event: Event) {
        event.transactionStatus = TransactionStatus.GENERAL_ERROR
        TransactionRepository.getInstance().saveEvent(event)
    }

    private fun createTransactionListener(transaction: CardTransaction, event: Event): CallListener {
        return object : CallListener {
            // The Bamboo request is answered here, as DashboardFragment's listener does: a failed
            // answer hands its status and its message to the two handlers below, and a successful
            // one marks the event executed, as the call path's TransactionResultListener does.
            override fun <T> onCallStarted(call: Single<T>, timeMillis: Long) {
                // The cast lets one callback handle any response type. The request runs on the IO
                // scheduler and its callbacks on the main thread. On success, timeMillis is stored
                // as the event's transactionId.
                @Suppress("UNCHECKED_CAST")
                (call as Single<Any>).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : BambooResponseCallback<Any>(getHostActivity(), TransactionErrorHandler(transaction, this@CalendarFragment)) {
                            // Only a failure of the expected base response type is handled. Its
                            // status is checked before its message is shown.
                            override fun handleFailure(response: Any) {
                                if (response is BambooBaseResponse<*>) {
                                    onBambooStatus(response.status)
                                    response.message?.let { onBambooError(it) }
                                }
                            }

                            override fun handleSuccess(responseData: Any) {
                                markEventExecuted(event, timeMillis, responseData)
                            }
                        })
            }

            fun onBambooError(message: BambooMessage) {
                handleTransferResponse(message, transaction)
            }

            fun onBambooStatus(status: Byte?) {
                checkBambooStatus(status, transaction)
            }
        }
    }

    /**
     * A non-numeric code such as "12a" makes Integer.valueOf throw, and so does any exception from
     * showing the result. Either way the fallback code and the unknown message are shown.
     * Authentication is cleared only after a normal display.
     */
    private fun handleTransferResponse(response: BambooMessage, transaction: CardTransaction) {
        try {
            showTransactionResult(Integer.valueOf(response.code), response.displayMessage, transaction)
            AuthenticationManager.getInstance().clearAuthentication()
        } catch (e: Exception) {
            showTransactionResult(Integer.valueOf("9999"),
                    getString(R.string.unknown_message), transaction)
        }

    }

    private fun showTransactionResult(errorCode: Int, errorMessage: String, transaction: CardTransaction) {
        val errorFragment = ErrorFragment()
        val args = Bundle()
        args.putString("error_api_type", "bamboo")
        args.putInt("error_code", errorCode)
        args.putString("error_msg", errorMessage)

        errorFragment.arguments = args
        // The image choice falls through from URL to resource id to the default drawable.
        if (transaction.image.hasImageUrl()) {
            errorFragment.setErrorDetailsWithImage(transaction.title, transaction.description, transaction.image.imageUrl)
        } else if (transaction.image.hasResourceId()) {
            errorFragment.setErrorDetails(transaction.title, transaction.description, transaction.image.resourceId)
        } else {
            errorFragment.setErrorDetails(transaction.title, transaction.description, R.drawable.profile_bg_white)

        }
        errorFragment.onRequestDone(transaction.amount)
        errorFragment.setRequestId(transaction.extras["ref_num"] as String)
        showFragment(errorFragment)
    }

    private fun checkBambooStatus(status: Byte?, transaction: CardTransaction) {
        // A null status is ignored. Only the FAIL code marks the transaction failed.
        if (status != null && status == BambooStatus.FAIL.code) {
            transaction.fail()
        }
    }

    private fun fetchOwner(event: Event) {
        if (!NetworkUtils.isNetworkAvailable(getHostActivity(), fragmentView)) {
            return
        }
        beginRequest()
        val accountType = AccountType.getAccountType(event.targetType)
        val ownerRequest = OwnerRequest.newBuilder()
                .number(event.target)
                .type(if (accountType === AccountType.CARD_SHETAB) AccountType.CARD.name else accountType.name)
                .pan(AccountManager.getInstance().getPan()).build()
        ServiceProvider.getInstance().create(ApiService::class.java).getOwner(ownerRequest)
                .enqueue(object : ApiResponseCallback<OwnerResponse>(getBaseActivity(), "get_owner") {
                    override fun onRequestFailed() {
                        onRequestDone()
                        if (!isAdded) {
                            return
                        }
                        super.onRequestFailed()
                    }

                    override fun onSuccess(call: Call<OwnerResponse>, response: Response<OwnerResponse>) {
                        onRequestDone()
                        if (!isAdded) {
                            return
                        }
                        // With an empty body, no transfer dialog is shown. A body without a name
                        // shows the dialog with an empty name.
                        if (response.body() != null) {
                            showTransferDialog(event, response.body()!!.getName()?.trim() ?: "")
                        }
                    }
                })

    }

    private fun reserveHook() {

    }

    /**
     * Replaces the base class's handlers for bad requests, server errors, network failures,
     * unauthorized, canceled and error-message responses with empty bodies. The subclasses in this
     * fragment react only through onSuccess and onRequestFailed.
     */
    private abstract inner class ApiCallback<T> : ApiResponseCallback<T> {

        constructor(activity: BaseActivity, requestType: String) : super(activity, requestType)

        constructor(activity: BaseActivity, requestType: String, silent: Boolean) : super(activity, requestType, silent)

        override fun onBadRequest(call: Call<T>, response: Response<T>) {

        }

        override fun onServerError(call: Call<T>, response: Response<T>) {

        }

        override fun onNetworkFailure(call: Call<T>, t: Throwable) {

        }


        override fun onUnauthorized(call: Call<T>, response: Response<T>) {

        }

        override fun onCanceled(call: Call<T>) {

        }

        override fun onErrorMessage(call: Call<T>, response: Response<T>, errorMsg: String) {

        }
    }
}
