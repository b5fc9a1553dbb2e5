package unnamed;

import com.lannedor.mbank.fragment.InternetPackageFilterFragment;

/**
 * The page behind a product list's "more" button: the internet package filter of the same SIM.
 */
public class MoreProductsFactory {

    public static InternetPackageFilterFragment createMoreFragment(String operator, String simNumber, String simType, String peopleId) {
        return InternetPackageFilterFragment.newInstance(operator, simNumber, simType, peopleId);
    }
}
