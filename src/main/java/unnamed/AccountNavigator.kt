package unnamed

import android.content.Context

/**
 * The open-deposit hooks that UserSessionHelper does not cover.
 */
object AccountNavigator {
    /**
     * The user is asked again to open a deposit, so the dashboard's continue prompt, which a
     * cancel turned off, is on again.
     */
    @JvmStatic
    fun prepare(context: Context) {
        PreferenceStore.setContinueOpenDepositEnabled(true)
    }

    /**
     * A deposit request under process (READY_FOR_PROCESS) came back REJECTED.
     */
    @JvmStatic
    fun onDepositRejected() {
        fireDepositRejectedEvent()
    }

    /**
     * The open-deposit view offers its action button for the current status.
     */
    @JvmStatic
    fun onActionButtonShown(context: Context) {
        fireDepositActionShownEvent()
    }

    /**
     * As in SnackbarHelper.showOpenDepositPrompt, a deposit being opened takes the place of the
     * registration prompt.
     */
    @JvmStatic
    fun isRegistrationDisabled(): Boolean = UserSessionHelper.isDepositPending
}
