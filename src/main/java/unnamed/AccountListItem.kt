package unnamed

/**
 * An item of the account strip: an account card, a kala card or the add-card item.
 */
interface AccountListItem {
    fun getName()
}
