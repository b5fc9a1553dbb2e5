package unnamed

/**
 * Wraps this sequence in an [Iterable] whose [Iterable.iterator] delegates to the sequence.
 */
fun <T> Sequence<T>.asIterable(): Iterable<T> {
    // Each iteration asks the sequence for a new iterator, so a sequence that can be iterated only
    // once can be iterated only once here too.
    return Iterable { iterator() }
}
