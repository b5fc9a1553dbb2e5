package unnamed

/**
 * What the profile screen does next. All flags default to false.
 */
data class ProfileViewState(
    val isSetupViews: Boolean = false,
    val isRefreshViews: Boolean = false,
    private val requestUsername: Boolean = false,
    private val navigateToAuth: Boolean = false,
    private val requestDeviceSet: Boolean = false,
    private val navigateToLogin: Boolean = false
) {
    fun shouldRequestUsername() = requestUsername

    fun shouldNavigateToAuth() = navigateToAuth

    fun shouldRequestDeviceSet() = requestDeviceSet

    fun shouldNavigateToLogin() = navigateToLogin
}
