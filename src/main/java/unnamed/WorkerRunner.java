/*
 * Runs a Work item and returns its result; annotated for worker threads.
 */
package unnamed;

import androidx.annotation.WorkerThread;

@WorkerThread
public interface WorkerRunner {
    <T> T run(Work<T> work);

    interface Work<T> {
        T execute();
    }
}
