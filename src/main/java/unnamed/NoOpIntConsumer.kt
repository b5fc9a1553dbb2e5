/*
 * Shared Int callback that ignores its argument, serving as a default listener.
 */
package unnamed

internal object NoOpIntConsumer : (Int) -> Unit {
    override fun invoke(value: Int) {}
}
