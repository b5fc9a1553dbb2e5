/*
 * Packages previously captured version values into a VersionInfo when called. versionName must be
 * non-null at that moment, or call() throws, and Observable.fromCallable passes that error to
 * onError.
 */
package unnamed

import java.util.concurrent.Callable

class VersionInfoCallable(private val hasNewerVersion: Boolean, private val versionCode: Int, private val versionName: String?) : Callable<VersionInfo> {
    override fun call(): VersionInfo {
        return VersionInfo(hasNewerVersion, versionCode, versionName!!)
    }
}
