/*
 * Declares a single-method interface whose implementers report their size as an Int.
 */
package unnamed

interface Countable {

    fun size(): Int

}
