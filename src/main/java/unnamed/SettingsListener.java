package unnamed;

import com.lannedor.mbank.enums.FontSize;
import com.lannedor.mbank.interfaces.SettingListener;

/**
 * What com.lannedor.mbank.fragment.SettingFragment hears from its dialogs: the app password set
 * or its dialog cancelled, the font size, and the option switches.
 */
public interface SettingsListener {

    void onPasswordOptionChanged(boolean isChecked);

    void onPasswordSet(String newPassword);

    void onPasswordDialogCancelled();

    void onFontSizeChanged(FontSize fontSize);

    void onDisplayOptionChanged(boolean isChecked);

    void onAlertOptionChanged(boolean isChecked);

    void onPrivacyOptionChanged(boolean isChecked);

    void onShortcutOptionChanged(boolean isChecked);

    void onSoundOptionChanged(boolean isChecked);

    /**
     * The dialogs of com.lannedor.mbank.view.dialogs report through SettingListener; this passes
     * their reports on to a SettingsListener. The page stores each option in the flag that the
     * widget sheet reads back: display = balance preview, alert = tip of day, privacy = last
     * transaction, shortcut = to-action event. The lock time has no counterpart here.
     */
    class AsSettingListener implements SettingListener {
        private final SettingsListener listener;

        public AsSettingListener(SettingsListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLockTimeChanged(int newLockTime) {
        }

        @Override
        public void onAppPasswordChanged(String newPass) {
            listener.onPasswordSet(newPass);
        }

        @Override
        public void onAppPasswordChangeCancel() {
            listener.onPasswordDialogCancelled();
        }

        @Override
        public void onLastTransactionVisibilityChange(boolean status) {
            listener.onPrivacyOptionChanged(status);
        }

        @Override
        public void onToActionEventVisibilityChange(boolean status) {
            listener.onShortcutOptionChanged(status);
        }

        @Override
        public void onTipOfDayPreviewVisibilityChange(boolean status) {
            listener.onAlertOptionChanged(status);
        }

        @Override
        public void onBalancePreviewVisibilityChange(boolean status) {
            listener.onDisplayOptionChanged(status);
        }

        @Override
        public void onFontSizeChanged(FontSize fontSize) {
            listener.onFontSizeChanged(fontSize);
        }
    }
}
