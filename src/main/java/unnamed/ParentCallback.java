package unnamed;

import android.os.Bundle;

import com.lannedor.mbank.interfaces.FragmentCommandListener;

/**
 * The host activity as its pages see it: every call opens the screen with the given id through
 * the host's router (BaseActivity.openScreen), with the bundle as the new page's arguments.
 */
public interface ParentCallback extends FragmentCommandListener {

    void openScreen(int id, Bundle data);

    default void openScreen(int id) {
        openScreen(id, null);
    }

    default void openScreenWithArgs(int id, Bundle data) {
        openScreen(id, data);
    }

    default void showScreen(int id) {
        openScreen(id, null);
    }

    default void sendResult(int id, Bundle data) {
        openScreen(id, data);
    }

    default void post(int id, Bundle data) {
        openScreen(id, data);
    }

    default void openFragment(int id) {
        openScreen(id, null);
    }

    default void openFragment(int id, Bundle data) {
        openScreen(id, data);
    }

    default void openFragmentById(int id) {
        openScreen(id, null);
    }

    default void openFragmentWithArgs(int id, Bundle data) {
        openScreen(id, data);
    }

    default void openPage(int id) {
        openScreen(id, null);
    }

    default void openPage(int id, Bundle data) {
        openScreen(id, data);
    }

    default void openPageById(int id) {
        openScreen(id, null);
    }

    default void navigateTo(int id, Bundle data) {
        openScreen(id, data);
    }

    default void dispatch(int id, Bundle data) {
        openScreen(id, data);
    }

    default void onFragmentCommand(int id, Bundle data) {
        openScreen(id, data);
    }
}
