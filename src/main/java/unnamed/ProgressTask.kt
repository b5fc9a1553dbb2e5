/*
 * This is a contract for a task that reports integer progress and completion through listeners,
 * and that can be started and disposed.
 */
package unnamed

interface ProgressTask {

    fun setProgressListener(progressListener: (Int) -> Unit)

    fun setCompletionListener(completionListener: () -> Unit)

    fun start()

    fun dispose()

}
