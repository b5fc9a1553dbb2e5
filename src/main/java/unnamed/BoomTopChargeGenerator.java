package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The most charged numbers of the transaction history, for the Flutter payment screens: their top
 * charges and their internet packages.
 */
public class BoomTopChargeGenerator {
    private static final BoomTopChargeGenerator instance = new BoomTopChargeGenerator();

    public static BoomTopChargeGenerator getInstance() {
        return instance;
    }

    public List<TopChargeItem> getChargePackages() {
        return byType(1);
    }

    public List<TopChargeItem> getInternetPackages() {
        return byType(2);
    }

    /**
     * History entries of one list type: 1 top charge, 2 internet package.
     */
    private List<TopChargeItem> byType(int type) {
        List<TopChargeItem> result = new ArrayList<>();
        for (TopChargeItem item : new TopChargeContacts().reloadContacts()) {
            if (item.getType() == type) result.add(item);
        }
        return result;
    }
}
