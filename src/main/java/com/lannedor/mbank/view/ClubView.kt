/*
 * Card that shows either a club score or a club credit, then reveals itself. setData hides the
 * view and picks one path from the bank_club_enable resource: refreshScore for bank users, or
 * refreshCredit when charging is enabled in the stored config. Both paths first try a value cached
 * in PreferenceStore, and they share one timestamp, so a fresh fetch on either path resets the
 * cache window for both. On a cache miss they call a ClubService endpoint asynchronously, then
 * display and cache the result. bindViews must have run before any display call, which init
 * guarantees.
 */
package com.lannedor.mbank.view

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lannedor.mbank.enums.UserStatus
import com.lannedor.mbank.network.request.ClubRequest
import com.lannedor.mbank.network.request.CreditResponse
import com.lannedor.mbank.network.response.ClubResponse
import com.lannedor.mbank.sina.R
import retrofit2.Call
import retrofit2.Response
import unnamed.AccountManager
import unnamed.ApiClientHolder
import unnamed.AuthenticationManager
import unnamed.ClubHttpConfig
import unnamed.ClubService
import unnamed.ClubTokenManager
import unnamed.DeviceIdProvider
import unnamed.PreferenceStore
import unnamed.ApiCallback3 as RequestSuccessCallback
import unnamed.SettingManager
import unnamed.UnauthorizedResponseCallback

class ClubView
constructor(ctx: Context, attrs: AttributeSet) : FrameLayout(ctx, attrs) {
    private lateinit var titleTextView: TextView
    private lateinit var buttonView: View
    // One hour in milliseconds; a cached value younger than this is shown instead of fetching.
    private val cacheTimeout = DateUtils.HOUR_IN_MILLIS
    private var listener: OnCreditClickListener? = null

    init {
        this.removeAllViews()
        View.inflate(ctx, R.layout.widget_club, this)
        bindViews()
    }

    fun refreshScore() {
        val userStatus = SettingManager.getInstance().userStatus
        if (userStatus !== UserStatus.BankUser) return

        // abs() measures distance either way, so a stored time 30 minutes ago or ahead gives
        // 1,800,000 < 3,600,000 and the cached score is used.
        val currentTime = Math.abs(System.currentTimeMillis() - PreferenceStore.getClubCreditTime())
        if (currentTime < cacheTimeout) {
            this.displayScore(PreferenceStore.getBankClubScore())
            return
        }

        val authenticationManager = AuthenticationManager.getInstance()
        var nationalId = authenticationManager.getUserCif()

        if (nationalId == null || nationalId.isEmpty()) {
            // Fall back to the CIF embedded in the first deposit number
            val manager = AccountManager.getInstance()
            val items = manager.getAllDeposits()
            val firstItem = items.firstOrNull()
            if (firstItem != null) {
                // Only a deposit that splits into exactly four dash-separated parts is used,
                // taking the third part: "a-b-c-d" yields "c"; any other shape leaves nationalId
                // unset.
                val arr = firstItem.split("-")
                if (arr.size == 4)
                    nationalId = arr[2]
            }
        }

        // With no CIF from either source nothing is requested and the view stays hidden.
        if (nationalId == null || nationalId.isEmpty()) return

        val request = ClubRequest()
        request.cif = nationalId

        val client = ClubHttpConfig.instance.create(ClubService::class.java)
        client.getCredit(request).enqueue(object : RequestSuccessCallback<ClubResponse>() {
            override fun onRequestSuccess(call: Call<ClubResponse>, res: Response<ClubResponse>) {
                super.onRequestSuccess(call, res)
                // A missing body or score ends the callback quietly, leaving the cache untouched
                // so the next call fetches again.
                val clubResponse = res.body() ?: return
                val score = clubResponse.score ?: return
                displayScore(score)
                PreferenceStore.setClubCreditTime(System.currentTimeMillis())
                PreferenceStore.setBankClubScore(score)
            }
        })
    }

    fun refreshCredit() {
        val token = ClubTokenManager.clubToken
        // Without a token this call only asks ClubTokenManager for one (when a secondary key can
        // be built) and shows nothing; a later refreshCredit is needed to display credit.
        if (token.isNullOrEmpty()) {
            val deviceId = DeviceIdProvider.getDeviceId(context)
            val clubKey = SettingManager.getInstance().buildSecondaryKey(deviceId)
            if (clubKey != null) {
                val phoneNumber = SettingManager.getInstance().pinNumber
                ClubTokenManager.requestClubToken(context, phoneNumber, clubKey)
            }
            return
        }
        // Same one-hour window as refreshScore, read from the same timestamp.
        val currentTime = java.lang.Math.abs(System.currentTimeMillis() - PreferenceStore.getClubCreditTime())
        if (currentTime < cacheTimeout) {
            displayCredit(PreferenceStore.getClubCredit())
            return
        }

        val code = ApiClientHolder.getInstance().create(ClubService::class.java)
        code.getCredit(token, context.packageName).enqueue(object : UnauthorizedResponseCallback<CreditResponse>() {
            override fun onResponse(call: Call<CreditResponse>, response: Response<CreditResponse>) {
                super.onResponse(call, response)
                val body = response.body()
                // Only successful responses are shown and cached; the body may still be null, and
                // displayCredit then leaves the view hidden.
                if (response.isSuccessful && getContext() != null) {
                    displayCredit(body)
                    PreferenceStore.setClubCreditTime(System.currentTimeMillis())
                    PreferenceStore.setClubCredit(body)
                }
            }
        })
    }

    fun displayScore(score: Int) {
        // -1 means no score, so the view keeps its current visibility.
        if (score == -1)
            return
        titleTextView.text = context.getString(R.string.club_credit_parameter, score)
        visibility = View.VISIBLE
    }

    fun displayCredit(body: CreditResponse?) {
        // Nothing changes unless credit is present; the click handler is attached only in this
        // case.
        if (body?.credit != null) {
            titleTextView.text = context.getString(R.string.club_credit_parameter, body.credit)
            visibility = View.VISIBLE
            buttonView.setOnClickListener {
                // The listener is read at click time, so setListener may be called before or after
                // credit is displayed.
                listener?.onCreditClick()
            }
        }
    }

    fun bindViews() {
        titleTextView = findViewById(R.id.title_text_view)
        buttonView = findViewById<View>(R.id.button)
    }

    // Hides the view before either refresh, so it becomes visible only once a score or credit is
    // displayed.
    fun setData() {
        this.visibility = View.GONE
        if (!resources.getBoolean(R.bool.bank_club_enable)) {
            if (PreferenceStore.getMbankConfig()?.getChargeStatus(resources)?.isEnabled != true)
                return
            refreshCredit()
        } else {
            // The button is hidden on the score path, which never attaches a click handler to it.
            buttonView.visibility = View.GONE
            refreshScore()
        }
    }

    fun setListener(listener: OnCreditClickListener) {
        this.listener = listener
    }

    interface OnCreditClickListener {
        fun onCreditClick()
    }
}
