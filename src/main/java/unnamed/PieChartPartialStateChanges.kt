package unnamed

import com.github.mikephil.charting.data.PieEntry

/**
 * One change to the pie chart state: nothing new, loading, new slices (with the percent mode), or
 * new slices of another month or filter with its title and whether later/earlier months exist.
 */
sealed class PieChartPartialStateChanges {
    class EmptyState : PieChartPartialStateChanges()
    class LoadingState : PieChartPartialStateChanges()
    class PieDataSet2(val items: ArrayList<PieEntry>, val showPercent: Boolean) : PieChartPartialStateChanges()
    class PieDataWithTitle(val items: ArrayList<PieEntry>, val title: String,
                           val showLegend: Boolean, val showValues: Boolean) : PieChartPartialStateChanges()
}
