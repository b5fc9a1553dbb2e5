package unnamed

/**
 * The month a chart opens on.
 */
data class ChartParams(val year: Int, val month: Int)
