/*
 * Runs a transaction search screen: a search box with suggestions, a row of chips for chosen
 * filters, a right-side drawer with transaction, category and account filter lists, and a result
 * list. User input goes out as a debounced text stream and three BehaviorSubject streams (chip
 * add, chip remove, filter state), which the presenter from createPresenter consumes. The
 * presenter pushes SearchFilter states back through onStateChanged, which fills the list, sets the
 * empty text and rebuilds the chips. Start-up options arrive as fragment arguments from the
 * companion factories; onResume reads them once and removes them so a later resume does not replay
 * them.
 */
package unnamed

import com.hannesdorfmann.mosby3.mvi.MviPresenter
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.android.schedulers.AndroidSchedulers
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.component.BaseFragmentNavigator
import com.lannedor.mbank.component.MainActivity
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.enums.HistoryType
import com.lannedor.mbank.firebase.model.CustomEvent
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.transaction.history.chips.ChipsView
import com.lannedor.mbank.transaction.history.chips.SearchSelection
import com.lannedor.mbank.view.CustomAutoCompleteEditText
import com.lannedor.mbank.view.CustomRecycleView
import com.lannedor.mbank.view.CustomTextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

class TransactionSearchFragment : BaseFragment(), AllTransactionHistoryView {
    /**
     * Assigned in setListeners and handed to the adapter in initAdapter, so setListeners must run
     * before initRecyclerView or the lateinit read throws.
     */
    lateinit var viewHolderListener: ItemClickListener
    /**
     * When above zero, onResume opens this transaction after a 300 ms delay and skips focusing the
     * search box; showTransaction sets it back to 0.
     */
    private var pendingTime: Long = 0
    /**
     * Read from "extra_time" in onResume; scrollToExtraTime uses it for one state and then resets
     * it to 0, which means no scroll target.
     */
    private var extraTime: Long = 0
    /**
     * Set from the "Year"/"Month" arguments in createPresenter; when both are non-null, the empty
     * list text names that month.
     */
    private var year: Int? = null
    private var month: Int? = null

    private var openKeyboard = false
    private var openFilter = false

    private lateinit var filterDrawer: DrawerLayout

    private lateinit var filterView: TransactionFilterView
    private lateinit var transactionFilterRecyclerView: RecyclerView
    private lateinit var categoryFilterRecyclerView: RecyclerView

    private lateinit var accountFilterView: AccountFilterView
    private lateinit var rvAccountFilter: RecyclerView

    /**
     * Latest non-null account selection reported by the account filter listener.
     */
    private var accountSelection: LinkedHashMap<AccountCard, Boolean>? = null
    private var cache: HashMap<Any, Any>? = null

    private var tagsChipGroup: LinearLayoutCompat? = null
    private lateinit var chipsInput: ChipsView
    private lateinit var searchAdapter: SearchSuggestionAdapter

    private lateinit var clearSearch: View
    private lateinit var filterImageView: ImageView
    private lateinit var transactionSearchEditText: CustomAutoCompleteEditText
    private lateinit var recyclerView: CustomRecycleView
    lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var adapter: TransactionSearchAdapter
    lateinit var emptyView: CustomTextView

    /**
     * Each read logs an event, shows the clear button and builds a new stream. debounce waits for
     * a 300 ms pause in typing and delay adds 300 ms more, so text typed at t=0 with no further
     * edits is emitted at about t=600 ms on the main thread.
     */
    override val searchTextStream: Observable<String>
        get() {

            try {
                // A logging failure is swallowed so the stream is still returned.
                logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("on_search_item_click", "hesabbet"))
            } catch (ex: Exception) {
            }

            clearSearch.visibility =View.VISIBLE

            return RxTextView.afterTextChangeEvents(transactionSearchEditText)
                .debounce(300, TimeUnit.MILLISECONDS)
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(TextChangeMapper)
        }

    /**
     * Trims surrounding whitespace, so "  rent " is emitted as "rent" and a blank box as an empty
     * string.
     */
    private object TextChangeMapper : Function<TextViewAfterTextChangeEvent, String> {
        override fun apply(textViewAfterTextChangeEvent: TextViewAfterTextChangeEvent): String {
            val view = textViewAfterTextChangeEvent.view()
            return view.text.trim().toString()
        }
    }

    override fun getTitle(): String {
        return getString(R.string.transaction_history_brand)
    }

    val noValue: Void?
        get() = null

    /**
     * BehaviorSubject replays only its latest value to a new subscriber, so if several chips are
     * pushed before the presenter subscribes, only the last one reaches it.
     */
    private val filterQueryChangeRelay = BehaviorSubject.create<SelectionFilterState>()

    override val filterQueryStream: Observable<SelectionFilterState>
        get() = filterQueryChangeRelay

    private val chipsAddRelay = BehaviorSubject.create<SearchSelection>()

    override val chipsAddStream: Observable<SearchSelection>
        get() = chipsAddRelay

    private val chipsRemoveRelay = BehaviorSubject.create<SearchSelection>()

    override val chipsRemoveStream: Observable<SearchSelection>
        get() = chipsRemoveRelay


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_all_transaction_history, container, false)
    }

    /**
     * Closing the drawer here keeps it closed on return unless the isOpenFilter flag reopens it.
     */
    override fun onPause() {
        super.onPause()
        filterDrawer.closeDrawer(Gravity.RIGHT)
    }

    override fun onResume() {
        super.onResume()
        val arguments = arguments
        var searchSelectionList: ArrayList<SearchSelection>? = null
        if (arguments != null) {
            openKeyboard = if (arguments.containsKey("open_keyboard")) arguments.getBoolean("open_keyboard") else false
            openFilter = if (arguments.containsKey("isOpenFilter")) arguments.getBoolean("isOpenFilter") else false
            arguments.containsKey("extra_search_selection_list")
            // The safe cast yields null when the key is missing or holds another type, which skips
            // the selection replay below.
            searchSelectionList = arguments.getSerializable("extra_search_selection_list") as? ArrayList<SearchSelection>
            arguments.containsKey("extra_time")
            // getLong returns 0 for a missing key, which scrollToExtraTime treats as no target.
            extraTime = arguments.getLong("extra_time")

            // Removing the consumed keys keeps a later resume, such as returning from a receipt,
            // from pushing chips, opening the drawer or showing the keyboard again.
            arguments.remove("open_keyboard")
            arguments.remove("isOpenFilter")
            arguments.remove("extra_search_selection_list")
            arguments.remove("extra_time")

        }

        // The filter and account lists are refreshed before the selections are replayed. Text and
        // People entries go into the search box, so if there are several, the last one wins. The
        // other types are pushed to the chip stream.
        if (searchSelectionList != null) {
            try {
                // Filter lists are reloaded before chips are replayed; a failure is only logged
                // and the replay still runs.
                filterView.refreshFilter()
                accountFilterView.refreshAccounts()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // For a list [Text "rent", Category c, Text "tax"], the box ends up showing "tax" and
            // one chip for c is pushed.
            for (item in searchSelectionList) {
                when (item.type) {
                    SearchSelection.Type.Text, SearchSelection.Type.People -> transactionSearchEditText.setText(item.name)
                    SearchSelection.Type.Transaction -> chipsAddRelay.onNext(item)
                    SearchSelection.Type.AccountCard, SearchSelection.Type.AccountDeposit -> chipsAddRelay.onNext(item)
                    SearchSelection.Type.Category -> chipsAddRelay.onNext(item)
                    SearchSelection.Type.Tag -> chipsAddRelay.onNext(item)
                    else -> {}
                }
            }
        } else if (pendingTime == 0L) {
            // Focus goes to the search box only when there is nothing to replay and no transaction
            // waiting to open.
            transactionSearchEditText.requestFocus()
        }

        if (pendingTime > 0) {
            // pendingTime is checked again inside the delayed block because showTransaction may
            // already have run and reset it to 0.
            Handler().postDelayed({
                try {
                    if (pendingTime > 0)
                        showTransaction(pendingTime)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 300)
        }

        if (openFilter) {
            try {
                filterView.refreshFilter()
                accountFilterView.refreshAccounts()
            } catch (e: Exception) { e.printStackTrace() }
            // The drawer opens 200 ms later rather than at once.
            Handler().postDelayed({ filterDrawer.openDrawer(Gravity.RIGHT) }, 200)
            logEvent(CustomEvent.EventLoggingLevel.LOW, CustomEventData("on_filter_history_item_click", "hesabbet"))
        }
        if (openKeyboard) {
            // context!! throws if the fragment is no longer attached when resumed.
            KeyboardUtils.showKeyboard(context!!, transactionSearchEditText)
            try {
                filterView.refreshFilter()
                accountFilterView.refreshAccounts()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initSearchViews() {
        tagsChipGroup = findViewById(R.id.tagsChipGroup)
        chipsInput = findViewById(R.id.chipsInput)
        // The chip data holds the SearchSelection it was built from (see Chip in
        // updateChips), so the cast recovers the selection to remove.
        chipsInput.setChipRemoveListener(object: ChipsView.ChipRemoveListener{
            override fun onChipRemoved(chip: Chip, position: Int) {
                // Removal goes to the presenter through the remove stream, and both filter panels
                // are hidden as they are when a chip is added.
                chipsRemoveRelay.onNext(chip.data as SearchSelection)
                filterView.hide()
                accountFilterView.hide()
            }
        })
        // The suggestion adapter is created only when a context is present; otherwise
        // searchAdapter stays uninitialised and updateChips would throw on use.
        context?.let { ctx ->
            searchAdapter = SearchSuggestionAdapter(ctx)
            transactionSearchEditText.setAdapter(searchAdapter)
            transactionSearchEditText.onItemClickListener = object: AdapterView.OnItemClickListener{
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val searchSelection = searchAdapter.getItem(position)

                    try {
                        logEvent(CustomEvent.EventLoggingLevel.HIGH,
                            CustomEventData("on_search_suggested_item_click", "hesabbet", searchSelection.type.toString()))
                    } catch (ex: Exception) { }

                    // Text and People suggestions become the search text, with the cursor at the
                    // end. Every other type becomes a chip, clears the text and hides both filter
                    // panels.
                    when(searchSelection.type) {
                        SearchSelection.Type.Text, SearchSelection.Type.People -> {
                            transactionSearchEditText.setText(searchSelection.name)
                            transactionSearchEditText.setSelection(searchSelection.name.length)
                        }
                        else -> {
                            transactionSearchEditText.setText("")
                            chipsAddRelay.onNext(searchSelection)
                            filterView.hide()
                            accountFilterView.hide()
                        }
                    }
                }
            }
        }
    }

    /**
     * Item animations are off and the empty view is attached before the adapter, which starts with
     * an empty list.
     */
    override fun initRecyclerView() {
        mLayoutManager = LinearLayoutManager(fragmentContext)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.itemAnimator = null
        recyclerView.setEmptyView(emptyView)
        initAdapter()
    }

    private fun initAdapter() {
        adapter = TransactionSearchAdapter(fragmentContext, ArrayList(), viewHolderListener)
        recyclerView.adapter = adapter
    }

    /**
     * The list is set up before the search views, and both after the base class has run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        initSearchViews()
    }

    /**
     * Hides the chip row when there are no selections and rebuilds the chip list from the state's
     * selections. Transaction selections must have a numeric name, because toInt throws
     * NumberFormatException otherwise.
     */
    private fun updateChips(filter: SearchFilter) {
        if(filter.selections.isNullOrEmpty())
            tagsChipGroup?.visibility = View.GONE
        else
            tagsChipGroup?.visibility = View.VISIBLE

        chipsInput.setFilterableList(
            filter.selections?.filter {
                // Transaction selections with type ids 12, 8 and 11 get no chip
                !(it.type== SearchSelection.Type.Transaction &&
                (it.name.toInt() == 12 ||
                 it.name.toInt() == 8 ||
                 it.name.toInt() == 11)
                )}
                ?.map {
                    // The chip label comes from the suggestion adapter, so chips and suggestions
                    // show a selection the same way.
                    Chip(it, null, searchAdapter.getDisplayText(it), null)
                }
                ?.toList()
                ?: ArrayList()
        )
    }

    /**
     * With rows present, the empty view is hidden and the adapter is notified. With no rows, the
     * text depends on the case: no chips and an empty box with year and month set shows the month
     * message; no chips, empty box and no month shows the all-transactions message; otherwise it
     * shows the no-match message. The early returns run the same chip and scroll steps as the end.
     */
    override fun onStateChanged(searchFilter: SearchFilter) {
        val items = searchFilter.items
        adapter.setItems(items)
        // adapter.setItems runs before this null check.
        if (items!!.isEmpty()) {
            recyclerView.setEmptyViewVisibility(View.VISIBLE)
            if (searchFilter.selections.isNullOrEmpty() && transactionSearchEditText.text.isNullOrEmpty()) {
                if (year != null && month != null) {
                    emptyView.text = getString(R.string.search_in_month, PersianCalendarUtils.getMonthName(month!!), year!!)
                    updateChips(searchFilter)
                    scrollToExtraTime(items)
                    return
                } else {
                    emptyView.text = getString(R.string.search_all_transactions)
                    updateChips(searchFilter)
                    scrollToExtraTime(items)
                    return
                }
            } else {
                emptyView.text = getString(R.string.no_transaction_with_search_text_and_filter)
            }
        } else {
            recyclerView.setEmptyViewVisibility(View.GONE)
            refreshList()
        }

        updateChips(searchFilter)
        scrollToExtraTime(items)
    }

    /**
     * Finds the first simple row dated before extraTime and puts the row two places above it at
     * the top. If that row is at index 5, position 3 is scrolled to; an index of 0, 1 or -1 (not
     * found) gives no scroll. extraTime is cleared in all cases, so only the first state after
     * resume can scroll, even when it is empty.
     */
    private fun scrollToExtraTime(items: ArrayList<SearchItem>) {
        if (extraTime != 0L) {
            val index = items.indexOfFirst { (it.type == HistoryType.SIMPLE_ROW && (it.history!!.date < extraTime)) }
            if (index >= 2) {
                mLayoutManager.scrollToPositionWithOffset(index - 2, 0)
            }
            extraTime = 0L
        }
    }


    /**
     * Views are looked up before initFilterViews, because the filter views are built on the three
     * filter RecyclerViews found here.
     */
    override fun bindViews() {
        findViewById<View>(R.id.transaction_history_search_card_view)
        clearSearch = findViewById(R.id.clear_search_btn)
        transactionSearchEditText = findViewById(R.id.transaction_search_edit_text)
        filterImageView = findViewById(R.id.filter_image_view)
        emptyView = findViewById(R.id.transaction_history_empty_text_view)
        recyclerView = findViewById(R.id.list)

        filterDrawer = findViewById(R.id.filterDrawer)
        transactionFilterRecyclerView = findViewById(R.id.rv_transactions)
        categoryFilterRecyclerView = findViewById(R.id.rv_categories)
        rvAccountFilter = findViewById(R.id.rv_accounts)

        initFilterViews()
    }

    private fun initFilterViews() {
        filterView = TransactionFilterView(context, transactionFilterRecyclerView, categoryFilterRecyclerView)
        initAccountFilter()
    }

    private fun initAccountFilter() {
        accountFilterView = AccountFilterView(context, rvAccountFilter)
    }

    /**
     * Both filter listeners send a combined SelectionFilterState only when the transaction,
     * category and account selections are all non-null. Otherwise the change is dropped.
     */
    override fun setListeners() {
        super.setListeners()


        // Opening the drawer also hides the keyboard so the two do not overlap.
        filterImageView.setOnClickListener {
            filterDrawer.openDrawer(Gravity.RIGHT)
            hideKeyboard()
            logEvent(CustomEvent.EventLoggingLevel.LOW, CustomEventData("on_filter_history_item_click", "hesabbet"))
        }
        viewHolderListener = object : ItemClickListener {
            override fun onItemClick(dataId: Int, id: Long) {
                showTransaction(id)
            }
        }

        filterView.setOnFilterChangedListener(object : FilterChangeListener{
            override fun onFilterChanged() {
                val transactionSelections = filterView.transactionSelections
                if (transactionSelections != null) {
                    val categorySelections = filterView.categorySelections
                    if (categorySelections != null) {
                        val accountSelections = accountFilterView.selectedAccounts
                        if (accountSelections != null) {
                            filterQueryChangeRelay.onNext(SelectionFilterState(transactionSelections, categorySelections, accountSelections))
                        }
                    }
                }
            }

        })
        accountFilterView.setOnFilterChangedListener(object :FilterChangeListener{
            override fun onFilterChanged() {
                val transactionSelections = filterView.transactionSelections
                if (transactionSelections != null) {
                    val categorySelections = filterView.categorySelections
                    if (categorySelections != null) {
                        val accountSelections = accountFilterView.selectedAccounts
                        if (accountSelections != null) {
                            filterQueryChangeRelay.onNext(SelectionFilterState(transactionSelections, categorySelections, accountSelections))
                            // Stored only after the combined state has been sent.
                            accountSelection = accountSelections
                        }
                    }
                }
            }

        })
        // One tap clears any text; a tap on an empty box leaves the screen by popping the
        // fragment.
        clearSearch.setOnClickListener {
            try {
                if (transactionSearchEditText.text.toString().length == 0) {
                    BaseFragmentNavigator.fragNavController?.popFragment()
                } else {
                    transactionSearchEditText.setText("")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * An open drawer takes the back press and is closed; otherwise the base class handles it.
     */
    override fun onBackPressed() : Boolean{
        if (filterDrawer.isDrawerOpen(Gravity.RIGHT)){
            filterDrawer.closeDrawer(Gravity.RIGHT)
            return true
        }
        return super<BaseFragment>.onBackPressed()
    }

    override fun getPageId(): Int = 1057

    /**
     * With arguments present, a missing "Year" or "Month" key gives null, so only
     * createWithArguments and newInstanceWithFlagsAndDate produce a month-limited search.
     */
    override fun createPresenter(): MviPresenter<*, *> {
        val arguments = arguments
        if (arguments != null) {
            year = if (arguments.containsKey("Year")) arguments.getInt("Year") else null
            month = if (arguments.containsKey("Month")) arguments.getInt("Month") else null
        }
        return AllTransactionHistoryPresenter(TransactionSearch(year, month))
    }

    private fun showTransaction(id: Long) {
        // The receipt is shown through MainActivity, so the host activity must be that type or the
        // cast throws.
        val fragment = ReceiptFragment.newInstanceFromHistory(id, true)
        (getHostActivity() as MainActivity).showFragment(fragment)
        val args = arguments
        if (args != null) {
            // Clearing these keys and pendingTime stops onResume from reopening the receipt or
            // replaying the selections when the user comes back.
            args.remove("id")
            args.remove("extra_search_selection_list")
        }
        pendingTime = 0
    }

    override fun hideKeyboard() {
        super.hideKeyboard()
        // Also hides the keyboard for the search box, but only while a context is present.
        context?.let { ctx -> KeyboardUtils.hideKeyboard(ctx, transactionSearchEditText) }
    }

    override fun refreshList() {
        super.refreshList()
        // Runs after the base refresh so the adapter redraws the rows set in onStateChanged.
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * Does nothing when cache is null.
     */
    fun clearCache() {
        cache?.clear()
    }

    companion object {

        @JvmStatic
        fun create(searchSelection: SearchSelection, time: Long? = null): TransactionSearchFragment {
            val list = ArrayList<SearchSelection>()
            list.add(searchSelection)
            return newInstanceWithSelections(list, time)
        }

        @JvmStatic
        fun newInstanceWithSearchText(searchText: String): TransactionSearchFragment {
            val searchSelection = SearchSelection()
            searchSelection.type = SearchSelection.Type.Text
            searchSelection.name = searchText
            return create(searchSelection)
        }

        @JvmStatic
        fun newInstanceWithSelections(searchSelectionList: ArrayList<SearchSelection>, time: Long?)
                : TransactionSearchFragment{
            return createWithArguments(searchSelectionList, time, null, null)
        }

        @JvmStatic
        fun createWithArguments(searchSelectionList: ArrayList<SearchSelection>,
                                time: Long?, year: Int?, month: Int?): TransactionSearchFragment {
            val fragment = TransactionSearchFragment()
            val arguments = Bundle()
            arguments.putSerializable("extra_search_selection_list", searchSelectionList)
            if(time != null)
                arguments.putLong("extra_time", time)
            if(year != null)
                arguments.putInt("Year", year)
            if(month != null)
                arguments.putInt("Month", month)
            fragment.arguments = arguments
            return fragment
        }

        @JvmStatic
        fun newInstanceWithFlags(openKeyboard: Boolean, openFilter: Boolean): TransactionSearchFragment {
            val fragment = TransactionSearchFragment()
            val arguments = Bundle()
            arguments.putBoolean("open_keyboard", openKeyboard)
            arguments.putBoolean("isOpenFilter", openFilter)
            fragment.arguments = arguments
            return fragment
        }

        @JvmStatic
        fun newInstanceWithFlagsAndDate(openKeyboard: Boolean, openFilter: Boolean,
                                        year: Int?, month: Int?): TransactionSearchFragment {
            val fragment = TransactionSearchFragment()
            val arguments = Bundle()
            arguments.putBoolean("open_keyboard", openKeyboard)
            arguments.putBoolean("isOpenFilter", openFilter)
            if(year != null)
                arguments.putInt("Year", year)
            if(month != null)
                arguments.putInt("Month", month)
            fragment.arguments = arguments
            return fragment
        }
    }
}
