package unnamed;

import com.lannedor.mbank.enums.FontSize;
import com.lannedor.mbank.interfaces.SettingListener;

/**
 * What the settings and profile screens hear from the app-password, font-size and widget
 * dialogs: the password entered or the dialog dismissed, the font size, and each visibility flag.
 */
public interface PasswordSettingsCallback {

    void onDismissed();

    void onValueChanged(String value);

    void onCardNumberVisibilityChanged(boolean isVisible);

    void onLastTransactionVisibilityChanged(boolean isVisible);

    void onBalanceVisibilityChanged(boolean isVisible);

    void onTileAnimationChanged(boolean isVisible);

    void onMigrationStartedChanged(boolean isStarted);

    void onFontSizeChanged(FontSize fontSize);

    void onOrderDetailVisibilityChanged(boolean isVisible);

    void onDashboardWelcomeChanged(boolean isAnimationEnabled);

    /**
     * The dialogs of com.lannedor.mbank.view.dialogs report through SettingListener; this passes
     * their reports on to a PasswordSettingsCallback. The to-action-event flag is the one
     * SettingManager keeps as tileAnimationEnabled, the tip-of-day flag the one it keeps as
     * orderDetailVisible. The lock time has no counterpart here.
     */
    class AsSettingListener implements SettingListener {
        private final PasswordSettingsCallback callback;

        public AsSettingListener(PasswordSettingsCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLockTimeChanged(int newLockTime) {
        }

        @Override
        public void onAppPasswordChanged(String newPass) {
            callback.onValueChanged(newPass);
        }

        @Override
        public void onAppPasswordChangeCancel() {
            callback.onDismissed();
        }

        @Override
        public void onLastTransactionVisibilityChange(boolean status) {
            callback.onLastTransactionVisibilityChanged(status);
        }

        @Override
        public void onToActionEventVisibilityChange(boolean status) {
            callback.onTileAnimationChanged(status);
        }

        @Override
        public void onTipOfDayPreviewVisibilityChange(boolean status) {
            callback.onOrderDetailVisibilityChanged(status);
        }

        @Override
        public void onBalancePreviewVisibilityChange(boolean status) {
            callback.onBalanceVisibilityChanged(status);
        }

        @Override
        public void onFontSizeChanged(FontSize fontSize) {
            callback.onFontSizeChanged(fontSize);
        }
    }
}
