/*
 * Shows one month's costs or revenues as a pie chart, with a matching list below it, using Mosby
 * MVI. User actions are pushed into BehaviorSubjects that the ChartView getters expose: the
 * switch, the month arrows, total-item taps and a delayed start signal. The presenter built in
 * createPresenter answers with ChartState objects passed to render. render sets the title, center
 * text and control visibility, then updateChart rebuilds the pie data and hands the same data set
 * to the list adapter. The adapter is created empty through onViewCreated, then onDataLoaded, then
 * onDataError, so it must exist before render reaches updateChart.
 */
package com.lannedor.mbank.fragment.chart

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.appcompat.widget.SwitchCompat
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannedor.map.R
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.enums.FontType
import com.lannedor.mbank.fragment.AllHistoryFragment
import com.lannedor.mbank.fragment.ChartFragment
import com.lannedor.mbank.transaction.history.chips.SearchSelection
import com.lannedor.mbank.view.CustomRecycleView
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import unnamed.AmountFormatter
import unnamed.ChartParams
import unnamed.ChartPresenter
import unnamed.ChartState
import unnamed.ChartView
import unnamed.PersianDate
import unnamed.CostRevenueAdapter
import com.hannesdorfmann.mosby3.mvi.MviPresenter
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate

class PieChartFragment : ChartFragment(), OnChartValueSelectedListener, ChartView {
    /**
     * Typefaces are fetched once per fragment instance: light for slice values, normal for the
     * center text and entry labels.
     */
    private val lightTypeface = MBankApplication.getTypeface(FontType.LIGHT)
    private val normalTypeface = MBankApplication.getTypeface(FontType.NORMAL)

    private lateinit var recyclerView: CustomRecycleView
    private lateinit var chart: PieChart
    private lateinit var revenueCostSwitch: SwitchCompat
    private lateinit var revenueCostSwitchContainer: View

    private lateinit var adapter: CostRevenueAdapter
    private lateinit var emptyView: TextView

    private lateinit var leftArrowView: View
    private lateinit var rightArrowView: View
    /**
     * month and year hold the period from the last rendered state and stay 0 until render runs;
     * openAllHistory reads them.
     */
    private var month: Int = 0
    private var year: Int = 0

    /**
     * A BehaviorSubject keeps its latest value and replays it to each new subscriber, so the
     * newest event emitted before subscription is still delivered.
     */
    val totalClickSubject: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()!!
    val switchSubject: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()!!
    val previousMonthSubject: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()!!
    var accountCardsSubject: BehaviorSubject<ArrayList<AccountCard>> = BehaviorSubject.create<ArrayList<AccountCard>>()!!
    val nextMonthSubject: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()!!
    val startSubject: BehaviorSubject<Any> = BehaviorSubject.create<Any>()!!
    private val startHandler = Handler()
    /**
     * onStart schedules this runnable and onStop cancels it, so each visible start emits at most
     * one start signal.
     */
    private val startRunnable = Runnable { startSubject.onNext(true) }
    private var accountCards: ArrayList<AccountCard> = ArrayList()

    override fun getTotalClickObservable(): Observable<Boolean> {
        return totalClickSubject
    }

    override fun getSwitchObservable(): Observable<Boolean> {
        return switchSubject
    }

    override fun getPreviousMonthObservable(): Observable<Boolean> {
        return previousMonthSubject
    }

    override fun getAccountCardsObservable(): Observable<ArrayList<AccountCard>> {
        return accountCardsSubject
    }

    override fun getNextMonthObservable(): Observable<Boolean> {
        return nextMonthSubject
    }

    override fun getStartObservable(): Observable<Any> {
        return startSubject
    }

    override fun getTitleText(): CharSequence {
        return getChartTitle()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.layout_pie_chart_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onDataLoaded()
    }

    override fun onStart() {
        super.onStart()

        // The start signal fires one second after onStart; if the fragment stops sooner, onStop
        // removes the callback and nothing is emitted for that start.
        startHandler.postDelayed(startRunnable, 1000)
    }

    override fun onStop() {
        startHandler.removeCallbacks(startRunnable)
        super.onStop()
    }

    override fun bindViews() {
        super.bindViews()

        // The view fields are lateinit and throw when read unassigned, so these lookups must run
        // before onDataLoaded, setupListeners or render touch them.
        recyclerView = findViewById(R.id.recycler_view)
        emptyView = findViewById(R.id.empty_text_view)
        leftArrowView = findViewById(R.id.left_arrow)
        rightArrowView = findViewById(R.id.right_arrow)
        revenueCostSwitch = findViewById(R.id.cost_revenue_switch)
        revenueCostSwitchContainer = findViewById(R.id.cost_revenue_switch_container)
        chart = findViewById(R.id.chart)

        setupChart()
    }

    private fun setupChart() {
        // With percent values on, each slice shows its share of the total, printed by the
        // PercentFormatter set in updateChart.
        chart.setUsePercentValues(true)
        chart.getDescription().setEnabled(false)
        chart.setExtraOffsets(0f, 0f, 0f, 0f)

        chart.setDragDecelerationFrictionCoef(.95f)

        chart.setCenterTextTypeface(normalTypeface)
        // Placeholder text (cost wording, amount 0, empty title) until render supplies the real
        // values.
        chart.setCenterText(buildCenterText(false, 0))

        chart.setDrawHoleEnabled(true)
        chart.setHoleColor(Color.WHITE)

        chart.setTransparentCircleColor(Color.WHITE)
        chart.setTransparentCircleAlpha(150)

        // Both radii are percentages of the pie radius, leaving a translucent ring 5 percent wide
        // around the white hole.
        chart.setHoleRadius(48f)
        chart.setTransparentCircleRadius(53f)

        chart.setDrawCenterText(true)

        chart.setRotationAngle(180f)
        chart.setRotationEnabled(true)
        chart.setHighlightPerTapEnabled(true)

        chart.setOnChartValueSelectedListener(this)

        // The animation runs only here at setup; updateChart later just invalidates, so new data
        // appears without animating.
        chart.animateY(1000, Easing.EasingOption.EaseInOutQuad)

        val legend = chart.getLegend()
        legend.setEnabled(false)

        chart.setEntryLabelColor(Color.BLACK)
        chart.setEntryLabelTypeface(normalTypeface)
        chart.setEntryLabelTextSize(10f)
    }

    override fun setupListeners() {
        super.setupListeners()

        // Every change of checked state emits the new value, including changes made from code.
        revenueCostSwitch.setOnCheckedChangeListener { buttonView, isChecked -> switchSubject.onNext(isChecked) }
        // Arrow clicks carry no data; the constant true only marks that the event happened.
        leftArrowView.setOnClickListener({ previousMonthSubject.onNext(true) })
        rightArrowView.setOnClickListener({ nextMonthSubject.onNext(true) })
    }

    public override fun onDataLoaded() {
        // Throws if the fragment is not attached to an activity.
        val context = activity!!

        recyclerView.setLayoutManager(androidx.recyclerview.widget.LinearLayoutManager(context))
        recyclerView.setItemAnimator(null)
        recyclerView.setEmptyView(emptyView)
        recyclerView.setNestedScrollingEnabled(false)

        // Called here only to create the adapter with an empty list and attach it; updateChart
        // fills it later through setDataSet.
        onDataError()
    }

    override fun onDataError() {
        val context = context!!
        val data = ArrayList<PieEntry>()

        // The adapter starts with an empty entry list. Its other-click callback emits the same
        // total-click event as tapping the total revenue slice.
        adapter = CostRevenueAdapter(
                context,
                data,
                object: CostRevenueAdapter.Listener {
                    override fun onOtherClick() {
                        totalClickSubject.onNext(true)
                    }

                    override fun onItemClick(selection: SearchSelection) {
                        openAllHistory(selection)
                    }
                }
        )

        recyclerView.setAdapter(adapter)
    }

    override fun onDataEmpty() {
        super.onDataEmpty()

        // updateChart always ends by calling onDataEmpty, so this refresh follows every setDataSet
        // call.
        adapter.notifyDataSetChanged()
    }

    private fun updateChart(data: ArrayList<PieEntry>) {
        val dataSet = PieDataSet(data, "")

        dataSet.setSliceSpace(0f)
        dataSet.setSelectionShift(10f)

        // add a lot of colors
        val colors = ArrayList<Int>()

        // Five ColorTemplate palettes plus holo blue are concatenated in this order, so slice n
        // takes color n of the combined list.
        for (c in ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c)

        for (c in ColorTemplate.JOYFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.COLORFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.LIBERTY_COLORS)
            colors.add(c)

        for (c in ColorTemplate.PASTEL_COLORS)
            colors.add(c)

        colors.add(ColorTemplate.getHoloBlue())

        dataSet.setColors(colors)

        val pieData = PieData(dataSet)
        pieData.setValueFormatter(PercentFormatter())
        pieData.setValueTextSize(10f)
        pieData.setValueTextColor(Color.BLACK)
        pieData.setValueTypeface(lightTypeface)

        chart.setData(pieData)

        // Clears any slice selected on the previous data so no highlight carries over to the new
        // entries.
        chart.highlightValues(null)

        // Entry labels are drawn only when the first entry is the total revenue item; with no
        // entries firstOrNull gives null and labels stay off.
        if (getString(R.string.title_layout_pie_chart_fragment_total_revenue_item) ==
                data.firstOrNull()?.label
        ) {
            chart.setDrawEntryLabels(true)
        } else {
            chart.setDrawEntryLabels(false)
        }

        try {
            chart.invalidate()
            chart.getRenderer().initBuffers()
        } catch (e: Throwable) {
        }

        // The empty text is shown exactly when the new entry list is empty.
        if (data.isEmpty()) {
            recyclerView.setEmptyViewVisibility(View.VISIBLE)
        } else {
            recyclerView.setEmptyViewVisibility(View.GONE)
        }

        adapter.setDataSet(dataSet)

        onDataEmpty()
    }

    private fun buildCenterText(isRevenue: Boolean, amount: Long, title: String = "")
            : CharSequence {

        // The title fills the placeholder of the revenue or cost string, and the formatted amount
        // goes on a second line. For example, isRevenue false with amount 200 gives the cost
        // sentence, a newline, then 200 as formatted by AmountFormatter.
        val revenueAmount = (if (isRevenue) {
            getString(R.string.title_layout_pie_chart_fragment_you_revenue_for, title)
        } else {
            getString(R.string.title_layout_pie_chart_fragment_you_cost_for, title)
        }) + "\n" + AmountFormatter.getFormatAmount(amount)

        return SpannableStringBuilder(revenueAmount)
    }

    /**
     * Only a tap on the total revenue slice triggers an action; other slices are just highlighted
     * by the chart.
     */
    override fun onValueSelected(e: Entry?, h: Highlight) {
        if (e == null) {
            return
        }

        // The cast holds because updateChart gives the chart only PieEntry data.
        val pe = e as PieEntry

        if (getString(R.string.title_layout_pie_chart_fragment_total_revenue_item) == pe.label) {
            totalClickSubject.onNext(true)
        }
    }

    override fun onNothingSelected() {

    }

    /**
     * The date is day 1 of the month after the rendered one. For example, year 1400, month 5 gives
     * 1400/6/1, while month 12 rolls over to 1401/1/1. With month still 0 it becomes month 1 of
     * the same year.
     */
    private fun openAllHistory(selection: SearchSelection) {
        val date = PersianDate()
        if (month < 12) {
            date.setDate(year, month + 1, 1)
        } else {
            date.setDate(year + 1, 1, 1)
        }

        // A category selection is passed alone.
        if (selection.type === SearchSelection.Type.Category) {
            pushFragment(
                    AllHistoryFragment.createWithSelection(
                            selection,
                            date.timeInMillis
                    )
            )
        } else {
            // Any other selection type is paired with a category selection named by the
            // without-category string.
            val selections = arrayListOf(
                    selection,
                    SearchSelection().apply {
                        type = SearchSelection.Type.Category
                        name = getString(R.string.without_category_title)
                    }
            )

            pushFragment(
                    AllHistoryFragment.createWithSelections(
                            selections,
                            date.timeInMillis
                    )
            )
        }

    }

    public fun getChartTitle(): String {
        return getString(R.string.category_chart)
    }

    override fun getTitleResId(): Int {
        return 1059
    }

    override fun createPresenter(): MviPresenter<ChartView, ChartState> {
        // Throws when the fragment has no arguments; newInstance always sets both keys, and a
        // missing key falls back to 0.
        val args = arguments!!

        val year = if (args.containsKey(ARG_YEAR)) {
            args.getInt(ARG_YEAR)
        } else 0
        val month = if (args.containsKey(ARG_MONTH)) {
            args.getInt(ARG_MONTH)
        } else 0

        return ChartPresenter(ChartParams(year, month))
    }

    override fun render(data: ChartState) {
        // Null year or month in the state becomes 0, which openAllHistory then uses as is.
        year = data.year ?: 0
        month = data.month ?: 0

        val titleTextView = findViewById<TextView>(R.id.title)
        titleTextView.setText(data.title)

        // The center amount is the float sum of all entry values truncated toward zero. For
        // example, 120.5 and 79.6 give 200.1, shown as 200.
        var sum = 0f

        for (entry in data.entries) {
            sum += entry.value
        }

        // Throws if the state carries no title.
        chart.setCenterText(
                buildCenterText(
                        data.isRevenue,
                        sum.toLong(),
                        data.title!!
                )
        )

        // Each arrow shows only when its direction exists and controls are visible; INVISIBLE
        // keeps its layout space while hidden.
        leftArrowView.setVisibility(
                if (data.hasPrevious && data.controlsVisible) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
        )

        rightArrowView.setVisibility(
                if (data.hasNext && data.controlsVisible) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
        )

        revenueCostSwitchContainer.setVisibility(
                if (data.controlsVisible) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
        )

        // The chart and list are rebuilt last, after the center text and controls reflect the same
        // state.
        updateChart(data.entries)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        /**
         * Argument keys written by newInstance and read back in createPresenter.
         */
        private val ARG_YEAR = "Year"
        private val ARG_MONTH = "Month"

        @JvmStatic
        fun newInstance(year: Int, month: Int): PieChartFragment {
            val args = Bundle()

            args.putInt(ARG_YEAR, year)
            args.putInt(ARG_MONTH, month)

            val fragment = PieChartFragment()
            fragment.setArguments(args)

            return fragment
        }
    }
}
