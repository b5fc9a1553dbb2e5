package unnamed;

import android.os.Bundle;

/**
 * The history tab (tab 1) of HomeFragment, and what MainActivity opens for notification mode 3
 * with the message id. The support-library twin is com.lannedor.mbank.fragment.HistoryFragment
 * (tab 1 of BaseFragmentNavigator); this page has no content yet.
 */
public class MainNotificationsFragment extends BaseFragment {

    /**
     * The id goes into the arguments under "id", as the twin's newInstance does.
     */
    public static MainNotificationsFragment newInstance(long id) {
        MainNotificationsFragment fragment = new MainNotificationsFragment();
        Bundle args = new Bundle();
        args.putLong("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Action 8 of the action bar, passed on by MainActivity and HomeFragment. The page has no
     * content yet, so it does nothing.
     */
    public void onActionClicked() {
    }
}
