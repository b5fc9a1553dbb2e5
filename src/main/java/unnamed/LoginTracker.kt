package unnamed

/**
 * The password login's start and end, logged through AnalyticsTracker.
 */
object LoginTracker {

    fun onLoginStarted() {
        AnalyticsTracker.instance.logCustomEvent(CustomEventData("login_started", "login", null))
    }

    fun onLoginCompleted() {
        AnalyticsTracker.instance.logLogin(LoginEvent("password"))
    }
}
