package unnamed;

/**
 * The contacts tab (tab 3, screen code 1011) of HomeFragment, also screen 1051 of BaseActivity's
 * router. The support-library twin is com.lannedor.mbank.fragment.ContactFragment (tab 3 of
 * BaseFragmentNavigator); this page has no content yet.
 */
public class ContactsFragment extends BaseFragment {
}
