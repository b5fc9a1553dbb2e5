package unnamed;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * The charge offered again on the dashboard: the user's own number's latest top charge (type id 2),
 * or else its latest internet package (type id 7), from the transaction history.
 */
public class ChargeGenerator {
    private static final ChargeGenerator instance = new ChargeGenerator();

    public static ChargeGenerator getInstance() {
        return instance;
    }

    /**
     * Throws NoSuchElementException when the own number has neither in its history.
     */
    public TopChargeItem generate() {
        List<TopChargeItem> items = TopChargeContacts.Companion.findTopChargeContacts(SettingManager.getInstance().getPinNumber());
        int[] typeIds = {2, 7};
        for (int i = 0; i < items.size(); i++) {
            TopChargeItem item = items.get(i);
            if (item != null) {
                item.setTypeId(typeIds[i]);
                return item;
            }
        }
        throw new NoSuchElementException("no charge in history");
    }
}
