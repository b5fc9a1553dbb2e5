package unnamed

import com.github.mikephil.charting.data.PieEntry

/**
 * What the month chart shows: its slices and title, the month, whether income (true) or costs are
 * shown, whether earlier/later months have transactions, and whether the month and mode controls
 * are shown.
 */
data class ChartState(
        val entries: ArrayList<PieEntry>,
        val title: String?,
        val year: Int?,
        val month: Int?,
        val isRevenue: Boolean,
        val hasNext: Boolean,
        val hasPrevious: Boolean,
        val controlsVisible: Boolean
)
