package unnamed;

/**
 * Marks the page at the bottom of the host's back stack (BaseActivity.popBackStackUntilRoot pops
 * down to it).
 */
public interface RootFragment {
}
