package unnamed;

import android.os.Bundle;

import androidx.annotation.DrawableRes;

/**
 * The host activity (BaseActivity) as its pages call it: the router, progress and the action
 * bar. The router, the action-bar and the show-fragment methods are BaseActivity's and
 * AbstractActivity's own; the other names lead to them. The other page callbacks do nothing unless
 * a host overrides them.
 */
public interface ActionListener extends ParentCallback {

    void openScreenById(int screenId);

    void showProgressDialog();

    void hideLoading();

    void hideProgressView();

    void resetActionBar(int screenId);

    void setActionBarColor(int color);

    void setTitleAndSubtitle(CharSequence title, String subTitle);

    void setTitleWithIcon(CharSequence title, @DrawableRes int drawable);

    void setActionBarVisibility(boolean isVisible);

    void setActionBarTitle(CharSequence title);

    boolean popBackStackUntilRoot(boolean immediate);

    void showFragment(androidx.fragment.app.Fragment fragment);

    void showFragmentPopping(androidx.fragment.app.Fragment fragment, boolean popBack);

    default void startProgress() {
        showProgressDialog();
    }

    default void showProgress() {
        startProgress();
    }

    /**
     * Back to the first page (the RootFragment).
     */
    default void clearBackStack() {
        popBackStackUntilRoot(true);
    }

    default void setToolbarTitle(CharSequence title) {
        setActionBarTitle(title);
    }

    default void stopProgress() {
        hideLoading();
    }

    default void clearProgressState() {
        hideProgressView();
    }

    /** As a page's resetActivityState: the progress stops and its view is cleared. */
    default void resetActivityState() {
        stopProgress();
        clearProgressState();
    }

    /**
     * The pages of the bottom bar give their screen id here; the host sets its action bar for it.
     */
    default void setTitleResId(int screenId) {
        resetActionBar(screenId);
    }

    default void setAccentColor(int color) {
        setActionBarColor(color);
    }

    default void setTitleWithSecondaryText(CharSequence title, String secondaryText) {
        setTitleAndSubtitle(title, secondaryText);
    }

    default void setToolbarVisible(boolean visible) {
        setActionBarVisibility(visible);
    }

    default void setFooterText(CharSequence footer) {
    }

    default void onFragmentPaused() {
    }

    /** A page's counterpart of onFragmentPaused, at the end of its onResume. */
    default void onPageResumed() {
    }

    default void onCloseRequested() {
    }

    /** A page's pushFragment: the host shows the pushed page. */
    default void onFragmentAdded(androidx.fragment.app.Fragment fragment) {
        showFragment(fragment);
    }

    /** A page's pushFragmentWithFlag: with the flag, the two pages on top leave the back stack first. */
    default void onFragmentVisibilityChanged(androidx.fragment.app.Fragment fragment, boolean visible) {
        showFragmentPopping(fragment, visible);
    }

    default void onPageSelected(int index) {
    }

    default void onCustomAction(int action, Bundle payload) {
    }
}
