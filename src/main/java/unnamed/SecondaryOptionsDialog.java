package unnamed;

import android.content.Context;

/**
 * SettingFragment's sheet of dashboard widgets (balance preview, to-action event, last
 * transaction, tip of day): com.lannedor.mbank.view.dialogs.WidgetManagementDialog reporting to a
 * SettingsListener.
 */
public class SecondaryOptionsDialog extends com.lannedor.mbank.view.dialogs.WidgetManagementDialog {

    public SecondaryOptionsDialog(Context context, int layoutId, boolean cancelable, SettingsListener listener) {
        super(context, layoutId, cancelable, new SettingsListener.AsSettingListener(listener));
    }
}
