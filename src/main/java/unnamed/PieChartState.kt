/*
 * Sealed set of pie chart states: data with a percent flag, titled data with legend and value
 * flags, empty, and loading.
 */
package unnamed

import com.github.mikephil.charting.data.PieEntry

sealed interface PieChartState {
    class PieDataSet2(val items: ArrayList<PieEntry>, val showPercent : Boolean) : PieChartState
    class PieDataWithTitle(val items: ArrayList<PieEntry>,val title : String, val showLegend : Boolean,val showValues: Boolean) : PieChartState
    /**
     * These are plain classes, not objects, so two separate instances are never equal.
     */
    class EmptyState : PieChartState
    class LoadingState : PieChartState
}
