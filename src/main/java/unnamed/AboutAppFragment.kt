/*
 * Builds the about screen: a version line from the package info, a fixed release date, and
 * Instagram and Telegram entries that are hidden when their configured target string is empty.
 * Taps on either entry push true into a BehaviorSubject exposed through getInstagramClicks or
 * getTelegramClicks. renderState opens Telegram when retryEnabled is set and Instagram when
 * cacheEnabled is set, and each open then pushes false. The version text is filled in
 * onViewCreated and the long-click handler is attached in onStart, both through requireView, so
 * both need the inflated layout.
 */
package unnamed

import com.hannesdorfmann.mosby3.mvi.MviPresenter
import com.orm.SugarRecord
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.pm.PackageInfoCompat
import com.lannedor.mbank.R.id
import com.lannedor.mbank.databaseModel.SyncTransaction
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.CustomTextView

/**
 * About screen showing the app version, the release date and the Instagram and Telegram links
 */
class AboutAppFragment : BaseFragment(), AboutAppView {

    /**
     * Both targets are read once, when the fragment is constructed. An empty string hides the
     * matching logo and text in showVersionInfo.
     */
    private var instagramTarget = PreferenceStore.getConfigKeyString()
    private var telegramTarget = PreferenceStore.getConfigServerPath()
    /**
     * A BehaviorSubject replays its latest value to each new subscriber, so after an open pushes
     * false, a later subscriber receives false rather than the earlier true.
     */
    private val telegramRelay: BehaviorSubject<Boolean> = BehaviorSubject.create()
    private val instagramRelay: BehaviorSubject<Boolean> = BehaviorSubject.create()

    /**
     * The count persists across onStart calls because it lives on the fragment, not in the
     * listener.
     */
    @JvmField
    var clickCount = 0

    /**
     * The two flags are checked independently, so a state with both set opens Telegram first and
     * then Instagram.
     */
    override fun renderState(state: RequestOptions) {
        if (state.retryEnabled) {
            openTelegram()
        }
        if (state.cacheEnabled) {
            openInstagram()
        }
    }

    public override fun getScreenId(): Int = 1026
    public override fun getSubtitle(): CharSequence? {
        return null
    }

    override fun getToolbarTitle(): CharSequence {
        return getString(R.string.about_app_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about_app, container, false)
    }

    fun canResolveIntent(intent: Intent): Boolean {
        // Without an attached context there is no package manager, and the answer is false.
        val packageManager = context?.packageManager ?: return false
        val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return list.size > 0
    }

    override fun onStart() {
        super.onStart()

        // a third long click on the version clears the sync time and the stored sync transactions
        requireView().findViewById<CustomTextView>(R.id.fragmentAboutApp_versionTxtView)
            .setOnLongClickListener {

                // clickCount only grows to 2: the first two long clicks raise it from 0 to 1 to 2.
                // From then on every long click clears, since the count is never reset.
                if (clickCount == 2) {
                    PreferenceStore2.getEditor().remove("LastSyncTime").apply()

                    SugarRecord.deleteAll(SyncTransaction::class.java)
                    return@setOnLongClickListener true
                } else {
                    clickCount++
                }

                // Returning false leaves the long click unconsumed; only the clearing branch
                // returns true.
                return@setOnLongClickListener false
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showVersionInfo()
    }

    override fun getInstagramClicks(): Observable<Boolean> {
        return instagramRelay
    }

    fun openInstagram() {
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse(instagramTarget))
        intent.setPackage("com.instagram.android")
        // The first attempt targets the Instagram package. If no activity handles it, the same
        // link is opened with no package, so any app that can view the URI may take it.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(instagramTarget)))
        }
        instagramRelay.onNext(false)
    }

    override fun getTelegramClicks(): Observable<Boolean> {
        return telegramRelay
    }

    fun openTelegram() {
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse(telegramTarget))
        // The probe carries only the package and no data, so it checks that the Telegram app has
        // some ACTION_VIEW activity. When it does, the real intent is pinned to that package;
        // otherwise the link goes to whatever app resolves it.
        var testIntent = Intent(Intent.ACTION_VIEW)
        testIntent.setPackage("org.telegram.messenger")
        if (canResolveIntent(testIntent)) {
            intent.setData(Uri.parse(telegramTarget))
            intent.setPackage("org.telegram.messenger")
        }
        startActivity(intent)
        telegramRelay.onNext(false)
    }

    public override fun onDetachListeners() {}

    /**
     * All four views are looked up through requireView, so this must run after the view exists.
     * Logo and text emit the same true value.
     */
    override fun bindClickListeners() {
        super.bindClickListeners()
        requireView().findViewById<View>(R.id.fragmentAboutApp_telegramLogoImgView)
            .setOnClickListener { v -> telegramRelay.onNext(true) }

        requireView().findViewById<View>(R.id.fragmentAboutApp_telegramTxtView)
            .setOnClickListener { v -> telegramRelay.onNext(true) }

        requireView().findViewById<View>(R.id.fragmentAboutApp_instagramLogoImgView)
            .setOnClickListener { v -> instagramRelay.onNext(true) }

        requireView().findViewById<View>(R.id.fragmentAboutApp_instagramTxtView)
            .setOnClickListener { v -> instagramRelay.onNext(true) }
    }


    /**
     * این تابع اطلاعات مدیوم بخش ورژن برننامه و مدیوم بخش اطلاعات برنامه را نمایش میده
     */
    fun showVersionInfo() {
        // packageInfo stays null when there is no base activity or the package name is not found,
        // and the format string then receives null for both the version name and the code.
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = getBaseActivity()
                ?.let {
                    it.packageManager?.getPackageInfo(it.packageName, 0)
                }
        } catch (e: PackageManager.NameNotFoundException) {
        }

        requireView().findViewById<CustomTextView>(R.id.fragmentAboutApp_versionTxtView)
            .text = getString(
            R.string.app_version_name_code,
            getString(com.lannedor.map.R.string.app_name),
            packageInfo?.versionName,
            packageInfo?.let {
                // The long version code is narrowed to Int, keeping only its low 32 bits.
                PackageInfoCompat.getLongVersionCode(it)
                    .toInt()
            },
            ""
        )
        showReleaseDate()
        // GONE removes both views of an empty target, so they take no layout space.
        if (instagramTarget.length == 0) {
            requireView().findViewById<View>(R.id.fragmentAboutApp_instagramLogoImgView).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.fragmentAboutApp_instagramTxtView).visibility =
                View.GONE
        }
        if (telegramTarget.length == 0) {
            requireView().findViewById<View>(R.id.fragmentAboutApp_telegramLogoImgView).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.fragmentAboutApp_telegramTxtView).visibility =
                View.GONE
        }
    } // end showVersionInfo

    public override fun createAdapter(): MviPresenter<*, *> {
        return AboutAppPresenter()
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showReleaseDate() {
        val release = CalendarDate()
        // The release instant is a fixed epoch-millisecond value, not read from the package. Day
        // and year are converted to text before being passed to the format string.
        release.setTimeInMillis(1621148705932L)
        val aboutAppFragment_releaseDateTxtView =
            requireView().findViewById<CustomTextView>(R.id.fragmentAboutApp_releaseDateTxtView)
        aboutAppFragment_releaseDateTxtView.setText(
            getString(
                R.string.release_date_formatted,
                "" + release.getPersianDay(),
                release.getMonthName(),
                "" + release.getYear()
            )
        )
    }
} // end class AboutAppFragment
