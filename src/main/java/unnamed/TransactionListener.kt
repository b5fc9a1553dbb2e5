package unnamed

/**
 * Listener of kala card statement rows; the rows report nothing yet.
 */
interface TransactionListener
