/*
 * Shares one NoOpCallback instance, which Java code reaches through a static getter.
 */
package unnamed

object DefaultHolder {
    @JvmStatic
    val instance: NoOpCallback = NoOpCallback()
}
