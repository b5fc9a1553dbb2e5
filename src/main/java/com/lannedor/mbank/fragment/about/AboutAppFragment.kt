/*
 * Shows the app version and a fixed release date, and links to Telegram and Instagram pages.
 * Repeated long presses on the version text clear the stored sync data. Taps on each logo or its
 * label push true into a BehaviorSubject that the MVI presenter observes through the AboutAppView
 * getters. The presenter's resulting state comes back through handleEvent, which launches the
 * matching app or page and then pushes false. setupListeners and showAppVersion find their views
 * through requireView, so they need the inflated view.
 */
package com.lannedor.mbank.fragment.about

import androidx.core.content.pm.PackageInfoCompat
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannedor.map.R
import com.lannedor.mbank.component.AppPageFragment
import com.lannedor.mbank.databaseModel.SyncTransaction
import com.lannedor.mbank.view.CircularImageView
import com.lannedor.mbank.view.CustomTextView
import unnamed.AboutAppPresenter
import unnamed.AboutAppState
import unnamed.AboutAppView
import unnamed.Ids
import com.hannesdorfmann.mosby3.mvi.MviPresenter
import unnamed.PreferenceStore2
import com.sahandrc.calendar.PersianCalendar

class AboutAppFragment : AppPageFragment(), AboutAppView {
    //region fields

    private val telegramRelay: BehaviorSubject<Boolean> = BehaviorSubject.create()
    private val instagramRelay: BehaviorSubject<Boolean> = BehaviorSubject.create()
    // long presses on the version text before the sync data is cleared
    private var versionTapCount = 0
    //endregion

    //region fragment life cycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about_app, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showAppVersion()
    }

    override fun onStart() {
        super.onStart()
        // The first long press raises the count from 0 to 1 and the second from 1 to 2, and both
        // return false, so neither press is consumed. From the third press on, the count stays at
        // 2, so each press removes the LastSyncTime preference and every SyncTransaction row and
        // returns true. The listener is set again on every onStart, but the count is a field and
        // keeps its value.
        requireView().findViewById<CustomTextView>(Ids.fragmentAboutApp_versionTxtView).setOnLongClickListener {
            if (versionTapCount == 2) {
                PreferenceStore2.getEditor().remove("LastSyncTime").apply()
                SyncTransaction.deleteAll(SyncTransaction::class.java)
                return@setOnLongClickListener true
            }
            versionTapCount++
            false
        }

    }

    private fun showAppVersion() {
        var packageInfo: PackageInfo? = null
        try {
            // If the lookup throws or there is no activity, packageInfo stays null, and the
            // version name and code passed to the format are null.
            packageInfo = activity?.packageManager?.getPackageInfo(activity?.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val version = requireView().findViewById<CustomTextView>(Ids.fragmentAboutApp_versionTxtView)
        // The long version code is narrowed to Int for the format argument.
        version.text = getString(R.string.fragmentAboutApp_appVersionFormat, getString(R.string.app_name), packageInfo?.versionName, packageInfo?.let { PackageInfoCompat.getLongVersionCode(it).toInt() }, "")
        showReleaseDate()
    }

    private fun showReleaseDate() {
        val pd = PersianCalendar()
        // A fixed epoch-millisecond instant, which PersianCalendar splits into the day, month name
        // and year that are shown.
        pd.timeInMillis = 1581758982816L
        val releaseDate = requireView().findViewById<CustomTextView>(Ids.fragmentAboutApp_releaseDateTxtView)
        // The year shown is pd.persianYear minus 1300.
        releaseDate.text = getString(R.string.fragmentAboutApp_compilationDateFormat, "" + pd.persianDay, pd.persianMonthName, "" + (pd.persianYear - 1300))
    }

    public override fun setupListeners() {
        super.setupListeners()
        requireView().findViewById<CircularImageView>(Ids.fragmentAboutApp_telegramLogoImgView)
                .setOnClickListener { telegramRelay.onNext(true) }

        requireView().findViewById<CustomTextView>(Ids.fragmentAboutApp_telegramTxtView)
                .setOnClickListener { telegramRelay.onNext(true) }

        requireView().findViewById<CircularImageView>(Ids.fragmentAboutApp_instagramLogoImgView)
                .setOnClickListener { instagramRelay.onNext(true) }

        requireView().findViewById<CustomTextView>(Ids.fragmentAboutApp_instagramTxtView)
                .setOnClickListener { instagramRelay.onNext(true) }
    }

    override fun getTelegramObservable(): Observable<Boolean> = telegramRelay

    override fun getInstagramObservable(): Observable<Boolean> = instagramRelay

    override fun createPresenter(): MviPresenter<*, *> = AboutAppPresenter()

    //endregion

    // other methods
    override fun handleEvent(state: AboutAppState) {
        // The two flags are checked independently, so a single state could open both targets.
        if (state.isOpenTelegram()) openTelegram()
        if (state.isOpenInstagram()) openInstagram()
    }

    private fun canHandleIntent(intent: Intent): Boolean {
        // Resolves the intent against installed activities with MATCH_DEFAULT_ONLY; returns false
        // when the fragment has no context or nothing matches.
        val packager: PackageManager? = context?.packageManager
        val resolveInfo = packager?.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return resolveInfo?.size?.let { it > 0 } ?: false
    }

    private fun openTelegram() {
        val converisationIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/examplebank"))
        // A VIEW intent with no data, pinned to the Telegram package, tests whether that app is
        // installed. If it is, the link intent is pinned to it; otherwise the link intent stays
        // unpinned, and any app that handles the link, such as a browser, opens it.
        val appTestIntent = Intent(Intent.ACTION_VIEW)
        appTestIntent.setPackage("org.telegram.messenger")
        if (canHandleIntent(appTestIntent)) {
            converisationIntent.data = Uri.parse("https://telegram.me/examplebank")
            converisationIntent.setPackage("org.telegram.messenger")
        }
        startActivity(converisationIntent)
        // A BehaviorSubject replays its latest value to each new subscriber, so resetting to false
        // stops a later subscription from receiving a stale open request.
        telegramRelay.onNext(false)
    }

    private fun openInstagram() {
        // The app-specific link is tried first in the Instagram app. If that app is missing,
        // startActivity throws ActivityNotFoundException and the plain web address is opened
        // without a package instead.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/mobile.examplebank"))
        intent.setPackage("com.instagram.android")
        try {
            startActivity(intent)
        } catch (anfe: android.content.ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/mobile.examplebank/")))
        }
        instagramRelay.onNext(false)
    }

    //region AppPageFragment method

    override fun getTitleText(): CharSequence {
        return getString(R.string.about_app_title)
    }

    override fun getTitleResId(): Int = 1026

    override fun getFooterText(): CharSequence? {
        return null
    }

    //endregion

    //region Static Methods

    companion object

    //endregion

    public override fun bindViews() {
    }
}
