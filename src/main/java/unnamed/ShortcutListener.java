package unnamed;

import com.lannedor.mbank.databaseModel.HotShortcut;

/**
 * Clicks on the dashboard's hot shortcuts: a shortcut, a long press on one, or the generated
 * top-charge item.
 */
public interface ShortcutListener {
    void onShortcutClick(HotShortcut hotShortcut);

    void onShortcutLongClick(HotShortcut hotShortcut);

    void onChargeClick(TopChargeItem chargeItem);
}
