package unnamed

import com.lannedor.mbank.enums.FontSize
import com.lannedor.mbank.util.PasswordUtil

/**
 * The profile screen's callback for the local app-password dialog. Only the password and
 * credential callbacks act, and the rest are left empty.
 */
class ProfileSettingsListener : PasswordSettingsCallback {

    override fun onPasswordChanged(newPassword: String) {
        PasswordUtil.getInstance().savePassword(newPassword)
    }

    override fun onNotificationToggled(enabled: Boolean) {
    }

    override fun clearCredentialsIfNotSet() {
        // App lock is turned off when neither a plain nor an encrypted API key is stored.
        if (!SettingManager.getInstance().hasApiKey()
            && !SettingManager.getInstance().hasEncryptedApiKey()) {
            SettingManager.getInstance().isAppLockEnabled = false
        }
    }

    override fun onFontSizeChanged(fontSize: FontSize) {
    }

    override fun onLockToggled(enabled: Boolean) {
    }

    override fun onSmsToggled(enabled: Boolean) {
    }

    override fun onBiometricToggled(enabled: Boolean) {
    }

    override fun onNightModeToggled(enabled: Boolean) {
    }

    override fun onAutoLoginToggled(enabled: Boolean) {
    }

    override fun onCardToggled(enabled: Boolean) {
    }

}
