package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannedor.mbank.component.BaseFragmentNavigator;
import com.lannedor.mbank.sina.R;

/**
 * The first page of MainActivity (screen 1001) and the root of its back stack. It holds the
 * home's tabs, BaseFragmentNavigator (the bottom bar over the five tab stacks: pay boom 0,
 * history 1, dashboard 2, contacts 3, tiles 4), as a child page; the tab code is the navigator's.
 */
public class HomeFragment extends BaseFragment implements RootFragment {

    private BaseFragmentNavigator navigator;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.fragment_container);
        return frame;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After the view is made again (back from a screen), the child manager still holds the navigator.
        navigator = (BaseFragmentNavigator) getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (navigator == null) {
            navigator = new BaseFragmentNavigator();
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, navigator).commitNowAllowingStateLoss();
        }
    }

    /**
     * Pages that open 1001 with a search query (a person's or an account's transfers) hand it to
     * the history tab, whose page reads it from its arguments when it resumes.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        if (args != null && args.getString("extra_search_query") != null) {
            BaseFragmentNavigator.bottomBar.selectTabAtPosition(1);
            BaseFragmentNavigator.fragNavController.getCurrentStack().get(0).setArguments(args);
        }
    }

    /**
     * On a tab other than the home tab, back moves to the home tab and is consumed.
     */
    @Override
    public boolean onBackPressed() {
        return navigator.handleBackPress();
    }

    /**
     * Action 8 of the action bar, passed on by MainActivity; none of the navigator's tab pages
     * takes it.
     */
    public void onActionClicked() {
    }

    public int getSelectedPosition() {
        return BaseFragmentNavigator.bottomBar.getCurrentTabPosition();
    }

    /**
     * The screen id of a tab, or -1 for the tabs that cannot be home (0 and 1).
     */
    public int getScreenId(int position) {
        return navigator.getTabCode(position);
    }

    /**
     * Unknown codes give the dashboard's name.
     */
    public String getScreenName(int screenId) {
        return navigator.getTabName(screenId);
    }

    @Override
    public int getFragmentId() {
        return getScreenId(getSelectedPosition());
    }
}
