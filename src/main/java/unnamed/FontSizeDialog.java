package unnamed;

import android.content.Context;

/**
 * The settings screen's font-size sheet: com.lannedor.mbank.view.dialogs.FontSizeDialog
 * reporting to a PasswordSettingsCallback.
 */
public class FontSizeDialog extends com.lannedor.mbank.view.dialogs.FontSizeDialog {

    public FontSizeDialog(Context context, int layoutId, boolean cancelable, PasswordSettingsCallback callback) {
        super(context, layoutId, cancelable, new PasswordSettingsCallback.AsSettingListener(callback));
    }
}
