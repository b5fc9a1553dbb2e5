package unnamed

/**
 * Made once for each account that a deposit sync adds; making it logs that as a custom event.
 */
class AccountSyncTracker {
    init {
        AnalyticsTracker.instance.logCustomEvent(CustomEventData("account_added", "account_sync", null))
    }
}
