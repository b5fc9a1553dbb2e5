/*
 * Base for lazily computed iterators: subclasses implement computeNext and call setNext with a
 * value or done at the end, and hasNext computes one element ahead and caches it until next
 * consumes it.
 */
package unnamed

abstract class ComputingIterator<T> : Iterator<T> {
    private var state = LoadState.NotReady  // current load state of iterator.
    private var value: T? = null       // points to next value if state==Ready.

    fun done() {
        state = LoadState.Done
    }

    fun setNext(value: T) {
        this.value = value
        state = LoadState.Ready
    }

    override fun hasNext(): Boolean {
        if (state == LoadState.Failed)
            throw IllegalArgumentException("Failed requirement.")

        return when (state) {
            LoadState.Done -> false
            LoadState.Ready -> true
            else -> tryToComputeNext()
        }
    }

    override fun next(): T {
        if (!hasNext()) throw NoSuchElementException()
        state = LoadState.NotReady
        return value as T
    }

    fun tryToComputeNext(): Boolean {
        // If computeNext sets neither a value nor done, Failed remains and the next hasNext
        // throws.
        state = LoadState.Failed // it's temporary
        computeNext()
        return state == LoadState.Ready
    }

    abstract fun computeNext()
}
