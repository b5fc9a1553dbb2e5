package unnamed

/**
 * App-wide analytics calls that are not tied to one screen, sent through AnalyticsTracker.
 */
class Analytics {

    fun logTransaction() {
        AnalyticsTracker.instance.logCustomEvent(CustomEventData("transaction_done", "transaction", null))
    }

    companion object {
        private val instance = Analytics()

        @JvmStatic
        fun getInstance(): Analytics = instance

        /**
         * Clears the user id and user properties (on logout).
         */
        @JvmStatic
        fun reset() {
            AnalyticsTracker.instance.analytics?.resetAnalyticsData()
        }

        @JvmStatic
        fun trackCloudRegistration() {
            AnalyticsTracker.instance.logCustomEvent(CustomEventData("cloud_registered", "setting", null))
        }
    }
}
