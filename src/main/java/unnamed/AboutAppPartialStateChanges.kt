package unnamed

/**
 * A click on one of the about screen's links: On for Telegram, Off for Instagram.
 */
sealed class AboutAppPartialStateChanges {
    data class On(val isChecked: Boolean) : AboutAppPartialStateChanges()
    data class Off(val isChecked: Boolean) : AboutAppPartialStateChanges()
}
