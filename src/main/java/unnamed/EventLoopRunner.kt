/*
 * Keeps one event loop state per thread, so a dispatched task started while that thread's loop is
 * already running is queued instead of run nested. The first caller on a thread runs its own task
 * and then drains the queue until it is empty, clearing the active flag on every exit path.
 */
package unnamed

import kotlinx.coroutines.DispatchException

object EventLoopRunner {
    @JvmField
    val eventLoopHolder = SupplierThreadLocal(EventLoopStateFactory)

    /**
     * Returns true when the task was only queued behind an active loop, and false when this call
     * ran it and drained the queue.
     */
    fun runUndispatched(task: DispatchedTask<*>): Boolean {
        val eventLoop = this.eventLoopHolder.get()
        if (eventLoop.isActive) {
            eventLoop.queue.addLast(task)
            return true
        }
        try {
            eventLoop.isActive = true
            task.resumeWithMode(task.delegate, 3)
            while (true) {
                val nextTask = eventLoop.queue.removeFirstOrNull() ?: break
                nextTask.run()
            }
        } catch (t: Throwable) {
            // On failure the pending tasks are dropped and the error is rethrown wrapped, with the
            // flag reset so the next call starts a fresh loop.
            try {
                eventLoop.queue.clear()
                throw DispatchException("Unexpected exception in undispatched event loop, clearing pending tasks", t)
            } finally {
                eventLoop.isActive = false
            }
        }
        eventLoop.isActive = false
        return false
    }

    data class EventLoopState(
        @JvmField var isActive: Boolean = false,
        @JvmField val queue: TaskQueue<Runnable> = TaskQueue<Runnable>()
    ) {
        override fun toString(): String {
            return "EventLoop(isActive=$isActive, queue=$queue)"
        }
    }

    object EventLoopStateFactory : () -> EventLoopState {
        override fun invoke(): EventLoopState {
            return EventLoopState()
        }
    }
}
