package unnamed

/**
 * The value of the item chosen in a chooser dialog.
 */
fun interface ValueSelectedListener {
    fun onValueSelected(value: String)
}
