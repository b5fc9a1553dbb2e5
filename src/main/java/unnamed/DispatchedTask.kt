/*
 * Describes a runnable that carries a pending result for a continuation, along with helpers that
 * deliver it. resumeSafely reads the task's state and pendingResult. It then resumes the
 * continuation inside the delegate inside the task's updated thread context, delivering
 * cancellation first, then a failure, then a success.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.DispatchException

/**
 * A task that resumes its [delegate] continuation with the state it holds.
 */
interface DispatchedTask<in T> : Runnable {

    val delegate: Continuation<T>

    fun getExceptionalResult(takenState: Any?): Throwable?

    fun <T> getSuccessfulResult(takenState: Any?): T

    val state: Int

    val pendingResult: Any?

    object DispatchedTaskUtil {
        @JvmStatic
        fun exceptionalResultOf(task: DispatchedTask<*>, takenState: Any?): Throwable? =
            (takenState as? Failure)?.exception

        @JvmStatic
        fun <S, T> castResult(task: DispatchedTask<S>, takenState: Any?): T = takenState as T

        // Resumes the wrapped continuation with a cancellation, an exception or the successful result
        @JvmStatic
        fun <T> resumeSafely(task: DispatchedTask<T>) {
            try {
                // The delegate must be a DispatchedContinuation; any other type fails the cast and
                // is rethrown below as DispatchException.
                val dispatched = task.delegate as DispatchedContinuation<T>

                val continuation = dispatched.continuation
                val context = continuation.context
                // The job is looked up only in run mode, so in other modes cancellation is never
                // checked and the pending result is always delivered.
                val job: Job? = if (task.state.isRunMode()) context[Job] else null

                val takenState = task.pendingResult
                // The context is installed before resuming and restored in the finally block, so
                // the thread is reset even if resumeWith throws.
                val oldValue = updateThreadContext(context, dispatched.countOrElement)
                try {
                    if (job != null && !job.isActive) {
                        // The job is no longer active: resume with its cancellation exception
                        val cancellation = job.getCancellationException()
                        continuation.resumeWith(Result.failure(cancellation))
                    } else {
                        val exception = task.getExceptionalResult(takenState)
                        if (exception != null) {
                            continuation.resumeWith(Result.failure(exception))
                        } else {
                            val value: T = task.getSuccessfulResult(takenState)
                            continuation.resumeWith(Result.success(value))
                        }
                    }
                } finally {
                    restoreThreadContext(context, oldValue)
                }
            } catch (e: Throwable) {
                // Any throwable, including one thrown by the continuation, is rethrown wrapped
                // with the task in the message.
                throw DispatchException("Unexpected exception running " + task, e)
            }
        }
    }
}
