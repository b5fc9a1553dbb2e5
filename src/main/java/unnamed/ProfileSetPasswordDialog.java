package unnamed;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.view.dialogs.AppPasswordDialog;

/**
 * The profile screen's local app-password sheet: AppPasswordDialog reporting to a
 * PasswordSettingsCallback. The sheet shows its errors on its own fields, so the screen's view is
 * not used.
 */
public class ProfileSetPasswordDialog extends AppPasswordDialog {

    public ProfileSetPasswordDialog(Context context, int layoutId, boolean cancelable,
                                    PasswordSettingsCallback callback, View rootView) {
        super(context, layoutId, cancelable, new PasswordSettingsCallback.AsSettingListener(callback));
    }
}
