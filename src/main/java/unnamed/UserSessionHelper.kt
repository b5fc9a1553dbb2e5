/*
 * Answers user-status and deposit questions from one stored string, SettingManager's
 * ownerDetailPlain, by comparing it against OpenDepositStatus names. The deposit checks are gated
 * by the open_deposit boolean resource. startSession, openSession and shutdown delegate to
 * PlaceholderStubs.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.enums.OpenDepositStatus
import com.lannedor.mbank.enums.RegisterStatus
import com.lannedor.mbank.enums.UserStatus
import com.lannedor.mbank.sina.R

object UserSessionHelper {
    @JvmStatic
    val currentUserStatus: UserStatus
        get() {
            val currentUserStatus = SettingManager.getInstance().ownerDetailPlain
                    ?: return UserStatus.Unknown
            val openDepositStatus: OpenDepositStatus
            // valueOf accepts only an exact constant name, so any other stored string throws and
            // yields Unknown, as null does above.
            return try {
                openDepositStatus = OpenDepositStatus.valueOf(currentUserStatus)
                if (openDepositStatus.isDepositOpenedAndHaveUserName) UserStatus.BankUser else UserStatus.Guest
            } catch (e: Exception) {
                UserStatus.Unknown
            }
        }

    @JvmStatic
    fun startSession(context: Context): Nothing {
        PlaceholderStubs.initialize(context)
    }

    @JvmStatic
    fun openSession(activity: Activity) {
        startSession(activity)
    }

    @JvmStatic
    fun shutdown() {
        PlaceholderStubs.release()
    }

    /**
     * True only for an exact INIT, IN_PROGRESS or REJECTED name; null gives false.
     */
    @JvmStatic
    val isDepositPending: Boolean
        get() = isOpenDepositEnabled && SettingManager.getInstance().ownerDetailPlain
            ?.let { it == OpenDepositStatus.INIT.name || it == OpenDepositStatus.IN_PROGRESS.name || it == OpenDepositStatus.REJECTED.name }
            ?: false

    /**
     * Open deposit is on and no open-deposit status is stored yet, so the user can start one.
     */
    @JvmStatic
    fun canOpenDeposit(): Boolean = isOpenDepositEnabled && SettingManager.getInstance().ownerDetailPlain.isNullOrEmpty()

    @JvmStatic
    val isDepositActive: Boolean
        get() = isOpenDepositEnabled && SettingManager.getInstance().ownerDetailPlain.let {
            // Unlike the exact checks, contains matches a name anywhere in the string. A null
            // string is false even with a VERIFIED registration, because the null branch comes
            // first.
            when {
                it == null -> false
                it.contains(OpenDepositStatus.CARD_SENT.name)
                        || it.contains(OpenDepositStatus.MOBILE_DONE.name)
                        || SettingManager.getInstance().registerStatus == RegisterStatus.VERIFIED -> true
                else -> false
            }
        }

    /**
     * Requires isDepositActive as well, so an exact match to one of the four statuses still needs
     * open_deposit to be enabled.
     */
    @JvmStatic
    val isDepositProcessing: Boolean
        get() {
            val ownerDetailPlain = SettingManager.getInstance().ownerDetailPlain
            return isDepositActive && (ownerDetailPlain == OpenDepositStatus.READY_FOR_PROCESS.toString()
                    || ownerDetailPlain == OpenDepositStatus.IN_PROCESS.toString()
                    || ownerDetailPlain == OpenDepositStatus.DOC_CONFIRMED.toString()
                    || ownerDetailPlain == OpenDepositStatus.DEPOSIT_OPENED.toString())
        }

    /**
     * Read from resources on every access. When it is false, the pending, active and processing
     * checks and canOpenDeposit all return false.
     */
    @JvmStatic
    val isOpenDepositEnabled: Boolean
        get() = MBankApplication.appContext.resources.getBoolean(R.bool.open_deposit)

    @JvmStatic
    val isSecondDeviceEnabled: Boolean
        get() = PreferenceStore.isSecondDeviceKeyEnabled()
}
