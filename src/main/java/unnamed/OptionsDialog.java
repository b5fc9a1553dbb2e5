package unnamed;

import android.content.Context;

/**
 * SettingFragment's font-size sheet: com.lannedor.mbank.view.dialogs.FontSizeDialog reporting to
 * a SettingsListener.
 */
public class OptionsDialog extends com.lannedor.mbank.view.dialogs.FontSizeDialog {

    public OptionsDialog(Context context, int layoutId, boolean cancelable, SettingsListener listener) {
        super(context, layoutId, cancelable, new SettingsListener.AsSettingListener(listener));
    }
}
