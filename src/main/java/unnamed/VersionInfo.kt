package unnamed

/**
 * The version shown on the profile: the stored newer version when one was announced, otherwise
 * the installed one.
 */
class VersionInfo(val isUpdateAvailable: Boolean, val versionCode: Int, val versionName: String)
