package unnamed

/**
 * The operator code (0 irancell, 1 hamrah_aval, 2 rightel, 3 talia) and SIM type picked in
 * OperatorSelectionDialog.
 */
fun interface OperatorAndTypeChangeListener {
    fun onOperatorAndTypeChanged(operatorCode: Int, simType: String)
}
