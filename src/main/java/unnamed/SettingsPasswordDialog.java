package unnamed;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.enums.FontSize;
import com.lannedor.mbank.interfaces.SettingListener;
import com.lannedor.mbank.view.dialogs.AppPasswordDialog;

/**
 * SettingFragment's app-password sheet: AppPasswordDialog, whose new password goes to
 * onPasswordSet and whose cancel or dismiss goes to onPasswordDialogCancelled. The sheet shows its
 * errors on its own fields, so the page's view is not used; the last argument is the callers'
 * false and is not read here.
 */
public class SettingsPasswordDialog extends AppPasswordDialog {

    public SettingsPasswordDialog(Context context, int layoutId, boolean cancelable,
                                  final SettingsListener settingsListener, View contentView, boolean flag) {
        super(context, layoutId, cancelable, new SettingListener() {
            @Override
            public void onLockTimeChanged(int newLockTime) {
            }

            @Override
            public void onAppPasswordChanged(String newPass) {
                settingsListener.onPasswordSet(newPass);
            }

            @Override
            public void onAppPasswordChangeCancel() {
                settingsListener.onPasswordDialogCancelled();
            }

            @Override
            public void onLastTransactionVisibilityChange(boolean status) {
            }

            @Override
            public void onToActionEventVisibilityChange(boolean status) {
            }

            @Override
            public void onTipOfDayPreviewVisibilityChange(boolean status) {
            }

            @Override
            public void onBalancePreviewVisibilityChange(boolean status) {
            }

            @Override
            public void onFontSizeChanged(FontSize fontSize) {
            }
        });
    }
}
