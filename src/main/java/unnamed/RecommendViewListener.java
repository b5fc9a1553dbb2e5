package unnamed;

import com.lannedor.mbank.databaseModel.HotShortcut;

/**
 * The dashboard's side of the hot shortcuts view: a click opens the shortcut, a long press edits
 * it, and the charge item is submitted as a top charge.
 */
public abstract class RecommendViewListener implements ShortcutListener {

    public abstract void onShortcutClicked(HotShortcut hotShortcut);

    public abstract void onShortcutEdit(HotShortcut hotShortcut);

    public abstract void onTopChargeClicked(TopChargeItem item);

    @Override
    public void onShortcutClick(HotShortcut hotShortcut) {
        onShortcutClicked(hotShortcut);
    }

    @Override
    public void onShortcutLongClick(HotShortcut hotShortcut) {
        onShortcutEdit(hotShortcut);
    }

    @Override
    public void onChargeClick(TopChargeItem chargeItem) {
        onTopChargeClicked(chargeItem);
    }
}
