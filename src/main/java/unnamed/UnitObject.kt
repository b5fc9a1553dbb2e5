/*
 * Singleton whose string form matches that of kotlin.Unit.
 */
package unnamed

object UnitObject {
    override fun toString(): String {
        return "kotlin.Unit"
    }
}
