/*
 * Shows a server-chosen suggestion card with an image, title, description and action button, and
 * stays hidden until a suggestion is bound. Callers run inflateLayout, which binds views and
 * starts loadSuggestion. loadSuggestion requests a subscription token when none exists, reuses a
 * suggestion cached in PreferenceStore when it is fresh, and otherwise fetches one. Button taps go
 * to the ActionListener.
 */
package com.lannedor.mbank.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lannedor.mbank.network.response.SuggestionRequest
import com.lannedor.mbank.network.response.SuggestionResponse
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.util.transaction.TransactionUtil
import com.squareup.picasso.Picasso
import retrofit2.Call
import retrofit2.Response
import unnamed.DeviceIdProvider
import unnamed.PreferenceStore
import unnamed.SessionCheckCallback
import unnamed.SettingManager
import unnamed.SubscriptionTokenManager
import unnamed.SuggestionApi
import unnamed.ServiceLocator
import kotlin.math.abs

class PersonalAccountantSuggestionView(ctx: Context, attrs: AttributeSet) : FrameLayout(ctx, attrs) {

    private lateinit var contentTextView: TextView
    private lateinit var titleTextView: TextView
    private lateinit var imageView: ImageView
    private lateinit var activateButton: TextView
    private var listener: ActionListener? = null

    fun setListener(listener: ActionListener) {
        this.listener = listener
    }

    /**
     * removeAllViews runs first, so a repeated call replaces the earlier layout instead of adding
     * a second copy.
     */
    fun inflateLayout(): PersonalAccountantSuggestionView {
        removeAllViews()
        View.inflate(context, R.layout.personal_accountant, this)
        bindViews()
        loadSuggestion()
        return this
    }


    private fun bindSuggestion(suggestionResponse: SuggestionResponse?) {
        // Only a non-null response with code 0 is shown; any other result leaves the view hidden,
        // as loadSuggestion set it.
        if (suggestionResponse != null && suggestionResponse.getCode() == 0) {
            Picasso.with(context).load(
                    TransactionUtil.resolveImageUrl(suggestionResponse.getImageId()))
                    .error(R.drawable.personal_accountant_default)
                    .into(imageView)
            activateButton.text = suggestionResponse.getButtonText()
            titleTextView.text = suggestionResponse.getTitle()
            contentTextView.text = suggestionResponse.getDescription()
            activateButton.setOnClickListener { v: View? ->
                listener?.apply {
                    onButtonClick(suggestionResponse.getTitle()!!, suggestionResponse.getButtonUrl()!!)
                }
            }
            visibility = View.VISIBLE
        }
    }

    private fun bindViews() {
        activateButton = findViewById<TextView>(R.id.activate)
        titleTextView = findViewById<TextView>(R.id.title_text_view)
        contentTextView = findViewById<TextView>(R.id.content_text_view)
        imageView = findViewById<ImageView>(com.lannedor.map.R.id.image)
    }

    private fun loadSuggestion() {
        visibility = View.GONE
        var subscriptionToken = SubscriptionTokenManager.getSubscriptionToken()
        // Without a token, a new one is requested only if a secondary key can be built from the
        // device id, and this call returns without showing a suggestion.
        if (subscriptionToken == null || subscriptionToken.isEmpty()) {
            val deviceId = DeviceIdProvider.getDeviceId(context)
            val secondaryKey = SettingManager.getInstance().buildSecondaryKey(deviceId)
            if (secondaryKey != null) {
                val phoneNumber = SettingManager.getInstance().pinNumber
                SubscriptionTokenManager.requestSubscriptionToken(context,
                        phoneNumber, secondaryKey)
            }
            return
        }
        // a cached suggestion is reused for 12 hours
        if (abs(System.currentTimeMillis() - PreferenceStore.getPerAccountSuggestionTime())
                < 43200000L) {
            // abs makes a stored time up to 12 hours ahead of the clock count as fresh too; a
            // suggestion saved at 10:00 is reused at 21:59 and fetched again at 22:01.
            bindSuggestion(PreferenceStore.getPerAccountSuggestion())
            return
        }
        val suggestionApi = ServiceLocator.instance().create(SuggestionApi::class.java)
        val token = SubscriptionTokenManager.toBearerToken(subscriptionToken)
        val suggestionRequest = SuggestionRequest().apply { scopeName = "transaction_scope" }
        val call = suggestionApi.getSuggestion(token, suggestionRequest)
        call.enqueue(object : SessionCheckCallback<SuggestionResponse>() {
            override fun onResponse(call: Call<SuggestionResponse>, response: Response<SuggestionResponse>) {
                super.onResponse(call, response)
                val suggestionResponse = response.body()
                // An unsuccessful response leaves the cache untouched, so the next load tries
                // again.
                if (!response.isSuccessful || context == null) {
                    return
                }
                bindSuggestion(suggestionResponse)
                // Any successful response is cached with the current time, even a null body or a
                // non-zero code, so that result is reused for 12 hours without being shown.
                PreferenceStore.setPerAccountSuggestionTime(System.currentTimeMillis())
                PreferenceStore.setPerAccountSuggestion(suggestionResponse)
            }
        })
    }


    interface ActionListener {
        fun onButtonClick(title: String, buttonUrl: String)
    }
}
