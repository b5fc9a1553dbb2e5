/*
 * Shows the user's deposit-opening status as a banner with an optional action button, hidden by
 * default. When built, it fetches the status on an IO thread using the stored encrypted token.
 * Each result is compared with the previously saved plain status and saved in its place. A set of
 * status predicates then decides visibility, button text, listener callbacks and mobile-bank
 * setup. The request's Disposable is kept so that detaching cancels it and reattaching fetches
 * again. setActivity and setListener take effect only if called before a response arrives.
 */
package com.lannedor.mbank.view.openDepositView

import io.reactivex.schedulers.Schedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.component.MainActivity
import com.lannedor.mbank.enums.OpenDepositStatus
import com.lannedor.mbank.network.openDeposit.setupMobileBank.SetupMobileBank
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.openDepositView.pojo.OpenDepositStatusRequest
import com.lannedor.mbank.view.openDepositView.pojo.OpenDepositStatusResponse

import javax.inject.Inject

import unnamed.AccountNavigator
import unnamed.UserSessionHelper
import unnamed.ApiService
import unnamed.AuthenticationManager
import unnamed.SettingManager

class OpenDepositView: FrameLayout {
    lateinit var titleTextView: TextView
    lateinit var buttonView: Button
    private var listener: OpenDepositView.StatusListener? = null
    private var statusDisposable: Disposable? = null
    @Inject
    lateinit var apiInterface: ApiService


    /**
     * The ApiService is taken straight from the application component, and setData runs at once,
     * so the request starts as soon as the view is built.
     */
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        val appComponent = MBankApplication.getComponent()
        apiInterface = appComponent.apiService

        removeAllViews()
        View.inflate(ctx, R.layout.open_deposit_status_view, this)
        findViews()

        setData()
    }

    /**
     * Returns the button label, or null when no button should appear. Null and unrecognised
     * statuses both get the continuation label; for example, CARD_SENT yields null while
     * MOBILE_DONE yields the card-password prompt.
     */
    fun getStatusMessage(status: String?): String? = when {
        status == null -> context.getString(R.string.continuation)
        status == OpenDepositStatus.INIT.name -> context.getString(R.string.account_opening)
        status == OpenDepositStatus.IN_PROGRESS.name -> context.getString(R.string.complete_account_opening)
        status == OpenDepositStatus.REGISTRY_INQUIRY_ERROR.name -> context.getString(R.string.complete_account_opening)
        status == OpenDepositStatus.READY_FOR_PROCESS.name || status == OpenDepositStatus.IN_PROCESS.name ||
                status == OpenDepositStatus.DOC_CONFIRMED.name || status == OpenDepositStatus.DEPOSIT_OPENED.name -> {
            //do nothing
            null
        }
        status == OpenDepositStatus.REJECTED.name -> context.getString(R.string.more_info)
        status == OpenDepositStatus.CARD_SENT.name -> null
        status == OpenDepositStatus.MOBILE_DONE.name -> context.getString(R.string.get_first_second_card_pass)
        else -> context.getString(R.string.continuation)
    }

    fun requestStatus(request: OpenDepositStatusRequest): Observable<OpenDepositStatusResponse> {
        return apiInterface.getStatusOpenDeposit(request)
    }

    /**
     * Only the change from READY_FOR_PROCESS to REJECTED triggers navigation, so a first fetch
     * with no saved status never does.
     */
    fun forwardStatusChange(oldStatus: String?, newStatus: String?) {
        if (oldStatus != null && newStatus != null &&
                oldStatus == OpenDepositStatus.READY_FOR_PROCESS.name &&
                newStatus == OpenDepositStatus.REJECTED.name) {
            AccountNavigator.onDepositRejected()
        }
    }

    fun handleStatusResponse(response: OpenDepositStatusResponse?) {
        try {
            if (response?.status != null) {

                // Hidden first, so any status that fails shouldShowStatus leaves the banner gone.
                visibility = View.GONE

                //we need to notify the parent view that status has changed
                if (isOpenAccountFlow(response.status)) {
                    // Only INIT and IN_PROGRESS are reported to the parent, and only while
                    // open-deposit is enabled.
                    listener?.onStatusChange(response.status!!)
                }

                if (shouldShowStatus(response.status)) {
                    visibility = View.VISIBLE
                    titleTextView.text = response.message

                    // A null or empty label hides the button. Otherwise the click handler passes
                    // the same status back to the listener.
                    if (getStatusMessage(response.status).isNullOrEmpty()) {
                        buttonView.visibility = View.GONE
                    } else {
                        buttonView.text = getStatusMessage(response.status)
                        buttonView.setOnClickListener {
                            listener?.onActionClick(response.status!!)
                        }
                        buttonView.visibility = View.VISIBLE
                    AccountNavigator.onActionButtonShown(MBankApplication.appContext)
            }
        }

        // Checked whether or not the banner is shown. CARD_SENT, or MOBILE_DONE with no
        // mobile-bank token, creates SetupMobileBank with the activity; this step is skipped if
        // setActivity was never called.
        if (shouldStartMobileBank(response.status)) {
                activity?.let {
                    SetupMobileBank(it)
            }
        }
    }
        } catch (e: Exception) {
            // Any exception from the view updates or navigation is printed and swallowed, leaving
            // the view in whatever state it had reached.
            e.printStackTrace()
        }
    }

    fun findViews() {
        titleTextView = findViewById(R.id.opne_deposit_status_desc)
        buttonView = findViewById(R.id.opne_deposit_status_navigate_btn)
    }

    //we don't to show anything if user is in one of these scenarios
    fun shouldShowStatus(status: String?): Boolean {
        return when {
            status == null -> false
            status == OpenDepositStatus.REGISTRY_INQUIRY_REJECTED.name -> false
            status == OpenDepositStatus.CARD_PIN_SET.name -> false
            status == OpenDepositStatus.EPAY_PIN_SET.name -> false
            status == OpenDepositStatus.REFUND.name -> false
            status == OpenDepositStatus.NO_DATA.name -> false
            else -> true
        }
    }



    fun isOpenAccountFlow(status: String?): Boolean {
        return when {
            status == null -> false
            // The feature flag is checked right after null, so a disabled feature stops listener
            // notification for every status.
            !UserSessionHelper.isOpenDepositEnabled -> false
            status == OpenDepositStatus.INIT.name -> true
            status == OpenDepositStatus.IN_PROGRESS.name -> true
            else -> false
        }
    }

    fun shouldStartMobileBank(status: String?): Boolean {
        return when {
            status == null -> false
            status == OpenDepositStatus.CARD_SENT.name -> true
            status == OpenDepositStatus.MOBILE_DONE.name && AuthenticationManager.getInstance().mobileBankToken.isNullOrEmpty() -> true
            else -> false
        }
    }

    private var activity: MainActivity? = null
    public fun setActivity(activity: MainActivity) {
        this.activity = activity
    }

    fun createResponseObserver(): DisposableObserver<OpenDepositStatusResponse> =
            object : DisposableObserver<OpenDepositStatusResponse>() {
                override fun onNext(statusResponse: OpenDepositStatusResponse) {
                    // The previous status must be read before it is overwritten below; otherwise
                    // forwardStatusChange would compare the new status with itself.
                    val oldStatus = SettingManager.getInstance().ownerDetailPlain
                    val newStatus = statusResponse.status

                    forwardStatusChange(oldStatus, newStatus)
                    SettingManager.getInstance().ownerDetailPlain = statusResponse.status

                    handleStatusResponse(statusResponse)
                }

                override fun onError(e: Throwable) {
                    // Clearing the reference means onAttachedToWindow will not fetch again after a
                    // request has finished or failed.
                    statusDisposable = null
                }

                override fun onComplete() {
                    statusDisposable = null
                }
            }

    fun setData() {
        // Starts hidden, and stays hidden if the app is locked, open-deposit is disabled or no
        // encrypted token is stored.
        visibility = View.GONE

        if (MainActivity.locked) {
            return
        }

        if (!UserSessionHelper.isOpenDepositEnabled) {
            return
        }

        val encryptedToken = SettingManager.getInstance().ownerDetailEncrypted
        if (encryptedToken.isNullOrEmpty()) {
            return
        }
        val request = OpenDepositStatusRequest(encryptedToken)

        statusDisposable = requestStatus(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createResponseObserver())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // True only when onDetachedFromWindow disposed a request before it finished. Finished
        // requests set the field to null, so reattaching does not repeat them.
        if (statusDisposable?.isDisposed == true) {
            setData()
        }
    }

    override fun onDetachedFromWindow() {
        // Disposing before detaching stops later results from being delivered to a detached view.
        statusDisposable?.dispose()
        super.onDetachedFromWindow()
    }

    fun setListener(listener: OpenDepositView.StatusListener) {
        this.listener = listener
    }

    /**
     * Implemented by the parent. onStatusChange receives open-account progress statuses, and
     * onActionClick receives the current status when the button is tapped.
     */
    interface StatusListener {
        fun onStatusChange(status: String)
        fun onActionClick(status: String)

    }
}
