/*
 * Reads a JVM system property and returns null when it is unset or when a SecurityException denies
 * access.
 */
package unnamed

object SystemProperties {

    @JvmStatic
    fun getSystemPropertyOrNull(propertyName: String): String? {
        return try {
            System.getProperty(propertyName)
        } catch (e: SecurityException) {
            null
        }
    }

    init {
        Runtime.getRuntime().availableProcessors()
    }
}
