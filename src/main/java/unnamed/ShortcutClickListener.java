package unnamed;

import com.lannedor.mbank.databaseModel.HotShortcut;

public interface ShortcutClickListener {
    void onShortcutClick(HotShortcut shortcut);
}
