package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager: either titled fragments (built with a FragmentManager, filled with
 * addFragment) or plain views (built without one, filled with add).
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<View> views = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public ViewPagerAdapter() {
        super(null);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void add(View view) {
        views.add(view);
    }

    private boolean hasViews() {
        return !views.isEmpty();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return hasViews() ? views.size() : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return hasViews() ? null : titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (!hasViews()) {
            return super.instantiateItem(container, position);
        }
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (!hasViews()) {
            super.destroyItem(container, position, object);
            return;
        }
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (!hasViews()) {
            super.setPrimaryItem(container, position, object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return hasViews() ? view == object : super.isViewFromObject(view, object);
    }
}
