package unnamed;

/**
 * The installment list page. Only MainActivity names it (action 3, refresh, which BaseFragment
 * provides); no screen of this page family shows it yet, so it has no content.
 */
public class InstallmentListFragment extends BaseFragment {
}
