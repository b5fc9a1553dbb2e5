/*
 * Shows one month's transactions as a donut chart with a matching list, driven by a Mosby MVI
 * presenter built from the year and month in the fragment arguments. User actions leave as RxJava
 * PublishSubject streams handed out through the contract getters: the cost/revenue switch, the two
 * arrows, taps on the "other" slice or row, the account and type filter, and a delayed start
 * signal. The presenter answers through setListener, which updates the title, center text and
 * arrow visibility, then passes the entries to renderChartEntries, which feeds both the chart and
 * the CostRevenueAdapter. Tapping a list row instead opens a transaction search built from that
 * row, the checked accounts and the switch position. findViews binds every lateinit view, so it
 * must run before setupListeners and setupRecyclerView use them.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import com.hannesdorfmann.mosby3.mvi.MviPresenter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.map.R
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.enums.FontType
import com.lannedor.mbank.firebase.model.CustomEvent
import com.lannedor.mbank.transaction.history.chips.SearchSelection
import com.lannedor.mbank.view.CustomRecycleView
import com.lannedor.mbank.view.CustomTextView
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate

class CategoryChartFragment : BaseMvpFragment<TransactionListContract, PieChartConfig>(), OnChartValueSelectedListener, TransactionListContract {
    private val lightTypeface = MBankApplication.getTypeface(FontType.LIGHT)
    private val normalTypeface = MBankApplication.getTypeface(FontType.NORMAL)
    /**
     * Fires true when the slice or list row labelled with the "other" string is tapped.
     */
    private val otherSelectedSubject = PublishSubject.create<Boolean>()
    /**
     * Carries the switch position after its short delay.
     */
    private val switchSubject = PublishSubject.create<Boolean>()
    private val leftArrowSubject = PublishSubject.create<Boolean>()
    /**
     * Each emission pairs the current type filter with the account selection, sending an empty map
     * for either when it is unset.
     */
    private var filterSubject = PublishSubject.create<SelectionFilterState>()
    private val rightArrowSubject = PublishSubject.create<Boolean>()
    /**
     * Receives true one second after each onStart.
     */
    private val state = PublishSubject.create<Any>()


    private lateinit var recyclerView: CustomRecycleView
    private lateinit var adapter: CostRevenueAdapter
    private lateinit var emptyView: TextView
    private lateinit var leftArrowView: View
    private lateinit var rightArrowView: View
    private lateinit var revenueCostSwitch: SwitchCompat
    private lateinit var revenueCostSwitchContainer: View
    private lateinit var chart: PieChart
    private lateinit var chartFilterBtn: View
    private lateinit var chartFilterCount: TextView
    private lateinit var accountFilterRecycler: RecyclerView

    private lateinit var accountFilterView: AccountFilterView
    /**
     * Set once a list row opens a search; from then on onResume skips the account filter refresh,
     * and nothing here sets it back to false.
     */
    private var accountFilterChanged: Boolean = false
    /**
     * Period of the displayed state, copied from each rendered state and used to build the search
     * date range.
     */
    private var year: Int = 0
    private var month: Int = 0
    /**
     * Account to checked flag, as last reported by the account filter view; null until it first
     * reports.
     */
    private var selectedAccounts: LinkedHashMap<AccountCard, Boolean>? = null
    /**
     * Keys 1 and 10 with exactly one of them true; created in onViewCreated and flipped by the
     * revenue/cost switch.
     */
    private var typeFilter: LinkedHashMap<Int, Boolean>? = null

    private lateinit var filterDrawer: DrawerLayout

    companion object {
        @JvmStatic
        fun newInstance(year: Int, month: Int): CategoryChartFragment {
            val bundle = Bundle()
            bundle.putInt("Year", year)
            bundle.putInt("Month", month)
            val fragment = CategoryChartFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun createPresenter(): MviPresenter<TransactionListContract, PieChartConfig> {
        // Throws if the fragment was created without arguments; a missing key gives 0 instead of
        // failing.
        val bundle = arguments!!
        val year = if (bundle.containsKey("Year")) bundle.getInt("Year") else 0
        val month = if (bundle.containsKey("Month")) bundle.getInt("Month") else 0

        return PieChartPresenter(MonthlyPieViewModel(year, month))
    }


    /**
     * Consumes the back press only to close the right-hand filter drawer; otherwise the base class
     * decides.
     */
    override fun onBackPressed(): Boolean {
        //If drawer is open, close it
        if (filterDrawer.isDrawerOpen(Gravity.RIGHT)) {
            filterDrawer.closeDrawer(Gravity.RIGHT)
            return true
        }

        return super.onBackPressed()
    }

    override fun setListener(state: PieChartConfig) {
        // The period comes from the holeColor and textColor fields of the state, each falling back
        // to 0 when null.
        year = state.holeColor ?: 0
        month = state.textColor ?: 0
        findViewById<TextView>(R.id.title).text = state.label
        // Sum of all slice values, truncated for display: entries of 1200.7 and 300.6 give 1501.3,
        // shown as 1501.
        var totalValue = 0f
        for (entry in state.entries) {
            totalValue += entry.value
        }
        // label must be non-null here or the !! throws; usePercent picks which of the two center
        // strings is used.
        chart.setCenterText(formatCenterText(state.usePercent, totalValue.toLong(), state.label!!))
        // INVISIBLE keeps the arrows' layout space while hidden; each arrow needs its own flag as
        // well as legendEnabled.
        leftArrowView.visibility = if (state.drawLabels && state.legendEnabled) View.VISIBLE else View.INVISIBLE
        rightArrowView.visibility = if (state.drawValues && state.legendEnabled) View.VISIBLE else View.INVISIBLE
        revenueCostSwitchContainer.visibility = if (state.legendEnabled) View.VISIBLE else View.INVISIBLE
        renderChartEntries(state.entries)
    }

    override fun getState(): PublishSubject<Any> {
        return state
    }

    override fun getFilters(): PublishSubject<SelectionFilterState> {
        return filterSubject
    }


    /**
     * Builds a two-line center label: the chosen resource string filled with the label, then the
     * formatted total. setupChart calls it with an empty label and 0 before any state arrives.
     */
    private fun formatCenterText(usePercent: Boolean, totalValue: Long, label: String = ""): CharSequence {
        val centerString = if (usePercent) {
            getString(com.lannedor.mbank.sina.R.string.deposit_param, label)
        } else {
            getString(com.lannedor.mbank.sina.R.string.withdrawal_param, label)
        }
        return SpannableStringBuilder(centerString).append("\n").append(FormatUtil.getFormatAmount(totalValue))
    }

    override fun getTitle() = getString(com.lannedor.mbank.sina.R.string.category_chart)

    private fun setupAccountFilter() {
        // Needs accountFilterRecycler bound, so it runs at the end of findViews; publishFilter
        // then sends a first filter with empty account maps because no selection exists yet.
        accountFilterView = AccountFilterView(context, accountFilterRecycler)
        publishFilter()
    }

    private fun setupChart() {
        // Together with the PercentFormatter set in renderChartEntries, slice values are drawn as
        // percentages of the total.
        chart.setUsePercentValues(true)
        chart.description.isEnabled = false
        chart.setExtraOffsets(0f, 0f, 0f, 0f)
        chart.dragDecelerationFrictionCoef = 0.95f
        chart.setCenterTextTypeface(normalTypeface)
        chart.setCenterText(formatCenterText(false, 0))
        chart.isDrawHoleEnabled = true
        chart.setHoleColor(ContextCompat.getColor(context!!, com.lannedor.mbank.sina.R.color.popup_bg_color))
        chart.setCenterTextColor(ContextCompat.getColor(context!!, com.lannedor.mbank.sina.R.color.text_title_gray_range))
        chart.setTransparentCircleColor(ContextCompat.getColor(context!!, com.lannedor.mbank.sina.R.color.popup_bg_color))
        chart.setTransparentCircleAlpha(150)
        // Both radii are percentages of the chart radius, leaving a translucent ring 5 points wide
        // between 48 and 53.
        chart.holeRadius = 48f
        chart.transparentCircleRadius = 53f
        chart.setDrawCenterText(true)
        chart.rotationAngle = 180f
        chart.isRotationEnabled = true
        chart.isHighlightPerTapEnabled = true

        // Slice taps come back to onValueSelected.
        chart.setOnChartValueSelectedListener(this)
        chart.animateY(1000, Easing.EasingOption.EaseInOutQuad)

        chart.legend.isEnabled = false
        chart.setEntryLabelColor(Color.BLACK)
        chart.setEntryLabelTypeface(normalTypeface)
        chart.setEntryLabelTextSize(10f)
    }

    /**
     * Fills the map only while it is null, so a recreated view on the same fragment instance keeps
     * the earlier values.
     */
    private fun initRevenueCostFilter() {
        if (typeFilter == null) {
            typeFilter = linkedMapOf()
            typeFilter!![1] = true
            typeFilter!![10] = false
        }
    }

    override fun onStart() {
        super.onStart()
        // Handler() binds to the calling thread's looper; the state intent fires a second after
        // every start, including returns from the search screen.
        Handler().postDelayed({ state.onNext(true) }, 1000)
    }

    override fun findViews() {
        super.findViews()
        recyclerView = findViewById(com.lannedor.mbank.sina.R.id.recycler_view)
        emptyView = findViewById(com.lannedor.mbank.sina.R.id.empty_text_view)
        leftArrowView = findViewById(com.lannedor.mbank.sina.R.id.left_arrow)
        rightArrowView = findViewById(com.lannedor.mbank.sina.R.id.right_arrow)
        revenueCostSwitch = findViewById(com.lannedor.mbank.sina.R.id.cost_revenue_switch)
        revenueCostSwitchContainer = findViewById(com.lannedor.mbank.sina.R.id.cost_revenue_switch_container)
        chart = findViewById(com.lannedor.mbank.sina.R.id.chart)
        chartFilterBtn = findViewById(com.lannedor.mbank.sina.R.id.chart_filter_btn)
        chartFilterCount = findViewById(com.lannedor.mbank.sina.R.id.chartFilterCount_tv)
        accountFilterRecycler = findViewById(com.lannedor.mbank.sina.R.id.rv_accounts)

        // The shared layout carries a splitter and two titles that this screen hides.
        requireView().findViewById<View>(com.lannedor.mbank.R.id.splitter).visibility = View.GONE
        requireView().findViewById<CustomTextView>(com.lannedor.mbank.R.id.tv_categories_title).visibility = View.GONE
        requireView().findViewById<CustomTextView>(com.lannedor.mbank.R.id.tv_transactions_title).visibility = View.GONE

        filterDrawer = findViewById(com.lannedor.mbank.sina.R.id.filterDrawer)

        // Chart and account filter setup use the views bound above, so they must stay last.
        setupChart()
        setupAccountFilter()
    }

    override fun setupListeners() {
        super.setupListeners()
        // Checked makes key 10 true and key 1 false; unchecked restores 1 true and 10 false. Needs
        // typeFilter already created in onViewCreated, or the !! throws.
        revenueCostSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                typeFilter!![1] = false
                typeFilter!![10] = true
            } else {
                typeFilter!![1] = true
                typeFilter!![10] = false
            }
            val accs = selectedAccounts
            var delay = 10
            // With accounts selected, the new type filter is published first and the switch value
            // waits 300 ms instead of 10; with none selected, only the switch value is sent and
            // the type change is not published here.
            if (!accs.isNullOrEmpty()) {
                filterSubject.onNext(SelectionFilterState(if (typeFilter.isNullOrEmpty()) linkedMapOf() else typeFilter!!, linkedMapOf(), accs))
                delay = 300
            }
            Handler().postDelayed({ switchSubject.onNext(isChecked) }, delay.toLong())

        }
        leftArrowView.setOnClickListener {
            leftArrowSubject.onNext(true)
        }
        rightArrowView.setOnClickListener {
            rightArrowSubject.onNext(true)
        }
        chartFilterBtn.setOnClickListener {
            filterDrawer.openDrawer(Gravity.RIGHT)
        }
        // A null selection is ignored; otherwise it is stored and republished along with the badge
        // count.
        accountFilterView.setOnFilterChangedListener {
            accountFilterView.getSelectedAccounts()?.let {
                selectedAccounts = it
                publishFilter()
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Skipped once accountFilterChanged is set, which happens when a list row opens a search.
        if (!accountFilterChanged) {
            accountFilterView.refresh()
        }
    }

    override fun getScreenId(): Int {
        return 1059
    }

    override fun setupRecyclerView() {
        recyclerView.run {
            layoutManager = LinearLayoutManager(getHostActivity()!!)
            // Without an item animator, notifyDataSetChanged redraws rows without change
            // animations.
            itemAnimator = null
            setEmptyView(emptyView)
            setNestedScrollingEnabled(false)
        }
        setupAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.lannedor.mbank.sina.R.layout.fragment_chart_pie, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        // Must run before the switch can be toggled, since its listener dereferences typeFilter
        // with !!.
        initRevenueCostFilter()
    }

    override fun onValueSelected(e: Entry?, h: Highlight) {
        // The cast holds because a pie chart's data set holds PieEntry objects; only the slice
        // labelled with the "other" string emits, while other slices just highlight.
        if (e == null)
            return

        if (getString(com.lannedor.mbank.sina.R.string.other) == (e as PieEntry).label) {
            otherSelectedSubject.onNext(true)
        }
    }

    override fun onNothingSelected() {}

    override fun onClearState() {

    }

    /**
     * Updates the badge, then publishes. Example: {A: true, B: false, C: true} shows badge 2; all
     * false hides the badge but keeps its old text; no accounts hides and clears it.
     */
    private fun publishFilter() {
        val accs = selectedAccounts
        if (accs.isNullOrEmpty()) {
            chartFilterCount.visibility = View.GONE
            chartFilterCount.text = ""
        } else {
            val count = accs.count { it.value }
            if (count > 0) {
                chartFilterCount.visibility = View.VISIBLE
                chartFilterCount.text = count.toString()
            } else {
                chartFilterCount.visibility = View.GONE
            }

        }
        // The middle map is always sent empty.
        filterSubject.onNext(
            SelectionFilterState(
                if (typeFilter.isNullOrEmpty()) linkedMapOf() else typeFilter!!,
                linkedMapOf(),
                if (accs.isNullOrEmpty()) linkedMapOf() else accs
            )
        )
    }


    /**
     * The contract getters hand out the action subjects: isEmpty carries "other" taps,
     * isRefreshing the left arrow, isLoading the switch, hasError the right arrow.
     */
    override fun isEmpty(): PublishSubject<Boolean> {
        return otherSelectedSubject
    }

    override fun isRefreshing(): PublishSubject<Boolean> {
        return leftArrowSubject
    }

    override fun isLoading(): PublishSubject<Boolean> {
        return switchSubject
    }

    override fun hasError(): PublishSubject<Boolean> {
        return rightArrowSubject
    }

    @Suppress("SpellCheckingInspection")
    private fun renderChartEntries(entries: ArrayList<PieEntry>) {
        try {
            val dataSetBar = PieDataSet(entries, "").apply {
                sliceSpace = 0.toFloat()
                selectionShift = 10f
                // Palettes are joined in this order, so slices take colors from the first palette
                // onward, with holo blue last.
                var colors: List<Int> = ColorTemplate.VORDIPLOM_COLORS.toList()
                colors = colors + ColorTemplate.JOYFUL_COLORS.toList()
                colors = colors + ColorTemplate.COLORFUL_COLORS.toList()
                colors = colors + ColorTemplate.LIBERTY_COLORS.toList()
                colors = colors + ColorTemplate.PASTEL_COLORS.toList()
                colors = colors + ColorTemplate.getHoloBlue()
                // Lower the alpha of every slice color to 0xcc
                colors = colors.map { it and 0xccffffff.toInt() }
                setColors(colors)
            }
            val pieData = PieData(dataSetBar)
            pieData.setValueFormatter(PercentFormatter())
            pieData.setValueTextSize(10f)
            pieData.setValueTextColor(Color.BLACK)
            pieData.setValueTypeface(lightTypeface)
            chart.setData(pieData)
            // Clears any highlight left from the previous data.
            chart.highlightValues(null)
            // Slice labels are drawn only when the last entry carries the localized "other"
            // string; an empty list leaves them off.
            if (getString(com.lannedor.mbank.sina.R.string.other) == entries.lastOrNull()?.label) {
                chart.setDrawEntryLabels(true)
            } else {
                chart.setDrawEntryLabels(false)
            }
            // Errors from the redraw and buffer setup are swallowed, so the empty view and list
            // below are still updated.
            try {
                chart.invalidate()
                chart.renderer.initBuffers()
            } catch (e: Throwable) {
            }
            if (entries.isEmpty()) {
                recyclerView.setEmptyViewVisibility(View.VISIBLE)
            } else {
                recyclerView.setEmptyViewVisibility(View.GONE)
            }
            // The adapter receives the same data set, then refreshAdapter notifies it.
            adapter.setDataSet(dataSetBar)
            refreshAdapter()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setupAdapter() {
        // Starts with an empty list that renderChartEntries fills later. Other clicks emit like
        // the "other" slice; row clicks open a search.
        val cAdapter = CostRevenueAdapter(context!!, arrayListOf(),
        object : CostRevenueAdapter.Listener {
            override fun onOtherClick() {
                otherSelectedSubject.onNext(true)
                try {
                    // Logging failures are ignored; the emission above has already happened.
                    logEvent(CustomEvent.EventLoggingLevel.MEDIUM, CustomEventData("on_pichart_other_action_item_click", "hesabbet", null))
                } catch (e: Exception) {
                }
            }

            override fun onItemClick(item: SearchSelection) {
                applySelectionFilters(item)
                // Set after the search is opened, which stops the account filter refresh on later
                // resumes.
                accountFilterChanged = true
            }
        })

        adapter = cAdapter
        recyclerView.adapter = adapter
    }


    /**
     * Opens a transaction search whose conditions are the tapped row, one entry per deposit number
     * and per card number of each checked account, a without-category condition for non-category
     * rows, and a type 10 condition when the switch is checked.
     */
    private fun applySelectionFilters(item: SearchSelection) {
        val dateRange = CalendarDate()
        // For month 5 this sets (year, 6, 1); month 12 rolls over to (year + 1, 1, 1); month 0
        // from missing arguments gives (year, 1, 1).
        if (month < 12)
            dateRange.setDate(year, month + 1, 1)
        else
            dateRange.setDate(year + 1, 1, 1)
        val conditions = arrayListOf<SearchSelection>()
        conditions.add(item)
        val accountSelections = selectedAccounts
        if (!accountSelections.isNullOrEmpty()) {
            // Unchecked accounts are skipped, and an account with both numbers adds two
            // conditions.
            for (account in accountSelections) {
                if (account.value) {
                    if (!account.key.depositNumber.isNullOrEmpty()) {
                        conditions.add(SearchSelection().apply {
                            type = SearchSelection.Type.AccountDeposit
                            name = account.key.depositNumber!!
                        })
                    }
                    if (!account.key.pan.isNullOrEmpty()) {
                        conditions.add(SearchSelection().apply {
                            type = SearchSelection.Type.AccountCard
                            name = account.key.pan!!
                        })
                    }
                }
            }
        }
        if (item.type != SearchSelection.Type.Category) {
            conditions.add(SearchSelection().apply {
                type = SearchSelection.Type.Category
                name = getString(com.lannedor.mbank.sina.R.string.without_category_title)
            })
        }
        // Mirrors the switch's typeFilter key 10; nothing is added in the unchecked position.
        if (revenueCostSwitch.isChecked) {
            conditions.add(SearchSelection().apply {
                type = SearchSelection.Type.Transaction
                name = 10.toString()
            })
        }
        // The range date's millis are passed along with the plain year and month.
        openFragment(TransactionSearchFragment.newInstance(conditions, dateRange.timeInMillis, year, month))
    }

    /**
     * Notifies the adapter after the base refresh, which renderChartEntries relies on after
     * setDataSet.
     */
    override fun refreshAdapter() {
        super.refreshAdapter()
        adapter.notifyDataSetChanged()
    }
}
