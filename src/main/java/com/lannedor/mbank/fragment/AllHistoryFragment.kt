/*
 * Shows the full transaction history as a searchable list. Typed text, suggestion picks, chip
 * removals and the type/status popup are pushed as Rx streams to an MVI presenter, which answers
 * through showState with a SearchFilter holding the items and selections. showState fills the
 * adapter, redraws the chips row and may scroll once to a requested time. Launch arguments from
 * the companion builders are read in onResume, applied once and then removed; an id argument opens
 * that receipt after a short delay. bindViews must run before the setup and resume steps, because
 * they use the lateinit views it assigns.
 */
package com.lannedor.mbank.fragment

import com.orm.SugarRecord
import com.lannedor.mbank.databaseModel.TransactionHistory
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lannedor.mbank.R
import com.lannedor.mbank.component.AppPageFragment
import com.lannedor.mbank.component.MainActivity
import com.lannedor.mbank.transaction.history.chips.ChipsView
import com.lannedor.mbank.transaction.history.chips.SearchSelection
import com.lannedor.mbank.view.CustomAutoCompleteEditText
import com.lannedor.mbank.view.CustomRecycleView
import com.lannedor.mbank.view.CustomTextView
import unnamed.TransactionRepository
import unnamed.Chip
import unnamed.FilterChangeListener
import unnamed.FilterQuery
import unnamed.TransactionSearchAdapter
import unnamed.SearchItem
import unnamed.SearchFilter
import unnamed.HistoryView
import unnamed.ItemClickListener
import unnamed.AllTransactionHistoryPresenter
import unnamed.AllTransactionHistoryView
import unnamed.SelectionFilterState
import unnamed.TransactionSearch
import com.hannesdorfmann.mosby3.mvi.MviPresenter
import unnamed.SearchSuggestionAdapter
import com.lannedor.mbank.view.TransactionTypePopup
import java.util.concurrent.TimeUnit

class AllHistoryFragment : AppPageFragment(), HistoryView, AllTransactionHistoryView {

    /**
     * Time from the launch arguments that scrollToTime seeks; 0 means no scroll is wanted, and it
     * is reset to 0 after one attempt.
     */
    private var searchTime: Long = 0
    /**
     * Receipt id from the arguments; any value above 0 opens that receipt from onResume, and
     * openReceiptById sets it back to 0.
     */
    private var transactionId: Long = 0
    override fun getTitleText(): CharSequence = getTitleString()
    override fun getFooterText(): CharSequence? = getSubtitleOrNull()

    /**
     * BehaviorSubjects replay their latest value, so a subscriber that attaches after onNext still
     * gets the most recent event, but only that one.
     */
    private val filterQueryChangeRelay: BehaviorSubject<FilterQuery> = BehaviorSubject.create()
    private val intRelay: BehaviorSubject<Int> = BehaviorSubject.create<Int>()
    private val chipsAddRelay: BehaviorSubject<SearchSelection> = BehaviorSubject.create<SearchSelection>()
    private val chipsRemoveRelay: BehaviorSubject<SearchSelection> = BehaviorSubject.create<SearchSelection>()
    private var chipsLayout: LinearLayoutCompat? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.common_transaction_history_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onDataLoaded()
        setupChips()
    }

    override fun onResume() {
        super.onResume()
        updateSearchCardVisibility()

        var searchArray: ArrayList<SearchSelection>? = null
        // The list and time are removed right after reading so a later resume does not apply them
        // again; the id stays until openReceiptById removes it.
        arguments?.let { searchArray = it.getSerializable("extra_search_selection_list") as? ArrayList<SearchSelection>
            searchTime = it.getLong("extra_time")
            transactionId = it.getLong("id")
            it.remove("extra_search_selection_list")
            it.remove("extra_time")
        }

        if ((searchArray) != null) {
            for (selection in (searchArray as ArrayList<SearchSelection>)) {
                // Category, Tag and Transaction selections become chips, while Text and People
                // fill the search box, where a later one overwrites an earlier one.
                when (selection.type) {
                    SearchSelection.Type.Category, SearchSelection.Type.Tag, SearchSelection.Type.Transaction -> chipsAddRelay.onNext(selection)
                    SearchSelection.Type.Text, SearchSelection.Type.People -> transactionSearchEditText.setText(selection.name)
                    else -> {}
                }
            }
        } else if (transactionId == 0L) {
            transactionSearchEditText.requestFocus()
        }

        if (transactionId > 0) {
            // Handler() binds to the main looper of this onResume call; the 300 ms wait runs the
            // push after the resume finishes.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    try {
                        // Checked again inside the runnable, since openReceiptById may have reset
                        // the id to 0 during the wait.
                        if (transactionId > 0) {
                            openReceiptById(transactionId)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }, 300)
        }
    }

    private fun setupChips() {
        chipsLayout = findViewById(R.id.chipsLayout)
        chipsInput = findViewById(R.id.chipsInput)
        chipsInput.setChipRemoveListener(object : ChipsView.ChipRemoveListener {
            override fun onChipRemoved(chip: Chip, position: Int) {
                // A removed chip carries its SearchSelection in data, which is sent to the
                // presenter for removal.
                chipsRemoveRelay.onNext(chip.data as SearchSelection)
            }
        })

        context?.let {
            searchAdapter = SearchSuggestionAdapter(it)
            transactionSearchEditText.setAdapter(searchAdapter)
            // Text and People picks stay as editable text with the cursor at the end; any other
            // pick clears the box and becomes a chip.
            transactionSearchEditText.setOnItemClickListener { parent, v, position, id ->
                val searchSelection = searchAdapter.getItem(position)
                when (searchSelection.type) {
                    SearchSelection.Type.People, SearchSelection.Type.Text -> {
                        transactionSearchEditText.setText(searchSelection.name)
                        transactionSearchEditText.setSelection(searchSelection.name.length)
                    }
                    else -> {
                        transactionSearchEditText.setText("")
                        chipsAddRelay.onNext(searchSelection)
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Closes the type popup so it does not stay on screen while the page is paused.
        transactionTypePopup.dismiss()
    }

    override fun bindViews() {
        searchCardView = findViewById(R.id.transaction_history_search_card_view)
        transactionSearchEditText = findViewById(R.id.transaction_search_edit_text)
        filterImageView = findViewById(R.id.filter_image_view)
        recyclerView = findViewById(R.id.list)
        emptyView = findViewById(R.id.transaction_history_empty_text_view)
        // The popup is anchored to the filter icon and needs the fragment to be attached to an
        // activity.
        transactionTypePopup = TransactionTypePopup(activity!!, filterImageView)
    }

    override fun setupListeners() {
        super.setupListeners()
        filterImageView.setOnClickListener({ transactionTypePopup.show() })
        viewHolderListener = object : ItemClickListener {
            override fun onItemClick(position: Int, id: Long) {
                openReceiptById(id)
            }
        }
        transactionTypePopup.setFilterChangeListener(object : FilterChangeListener {
            override fun onFilterChanged() {
                val typeSelectionsList = transactionTypePopup.getTypeSelections()
                // If the popup returns no type list or no status list, no query is emitted.
                if (typeSelectionsList == null) {
                    return
                }
                val statusSelectionList = transactionTypePopup.getStatusSelections()
                if (statusSelectionList == null) {
                    return
                }
                filterQueryChangeRelay.onNext(FilterQuery(typeSelectionsList, statusSelectionList))
                return
            }
        })
    }

    private fun updateSearchCardVisibility() {
        // Counts every stored TransactionHistory row through Sugar ORM; with zero rows the search
        // card is hidden.
        if (SugarRecord.count<TransactionHistory>(TransactionHistory::class.java) == 0L) {
            searchCardView.visibility = View.GONE;
        } else {
            searchCardView.visibility = View.VISIBLE;
        }
    }

    private fun openReceiptById(id: Long) {
        val receiptFragment = ReceiptFragment.newInstanceFromHistory(id, true)
        pushFragment(receiptFragment)
        val args = arguments
        if (args != null) {
            // Clears the id and selection list so coming back to this page does not open the
            // receipt again.
            args.remove("id")
            args.remove("extra_search_selection_list")
        }
        transactionId = 0
    }

    override fun onDataLoaded() {
        // Kept in a field because scrollToTime scrolls through this manager.
        mLayoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity)
        recyclerView.setLayoutManager(mLayoutManager)
        recyclerView.setItemAnimator(null)
        recyclerView.setEmptyView(emptyView)
        // Installs a fresh adapter with an empty list, so the list is usable before the presenter
        // sends any state.
        onDataError()
    }

    override fun onDataError() {
        adapter = TransactionSearchAdapter(activity, ArrayList(), viewHolderListener)
        recyclerView.adapter = adapter
    }

    override fun onDataEmpty() {
        super.onDataEmpty()
        adapter.notifyDataSetChanged()
    }

    fun getTitleString(): String = getString(R.string.transaction_history_title)

    fun getSubtitleOrNull(): Nothing? = null

    override fun getTitleResId() = 1057

    override fun createPresenter(): MviPresenter<*, *> = AllTransactionHistoryPresenter(TransactionSearch(null, null))

    override val searchTextStream: Observable<String> get() = getSearchTextChanges()

    /** The checked types become the search's type filter; its statuses narrow nothing. */
    override val filterQueryStream: Observable<SelectionFilterState>
        get() = filterQueryChangeRelay.map { SelectionFilterState(LinkedHashMap(it.typeSelections.associateWith { true }), LinkedHashMap(), LinkedHashMap()) }

    override val chipsAddStream: Observable<SearchSelection> get() = chipsAddRelay

    override val chipsRemoveStream: Observable<SearchSelection> get() = chipsRemoveRelay

    override fun onStateChanged(searchFilter: SearchFilter) = showState(searchFilter)

    override fun getSearchTextChanges(): Observable<String> {
        // Debounce plus delay means a search runs at least 600 ms after the last edit, and trimmed
        // text is delivered on the main thread.
        return RxTextView.afterTextChangeEvents(transactionSearchEditText).debounce(300, TimeUnit.MILLISECONDS)
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(TextTrimmer)
    }

    override fun getFilterQueryChanges(): Observable<FilterQuery> {
        return filterQueryChangeRelay
    }

    override fun getChipsAddEvents(): Observable<SearchSelection> {
        return chipsAddRelay
    }

    override fun getChipsRemoveEvents(): Observable<SearchSelection> {
        return chipsRemoveRelay
    }

    private fun scrollToTime(items: ArrayList<SearchItem>) {
        if (searchTime == 0L)
            return
        // Looks for the first row with a date of 0 whose history date is earlier than searchTime.
        val index = items.indexOfFirst { it.date == 0L && it.history!!.date < searchTime };
        // Scrolls so the match sits two rows below the top: a match at index 5 puts row 3 at the
        // top. An index of 0 or 1, or -1 when nothing matches, leaves the list where it is.
        if (index >= 2)
            mLayoutManager.scrollToPositionWithOffset(index - 2, 0)
        searchTime = 0;
    }

    private fun updateChips(state: SearchFilter) {
        val selections = state.selections
        if (selections == null || selections.isEmpty())
            chipsLayout?.visibility = View.GONE
        else chipsLayout?.visibility = View.VISIBLE

        // Transaction selections whose name parses to 12, 8 or 11 get no chip; each of the others
        // becomes a chip labelled with the suggestion adapter's display text.
        val chips = selections?.filter { !(it.type == SearchSelection.Type.Transaction && (it.name.toInt() == 12 || it.name.toInt() == 8 || it.name.toInt() == 11)) }
                ?.map { Chip(it, null, searchAdapter.getDisplayText(it), null) }?.toMutableList() ?: ArrayList()
        chipsInput.setFilterableList(chips)
    }

    override fun showState(state: SearchFilter) {
        val items = state.items
        adapter.setItems(items)

        if (items!!.isEmpty()) {
            recyclerView.setEmptyViewVisibility(View.VISIBLE)
        } else {
            recyclerView.setEmptyViewVisibility(View.GONE)
            // A non-empty result also calls onDataEmpty, which notifies the adapter that its data
            // changed.
            onDataEmpty()
        }

        updateChips(state)
        scrollToTime(items)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private lateinit var adapter: TransactionSearchAdapter
    private lateinit var recyclerView: CustomRecycleView
    private lateinit var emptyView: CustomTextView
    private lateinit var searchCardView: View
    private lateinit var transactionSearchEditText: CustomAutoCompleteEditText
    private lateinit var filterImageView: ImageView
    private lateinit var transactionTypePopup: TransactionTypePopup
    private lateinit var viewHolderListener: ItemClickListener
    private lateinit var chipsInput: ChipsView
    private lateinit var searchAdapter: SearchSuggestionAdapter
    private lateinit var mLayoutManager: androidx.recyclerview.widget.LinearLayoutManager

    companion object Companion {

        @JvmStatic
        fun createWithSelections(searchSelectionList: ArrayList<SearchSelection>, time: Long?): AllHistoryFragment {
            val fragment = AllHistoryFragment()
            val bundle = Bundle()
            bundle.putSerializable("extra_search_selection_list", searchSelectionList)
            // Without a time no extra_time key is stored, so onResume reads 0 and no scroll
            // happens.
            time?.let { bundle.putLong("extra_time", it) }
            fragment.arguments = bundle
            return fragment
        }

        @JvmStatic
        fun createWithSelection(searchSelection: SearchSelection, time: Long? = null) = createWithSelections(arrayListOf(searchSelection), time)

        @JvmStatic
        fun createWithSearchText(searchText: String): AllHistoryFragment {
            // Builds a Text selection, which onResume writes into the search box instead of making
            // a chip.
            val searchSelection = SearchSelection()
            searchSelection.type = SearchSelection.Type.Text
            searchSelection.name = searchText
            return createWithSelection(searchSelection)
        }
    }
}
