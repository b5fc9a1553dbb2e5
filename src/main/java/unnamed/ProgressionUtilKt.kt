/*
 * Finds the last element a stepped progression reaches; mod keeps its result in [0, b) for
 * positive b.
 */
package unnamed

fun modDifference(a: Int, b: Int, c: Int): Int {
    return mod(mod(a, c) - mod(b, c), c)
}
@PublishedApi
internal fun progressionLastElement(start: Int, end: Int, step: Int): Int {
    if (step > 0) {
        // For example, start 1, end 10 and step 4 give 10 - modDifference(10, 1, 4) = 10 - 1 = 9.
        return if (start >= end) end else end - modDifference(end, start, step)
    }
    else if (step < 0) {
        return if (start <= end) end else end + modDifference(start, end, -step)
    }
    else {
        throw IllegalArgumentException("Step is zero.")
    }
}
fun mod(a: Int, b: Int): Int {
    val mod = a % b
    return if (mod >= 0) mod else mod + b
}
