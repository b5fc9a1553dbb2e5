/*
 * Runs an app update check through UpdateChecker and turns each listener outcome into UI: an
 * install or market snackbar, an install notification, an update dialog or a dialog listing
 * version changes. Analytics events are logged along the way. checkVersion is the entry point.
 * showCheckVersionDialog is the shared fallback used when a snackbar or notification step throws
 * or a download fails, and forced updates use it in non-optional mode. currentSnackbar holds the
 * most recently created update snackbar. onGetLastVersionCode stores the version code that
 * getVersionInfoObservable later compares with the installed one.
 */
package unnamed

import io.reactivex.Observable
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.Toast
import com.lannedor.checkversion.NotificationHelper
import com.lannedor.checkversion.UpdateChecker
import com.lannedor.checkversion.dialogs.CheckVersionDialog
import com.lannedor.checkversion.dialogs.ICheckVersion
import com.lannedor.checkversion.dialogs.YesOrNoListener
import com.lannedor.checkversion.flows.DialogCheckVersionFlow
import com.lannedor.checkversion.interfaces.UpdateListener
import com.lannedor.checkversion.util.UpdateCheckerUtil
import com.lannedor.checkversionclient.Response
import com.lannedor.checkversionclient.models.ApplicationVersionResponse
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.enums.FontType
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.firebase.model.CustomEvent.ErrorType
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel
import com.lannedor.mbank.sina.R
import com.google.android.material.snackbar.Snackbar
import java.io.File

object VersionChecker {
    /**
     * Process-wide state. Each successful createUpdateSnackbar call in the download-complete and
     * market branches overwrites it, and nothing in this object clears it.
     */
    @JvmField
    var currentSnackbar: Snackbar? = null

    /**
     * Dialog flow whose onRequestFailed is emptied, so a failed request inside the flow triggers
     * no extra action from here.
     */
    class VersionDialogFlow(context: Context?, version: ICheckVersion?, firstListener: YesOrNoListener?, secondListener: YesOrNoListener?, thirdListener: YesOrNoListener?) : DialogCheckVersionFlow(context, version, firstListener, secondListener, thirdListener) {
        override fun onRequestFailed() {
        }
    }

    /**
     * The check_version event is logged before the null check, so it is recorded even when no
     * activity is given. isManually is passed straight to UpdateChecker.start.
     */
    @JvmStatic
    fun checkVersion(activity: Activity?, isManually: Boolean) {
        logEvent(EventLoggingLevel.MEDIUM, CustomEventData("check_version", "dashboard", null))
        if (activity == null) return
        // Only PackageManager.NameNotFoundException is caught here. It leads to a non-optional
        // (forced) update dialog after logging.
        try {
            UpdateChecker.getInstance(activity, false)
                    .start(isManually, object : UpdateListener {
                        // Only logs the failure, and any exception thrown by logging is swallowed.
                        // No UI is shown.
                        override fun onCheckVersionFailure(throwable: Throwable) {
                            try {
                                logEvent(EventLoggingLevel.MEDIUM, CustomError("on_check_version_failure", ErrorType.FAIL.name, throwable.message, null))
                            } catch (ignored: Exception) {
                            }
                        }

                        override fun onDownloadComplete(apkFile: File, isOptional: Boolean) {
                            logEvent(EventLoggingLevel.HIGH, CustomEventData("on_download_complete", "versioning", null))
                            try {
                                // The true flag is passed for a downloaded APK, while the market
                                // branch passes false. Tapping the snackbar prompts installation
                                // of apkFile. If building the snackbar throws, the optional dialog
                                // is shown instead.
                                currentSnackbar = SnackbarHelper.createUpdateSnackbar(
                                        activity, activity.layoutInflater,
                                        activity.findViewById(android.R.id.content), true,
                                        object : View.OnClickListener {
                                            override fun onClick(v: View) {
                                                UpdateCheckerUtil.promptToInstall(activity, apkFile)
                                            }
                                        })
                            } catch (e: Exception) {
                                showCheckVersionDialog(activity, true)
                            }
                        }

                        override fun onDownloadCompleteInNotification(apkFile: File?, isOptional: Boolean) {
                            logEvent(EventLoggingLevel.HIGH, CustomEventData("on_download_complete_in_Notification", "versioning", null))
                            try {
                                // When isOptional is true, an install snackbar is shown. Otherwise
                                // the user is told via a toast and a notification that is created
                                // and then marked completed with the APK. Any exception falls back
                                // to the optional dialog.
                                if (isOptional) {
                                    currentSnackbar = SnackbarHelper.createUpdateSnackbar(
                                            activity, activity.layoutInflater,
                                            activity.findViewById(android.R.id.content), true,
                                            object : View.OnClickListener {
                                                override fun onClick(v: View) {
                                                    UpdateCheckerUtil.promptToInstall(activity, apkFile)
                                                }
                                            })
                                } else {
                                    Toast.makeText(activity, activity.resources.getString(R.string.download_done_for_install_goto_notification), Toast.LENGTH_LONG).show()
                                    val notification = NotificationHelper(activity)
                                    // The notification is created first, then completed with the
                                    // APK file.
                                    notification.createNotification()
                                    notification.completed(true, apkFile)
                                }
                            } catch (e: Exception) {
                                showCheckVersionDialog(activity, true)
                            }
                        }

                        override fun onDownloadFailed(throwable: Any) {
                            try {
                                logEvent(EventLoggingLevel.MEDIUM, CustomError("on_download_failed", ErrorType.FAIL.name, throwable.toString(), null))
                            } catch (ignored: Exception) {
                            }
                            // The optional dialog is shown whether or not logging succeeded,
                            // because the logging try block swallows its own errors.
                            showCheckVersionDialog(activity, true)
                        }

                        override fun onDownloadFailedInNotification(throwable: Any) {
                            try {
                                logEvent(EventLoggingLevel.MEDIUM, CustomError("on_download_failed_InNotification", ErrorType.FAIL.name, throwable.toString(), null))
                            } catch (ignored: Exception) {
                            }
                            // An error snackbar is shown and then the optional dialog as well, so
                            // both appear on a notification download failure.
                            SnackbarHelper.showSnackbar(activity, activity.findViewById(android.R.id.content), 0, SnackType.ERROR, activity.resources.getString(R.string.download_new_version_failed))
                            showCheckVersionDialog(activity, true)
                        }

                        // A failed version response is only logged, with no UI.
                        override fun onError(checkVersionResponse: Response<ApplicationVersionResponse>) {
                            try {
                                logEvent(EventLoggingLevel.MEDIUM, CustomError("on_error", ErrorType.ERROR.name, checkVersionResponse.toString(), null))
                            } catch (ignored: Exception) {
                            }
                        }

                        override fun onForceUpdate(checkVersionResponse: ApplicationVersionResponse) {
                            // client.versionName is read without null checks here, unlike
                            // onOptionalUpdate, which uses safe calls.
                            logEvent(EventLoggingLevel.HIGH, CustomEventData("on_force_update", "dashboard", checkVersionResponse.client.versionName))
                            // Passes isOptional=false, so a forced update gets the non-optional
                            // dialog variant.
                            showCheckVersionDialog(activity, false)
                        }

                        override fun onGetLastVersionCode(versionCode: Int) {
                            // Persists the latest known version code. getVersionInfoObservable
                            // reads it back and compares it with the installed code.
                            PreferenceStore.setLastVersionCheck(versionCode)
                        }

                        override fun onMarketUpdateAvailable() {
                            logEvent(EventLoggingLevel.HIGH, CustomEventData("on_market_update_available", "versioning", null))
                            try {
                                // The false flag is used here instead of true, and the tap action
                                // opens the market update rather than installing a local file.
                                currentSnackbar = SnackbarHelper.createUpdateSnackbar(
                                        activity, activity.layoutInflater,
                                        activity.findViewById(android.R.id.content), false,
                                        object : View.OnClickListener {
                                            override fun onClick(v: View) {
                                                UpdateCheckerUtil.promptToUpdateFromMarket(activity)
                                            }
                                        })
                            } catch (e: Exception) {
                                showCheckVersionDialog(activity, true)
                            }
                        }

                        override fun onOptionalUpdate(checkVersionResponse: ApplicationVersionResponse?) {
                            logEvent(EventLoggingLevel.HIGH, CustomEventData("on_optional_update", "versioning", checkVersionResponse?.client?.versionName))
                            showCheckVersionDialog(activity, true)
                        }

                        override fun onVersionChanges(currentVersionCode: Int, newerVersionCode: Int, versionChanges: List<String>) {
                            logEvent(EventLoggingLevel.HIGH, CustomEventData("on_version_changes", "versioning", "$currentVersionCode to $newerVersionCode"))
                            showVersionChanges(currentVersionCode, newerVersionCode, versionChanges, activity)
                        }

                        // Empty body: no permissions are requested from this listener.
                        override fun onRequestPermissions(permissions: Array<String>) {}
                    })
        } catch (e: PackageManager.NameNotFoundException) {
            try {
                logEvent(EventLoggingLevel.MEDIUM, CustomError("check_version", ErrorType.ERROR.name, e.message, null))
            } catch (ignored: Exception) {
            }
            showCheckVersionDialog(activity, false)
        }
    }

    /**
     * The event is logged before the null check. Any exception while building or running the
     * dialog is logged and not rethrown, so callers never see it.
     */
    fun showCheckVersionDialog(activity: Activity?, isOptional: Boolean) {
        logEvent(EventLoggingLevel.HIGH, CustomEventData("check_version_existing", "versioning", null))
        if (activity == null) return
        try {
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate(R.layout.dlg_update, null)
            // The one-argument constructor is the default. It is replaced only when isOptional is
            // false, for example a forced update builds CheckVersionDialog(activity, false).
            var checkVersionDialog = CheckVersionDialog(activity)
            if (!isOptional) checkVersionDialog = CheckVersionDialog(activity, isOptional)
            // The id setters below refer to views inside the inflated dlg_update layout, which is
            // attached as the content view first.
            checkVersionDialog.setContentView(dialogView)
            checkVersionDialog.setTitleId(R.id.updateDlg_titleTxtView)
            checkVersionDialog.setDescriptionId(R.id.updateDlg_descTxtView)
            checkVersionDialog.setOkButtonId(R.id.updateDlg_btnYes)
            checkVersionDialog.setCancelButtonId(R.id.updateDlg_btnNo)
            checkVersionDialog.setTypeface(MBankApplication.getTypeface(FontType.MEDIUM))
            // All three yes/no listeners are null, so the flow runs without extra callbacks from
            // here.
            val versionDialog = VersionDialogFlow(activity, checkVersionDialog, null, null, null)
            versionDialog.run()
        } catch (ex: Exception) {
            try {
                logEvent(EventLoggingLevel.MEDIUM, CustomError("check_version_existing", ErrorType.ERROR.name, ex.toString(), null))
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Version values are read eagerly when this method is called, not when the Observable is
     * subscribed. The Callable only packages them.
     */
    fun getVersionInfoObservable(context: Context): Observable<VersionInfo> {
        val deviceUtil: DeviceUtil = DeviceUtil.getInstance(context)
        val latestVersion = deviceUtil.versionCode
        val versionName = DeviceUtil.getInstance(context).versionName
        val previousVersion = PreferenceStore.getLastVersionCheck()
        // Example: installed code 40 and stored code 42 give hasNewerVersion true and version 42.
        // A stored 40 or 38 gives false and version 40.
        val hasNewerVersion = previousVersion > latestVersion
        val version = if (hasNewerVersion) previousVersion else latestVersion

        return Observable.fromCallable(
                VersionInfoCallable(
                        hasNewerVersion,
                        version,
                        versionName
                )
        )
    }

    /**
     * Every analytics call in this object goes through here, reaching the app component's tracker
     * with the given level.
     */
    fun logEvent(level: EventLoggingLevel, event: AnalyticsEvent) {
        MBankApplication.getAppComponent().analyticsTracker.logWithLevel(level, event)
    }

    /**
     * Builds a ticked list from the change strings. Each change gets a tick and a space in front
     * and a line break after it. With line_break as L, tick as T and space as S, the change "A L
     * B" becomes "T S A L T S B L".
     */
    fun showVersionChanges(currentVersionCode: Int, newerVersionCode: Int, changedVersion: List<String>, activity: Activity?) {
        if (activity == null) return
        // The header string is formatted with both version codes in the order current then newer.
        val header = activity.getString(R.string.version_changes, currentVersionCode, newerVersionCode)
        val sb = StringBuilder()
        for (changes in changedVersion) {
            // every further line of a change gets its own tick prefix
            val space = activity.getString(R.string.line_break)
            val spaceLine = activity.getString(R.string.line_break) + activity.getString(R.string.tick) + activity.getString(R.string.space)
            val conversion = changes.replace(space, spaceLine)

            sb.append(activity.getString(R.string.tick)).append(activity.getString(R.string.space)).append(conversion).append(activity.getString(R.string.line_break))
        }
        val changesDialog = VersionChangesDialog(activity, R.layout.versioning_changes_view, true, null, sb.toString(), header)
        changesDialog.show()
    }
}
