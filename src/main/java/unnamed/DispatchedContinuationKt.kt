/*
 * Resumes a continuation with a value or an exception in a way chosen by an integer mode. Mode 0
 * resumes it directly, modes 1 and 2 hand it to DispatchedResumer, mode 3 resumes the inner
 * continuation of a DispatchedContinuation inside its thread context, and mode 4 does nothing. Any
 * other mode throws IllegalStateException. The two Int properties tell which modes count as
 * cancellable or dispatched.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal inline fun <T> Continuation<T>.resumeWithMode(result: T, mode: Int) {
    when (mode) {
        0 -> resume(result)
        1 -> DispatchedResumer.resumeCancellable(this, result)
        2 -> DispatchedResumer.resumeDirect(this, result)
        3 -> {
            // Mode 3 requires the receiver to be a DispatchedContinuation, and any other
            // continuation fails this cast.
            val dispatched = this as DispatchedContinuation<T>
            val context = dispatched.context
            val oldValue = ThreadContextKt.updateThreadContext(context, dispatched.countOrElement)
            try {
                dispatched.continuation.resume(result)
            } finally {
                // The saved thread context is restored in finally, so it is put back even when the
                // resume throws.
                ThreadContextKt.restoreThreadContext(context, oldValue)
            }
        }
        4 -> {
            // this mode leaves the continuation untouched
        }
        else -> throw IllegalStateException("Invalid mode $mode")
    }
}

internal inline fun <T> Continuation<T>.resumeWithExceptionMode(
    exception: Throwable,
    mode: Int
) {
    when (mode) {
        0 -> resumeWithException(exception)
        1 -> DispatchedResumer.resumeCancellableWithException(this, exception)
        2 -> DispatchedResumer.resumeDirectWithException(this, exception)
        3 -> {
            val dispatched = this as DispatchedContinuation<T>
            val context = dispatched.context
            val oldValue = ThreadContextKt.updateThreadContext(context, dispatched.countOrElement)
            try {
                dispatched.continuation.resumeWithException(exception)
            } finally {
                ThreadContextKt.restoreThreadContext(context, oldValue)
            }
        }
        4 -> {
            // this mode leaves the continuation untouched
        }
        else -> throw IllegalStateException("Invalid mode $mode")
    }
}

/**
 * Only mode 1 is cancellable.
 */
internal inline val Int.isCancellableMode: Boolean
    get() = this == 1
/**
 * Modes 0 and 1 are dispatched, while 2, 3 and 4 are not.
 */
internal inline val Int.isDispatchedMode: Boolean
    get() = this == 0 || this == 1
