/*
 * Copies a collection into arrays, trusting the iterator over size: size only sets the first
 * array's length, so a collection that yields fewer or more elements than size still gives back
 * exactly the elements iterated.
 */
package unnamed

import java.util.Arrays

private val EMPTY_ARRAY = arrayOfNulls<Any?>(0)

/** Copies the elements of this collection into a new array. */
public fun Collection<*>.toArray(): Array<Any?> {
    val size = this.size
    if (size == 0) return EMPTY_ARRAY
    val it = iterator()
    if (!it.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // Grows by about half: i = 4 gives 13 >>> 1 = 6. If the multiplication overflows so
            // newSize is not above i, the array jumps to Int.MAX_VALUE - 2, and OutOfMemoryError
            // is thrown once that cap is full.
            val newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                result = result.copyOf(Int.MAX_VALUE - 2)
            } else {
                result = result.copyOf(newSize)
            }
        } else if (!it.hasNext()) {
            // Fewer elements arrived than size promised, so the array is trimmed to the i actually
            // read.
            return result.copyOf(i)
        }
    }
}

/** Copies the elements into [array] when they fit, otherwise into a new array of the same component type. */
public fun <T> Collection<T>.toTypedArray(array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = this.size
    if (size == 0) {
        // Empty input returns the caller's array unchanged except for a null in slot 0 when it has
        // one.
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val it = iterator()
    if (!it.hasNext()) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    // Reuses the caller's array when size fits; otherwise reflection builds a new array with the
    // same runtime component type.
    var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            val newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                result = Arrays.copyOf<Any?>(result, Int.MAX_VALUE - 2)
            } else {
                result = Arrays.copyOf<Any?>(result, newSize)
            }
        } else if (!it.hasNext()) {
            // Only the caller's array gets a null marker after the last element; i is in range
            // here because result.size is greater than i.
            if (result === array) {
                result[i] = null // null-terminate
                return array
            } else {
                return result.copyOf(i)
            }
        }
    }
}
