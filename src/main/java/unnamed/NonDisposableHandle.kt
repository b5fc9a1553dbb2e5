/*
 * A shared Disposable2 whose dispose does nothing, for places needing a handle.
 */
package unnamed

import kotlinx.coroutines.InternalCoroutinesApi

@InternalCoroutinesApi
object NonDisposableHandle : Disposable2 {
    override fun dispose() { }
    override fun toString(): String = "NonDisposableHandle"
}
