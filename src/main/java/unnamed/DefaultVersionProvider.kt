/*
 * Supplies a fixed default Version of 1.4.30, built anew on each call.
 */
package unnamed

object DefaultVersionProvider {

    @JvmStatic
    fun defaultVersion(): Version {
        return Version(1, 4, 30)
    }
}
