/*
 * Yields first, then first plus step and so on, until a value equal to last has been returned;
 * after that hasNext is false and nextInt throws.
 */
package unnamed

import java.util.NoSuchElementException

class IntRangeIterator(first: Int, private val last: Int, private val step: Int) : IntIterator() {
    private var hasNext = if (step > 0) first <= last else first >= last
    /**
     * For an empty range next holds last, so nextInt reaches the throw.
     */
    private var next = if (hasNext) first else last

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        if (value == last) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value
    }
}
