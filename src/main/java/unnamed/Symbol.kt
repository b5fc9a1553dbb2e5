/*
 * Named marker object whose string form is its symbol text.
 */
package unnamed

class Symbol(@JvmField val symbol: String) {
    override fun toString(): String = symbol
}
