package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.lannedor.mbank.databaseModel.HotShortcut;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.recommend.RecommendHotView;

/**
 * Lists every shortcut the dashboard can show; the one picked takes the pressed shortcut's place.
 * The listener is told the picked shortcut after it is saved, and the dialog closes.
 */
public class HotShortcutDialog extends Dialog {

    public HotShortcutDialog(Context context, int layoutId, boolean cancelable, final ShortcutClickListener listener, final HotShortcut shortcut) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        setCancelable(cancelable);

        final RecommendHotView shortcutsView = findViewById(R.id.recommendHotView);
        shortcutsView.setRecommendViewListener(new ShortcutListener() {
            @Override
            public void onShortcutClick(HotShortcut picked) {
                shortcutsView.moveShortcut(shortcut, picked);
                dismiss();
                listener.onShortcutClick(picked);
            }

            @Override
            public void onShortcutLongClick(HotShortcut hotShortcut) {
            }

            @Override
            public void onChargeClick(TopChargeItem chargeItem) {
            }
        });
        shortcutsView.loadShortcuts(false);
    }
}
