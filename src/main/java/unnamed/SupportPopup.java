package unnamed;

import android.content.Context;
import android.view.View;

/**
 * A support popup: the same anchored popup as SupportDialog.
 */
public class SupportPopup extends SupportDialog {

    public SupportPopup(Context context, View contentView) {
        super(context, contentView);
    }
}
