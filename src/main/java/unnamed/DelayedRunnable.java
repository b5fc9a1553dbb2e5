/*
 * Run by a one-shot draw listener; posts the listener's action on its view 128 ms later.
 */
package unnamed;

public class DelayedRunnable implements Runnable {
    public final AttachDelayListener listener;

    public DelayedRunnable(AttachDelayListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.view.postDelayed(listener.action, 128L);
    }
}
