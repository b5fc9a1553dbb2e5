package unnamed

/**
 * The SIM type picked in SimTypeSelectionDialog: "prepaid", "postpaid" or "td_lte".
 */
fun interface SimTypeSelectListener {
    fun onSimTypeSelected(simType: String)
}
