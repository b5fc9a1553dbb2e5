/*
 * Integer helpers for choosing bounds, clamping values and building stepped or end-exclusive
 * ranges.
 */
package unnamed

fun maxOf(a: Int, b: Int): Int {
    return if (a >= b) a else b
}

fun minOf(a: Int, b: Int): Int {
    return if (a <= b) a else b
}

fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // An empty range is rejected before clamping, so 15.coerceIn(0, 10) gives 10.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    return if (this < minimumValue) {
        minimumValue
    } else if (this > maximumValue) maximumValue else this
}

infix fun Int.downTo(to: Int): IntProgression {
    // Step is -1, so 5 downTo 3 yields 5, 4, 3.
    return IntProgression.fromClosedRange(this, to, -1)
}

infix fun Int.until(to: Int): IntRange {
    // The end is exclusive; at Int.MIN_VALUE, to - 1 would overflow, so the range is empty
    // instead.
    return if (to <= Int.MIN_VALUE) {
        IntRange.EMPTY
    } else IntRange(this, to - 1)
}
