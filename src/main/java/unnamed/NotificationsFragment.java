package unnamed;

import android.os.Bundle;

/**
 * The notification list page: screen 1030 of BaseActivity's router (the home bell), and what
 * MainActivity opens for notification mode 1. The support-library twin with the list is
 * com.lannedor.mbank.fragment.NotificationFragment; this page has no content yet.
 */
public class NotificationsFragment extends BaseFragment {

    /**
     * The id goes into the arguments under "id", as the twin's newInstance does.
     */
    public static NotificationsFragment newInstance(long id) {
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        args.putLong("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * MainActivity's action 5 (delete all). The page lists nothing yet, so there is nothing to ask
     * about or delete.
     */
    public void confirmDeleteAll() {
    }
}
