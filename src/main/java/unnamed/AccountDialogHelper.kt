package unnamed

/**
 * Constructed, with nothing called on it, by DataSyncManager when a deposit of the server has no
 * local card; the callers show no member.
 */
class AccountDialogHelper
