package unnamed;

import java.util.List;

/**
 * Receives a tap on the top numbers strip: the number's latest charge and internet package (either
 * may be null), the number, and whether its row is selected now.
 */
public interface FastChargeListener {

    void onFastChargeItemClick(List<TopChargeItem> items, String phoneNumber, boolean selected);
}
