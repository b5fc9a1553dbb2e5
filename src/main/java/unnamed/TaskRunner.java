package unnamed;

/**
 * Runs a task on a new background thread. The callers return to the UI thread themselves
 * (runOnUiThread).
 */
public class TaskRunner {

    public static void runAsync(Runnable task) {
        new Thread(task).start();
    }

    public static void execute(Runnable task) {
        runAsync(task);
    }

    public static void run(Runnable task) {
        runAsync(task);
    }
}
