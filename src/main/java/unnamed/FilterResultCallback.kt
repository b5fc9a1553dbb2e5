package unnamed

/**
 * Hears whether a filtered list found any rows: the list reports it as a ValueListener.
 */
interface FilterResultCallback : ValueListener {
    fun onResult(success: Boolean)

    override fun onValueChanged(value: Boolean) = onResult(value)
}
