/*
 * Base for coroutine dispatchers that registers under the ContinuationInterceptor key and wraps
 * every intercepted continuation in a DispatchedContinuation bound to itself. Subclasses supply
 * isDispatchNeeded and dispatchImpl; dispatchYield defaults to dispatchImpl.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi

abstract class ContinuationDispatcher : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
    @ExperimentalCoroutinesApi
    public abstract fun isDispatchNeeded(context: CoroutineContext): Boolean
    @InternalCoroutinesApi
    public open fun dispatchYield(context: CoroutineContext, block: Runnable): Unit = dispatchImpl(context, block)
    abstract fun dispatchImpl(context: CoroutineContext, block: Runnable)

    final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
            DispatchedContinuation(this, continuation)
}
