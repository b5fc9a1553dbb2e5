/*
 * Shared zero-argument action that does nothing, used as a default callback.
 */
package unnamed

internal object NoOpAction : Function0<Unit> {
    override fun invoke() {}
}
