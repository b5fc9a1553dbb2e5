/*
 * Receives callbacks from the set-password dialog opened in ProfileFragment.showSetPasswordDialog.
 * Only a new password value and dismissal do anything; every other settings callback has an empty
 * body.
 */
package unnamed

import com.lannedor.mbank.enums.FontSize
import com.lannedor.mbank.util.PasswordUtil

class ProfileSettingsListener : PasswordSettingsCallback {

    override fun onValueChanged(newPassword: String) {
        PasswordUtil.getInstance().savePassword(newPassword)
    }

    override fun onCardNumberVisibilityChanged(enabled: Boolean) {
    }

    /**
     * App lock is switched off unless SettingManager holds either a plain or an encrypted API key;
     * for example, dismissing with neither key stored leaves isAppLockEnabled false.
     */
    override fun onDismissed() {
        if (!SettingManager.getInstance().hasApiKey()
            && !SettingManager.getInstance().hasEncryptedApiKey()) {
            SettingManager.getInstance().isAppLockEnabled = false
        }
    }

    override fun onFontSizeChanged(fontSize: FontSize) {
    }

    override fun onLastTransactionVisibilityChanged(enabled: Boolean) {
    }

    override fun onBalanceVisibilityChanged(enabled: Boolean) {
    }

    override fun onTileAnimationChanged(enabled: Boolean) {
    }

    override fun onMigrationStartedChanged(enabled: Boolean) {
    }

    override fun onOrderDetailVisibilityChanged(enabled: Boolean) {
    }

    override fun onDashboardWelcomeChanged(enabled: Boolean) {
    }

}
