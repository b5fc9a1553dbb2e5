package unnamed;

import android.content.Context;

/**
 * The settings screen's dashboard-widget sheet: com.lannedor.mbank.view.dialogs.WidgetManagementDialog
 * reporting to a PasswordSettingsCallback.
 */
public class WidgetManagementDialog extends com.lannedor.mbank.view.dialogs.WidgetManagementDialog {

    public WidgetManagementDialog(Context context, int layoutId, boolean cancelable, PasswordSettingsCallback callback) {
        super(context, layoutId, cancelable, new PasswordSettingsCallback.AsSettingListener(callback));
    }
}
