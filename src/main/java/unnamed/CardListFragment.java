package unnamed;

/**
 * The card list page: screen 1031 of BaseActivity's router, refreshed by MainActivity's action 3
 * (BaseFragment.refresh). It has no content yet.
 */
public class CardListFragment extends BaseFragment {
}
