package unnamed

/**
 * The PayBoom payment steps, each logged as one custom event through AnalyticsTracker.
 */
object PaymentAnalytics {

    private fun log(action: String) {
        AnalyticsTracker.instance.logCustomEvent(CustomEventData(action, "payboom", null))
    }

    fun logGiftConfirmation() = log("gift_confirmation")

    fun logGiftPayment() = log("gift_payment")

    fun logOpenDepositPayment() = log("open_deposit_payment")

    fun logVamkadePayment() = log("vamkade_payment")
}
