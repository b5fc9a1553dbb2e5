/*
 * Callbacks reporting finish, touch motion and index changes, keyed by a touch id.
 */
package unnamed;

public interface EventCallback {
    void onFinish();
    void onTouchMotion(int touchId, int mode, int x, float y);
    void onIndexChanged(int touchId, int index);
}
