package unnamed

/**
 * The buy button of an internet package's details dialog.
 */
fun interface InternetDetailListener {
    fun onBuyClicked()
}
