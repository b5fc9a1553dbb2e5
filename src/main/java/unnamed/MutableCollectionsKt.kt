package unnamed

import java.util.RandomAccess

/**
 * Removes the elements for which [predicate] returns [predicateResultToRemove].
 */
internal fun <T> MutableIterable<T>.removeAllFromIterable(predicate: (T) -> Boolean, predicateResultToRemove: Boolean): Boolean {
    var result = false
    val iterator = iterator()
    while (iterator.hasNext()) {
        if (predicate(iterator.next()) == predicateResultToRemove) {
            iterator.remove()
            result = true
        }
    }
    return result
}

/**
 * Removes the elements for which [predicate] returns [predicateResultToRemove],
 * compacting random access lists in place.
 */
private fun <T> MutableList<T>.filterInPlace(predicate: (T) -> Boolean, predicateResultToRemove: Boolean): Boolean {
    // Lists without fast indexed access remove through the iterator instead.
    if (this !is RandomAccess) {
        return removeAllFromIterable(predicate, predicateResultToRemove)
    }
    // Kept elements shift left in their original order. writeIndex counts how many are kept.
    var writeIndex = 0
    for (readIndex in this.indices) {
        val element = this[readIndex]
        if (predicate(element) != predicateResultToRemove) {
            if (writeIndex != readIndex)
                this[writeIndex] = element
            writeIndex++
        }
    }
    if (writeIndex < size) {
        // Removing from the end means no element shifts. Removing evens from [1,2,3,4] gives
        // [1,3,3,4], then trims to [1,3].
        for (removeIndex in lastIndex downTo writeIndex) {
            removeAt(removeIndex)
        }
        return true
    }
    return false
}

/**
 * Removes all elements from this [MutableList] that match the given [predicate].
 *
 * @return `true` if any elements were removed.
 */
fun <T> MutableList<T>.removeAll(predicate: (T) -> Boolean): Boolean =
    filterInPlace(predicate, true)
