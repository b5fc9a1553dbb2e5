/*
 * Converts the app's event objects into Firebase Analytics events, each a Bundle of string and
 * numeric parameters under a fixed event name. logEvent routes login, sign-up and e-commerce
 * events straight to their builders. logWithLevel gates the other AnalyticsEvent types on a
 * logging level before dispatchEvent picks the matching builder. User properties and the current
 * screen go to the same Firebase instance, which is read once per tracker and shared through the
 * companion's single instance.
 */
package unnamed

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.firebase.model.CustomEvent
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsTracker  {
    /**
     * Read when the tracker is constructed, so the app component must already exist; while it is
     * null every method here does nothing.
     */
    var analytics: FirebaseAnalytics? = MBankApplication.getAppComponent().getAnalytics()
    fun logCampaign(event: CampaignDetailsEvent) {
        // String fields are put unconditionally, so a null field still creates its key with a null
        // value in the bundle.
        val bundle =  Bundle()
        bundle.putString("source", event.source)
        bundle.putString("medium", event.medium)
        bundle.putString("campaign", event.campaign)
        bundle.putString("term", event.term)
        bundle.putString("content", event.content)
        bundle.putString("aclid", event.aclId)
        bundle.putString("cp1", event.cp1)
        analytics?.logEvent("campaign_details", bundle)
    }

    fun logError(event: CustomError) {
        val bundle =  Bundle()
        bundle.putString("request_type", event.requestType)
        bundle.putString("error_type", event.errorType)
        bundle.putString("error_message", event.errorMessage)
        bundle.putString("error_code", event.errorCode)
        analytics?.logEvent("custom_error", bundle)
    }

    fun logCustomEvent(event: CustomEventData) {
        val bundle =  Bundle()
        bundle.putString("action", event.action)
        bundle.putString("channel", event.channel)
        bundle.putString("value", event.value)
        analytics?.logEvent("custom_event", bundle)
    }

    fun logAddToCart(event: CustomEvent.EcommerceAddToCardEvent) {
        val bundle = Bundle()
        bundle.putString("item_id", event.itemId)
        bundle.putString("item_name", event.itemName)
        bundle.putString("item_category", event.itemCategory)
        // Numeric fields are optional and added only when present, so Firebase sees an absent key
        // rather than a zero; quantity goes in as a long, price and value as doubles.
        if (event.quantity != null) {
            bundle.putLong("quantity", event.quantity!!.toLong())
        }
        if (event.price != null) {
            bundle.putDouble("price", event.price!!.toDouble())
        }
        if (event.value != null) {
            bundle.putDouble("value", event.value!!.toDouble())
        }
        bundle.putString("currency", event.currency)
        bundle.putString("item_location_id", event.itemLocationId)
        bundle.putString("start_date", event.startDate)
        // transaction_type is stored as an int, unlike the string parameters around it.
        if (event.transactionType != null) {
            bundle.putInt("transaction_type", event.transactionType!!.toInt())
        }
        analytics?.logEvent("add_to_cart", bundle)
    }

    /**
     * Purchase amounts (value, tax, shipping) follow the same present-only rule as in
     * logAddToCart.
     */
    fun logPurchase(event: EcommercePurchaseEvent) {
        val bundle = Bundle()
        bundle.putString("currency", event.currency)
        if (event.value != null) {
            bundle.putDouble("value", event.value!!.toDouble())
        }
        bundle.putString("transaction_id", event.transactionId)
        if (event.tax != null) {
            bundle.putDouble("tax", event.tax!!.toDouble())
        }
        if (event.shipping != null) {
            bundle.putDouble("shipping", event.shipping!!.toDouble())
        }
        bundle.putString("coupon", event.coupon)
        bundle.putString("location", event.location)
        if (event.transactionType != null) {
            bundle.putInt("transaction_type", event.transactionType!!.toInt())
        }
        analytics?.logEvent("ecommerce_purchase", bundle)
    }


    /**
     * Sends the event only if its level reaches a threshold: the configured eventLoggingLimit when
     * both a config and a limit exist, otherwise HIGH's level. With a limit of 2, a level-1 event
     * is dropped and a level-2 or higher one is dispatched; without a config, only levels at or
     * above HIGH's get through.
     */
    fun logWithLevel(eventLoggingLevel: CustomEvent.EventLoggingLevel, event: CustomEvent.AnalyticsEvent) {
        val mBankConfig = PreferenceStore.getMbankConfig()
        if (mBankConfig != null) {
            val eventLoggingLimitDynamic = mBankConfig.eventLoggingLimit
            if (eventLoggingLimitDynamic != null) {
                val eventLoggingLimit: Int = eventLoggingLimitDynamic.toInt()
                if (eventLoggingLevel.level >= eventLoggingLimit) {
                    dispatchEvent(event)
                }
            } else if (eventLoggingLevel.level >= CustomEvent.EventLoggingLevel.HIGH.level) {
                dispatchEvent(event)
            }
        } else if (eventLoggingLevel.level >= CustomEvent.EventLoggingLevel.HIGH.level) {
            dispatchEvent(event)
        }
    }

    /**
     * Takes Any and matches four concrete types; anything else is silently ignored, and no
     * logging-level check is applied on this path.
     */
    fun logEvent(event: Any) {
        when (event) {
            is LoginEvent -> logLogin(event)
            is CustomEvent.SignUpEvent -> logSignUp(event)
            is CustomEvent.EcommerceAddToCardEvent -> logAddToCart(event)
            is EcommercePurchaseEvent -> logPurchase(event)
        }
    }

    fun logLogin(event: LoginEvent) {
        val bundle = Bundle()
        bundle.putString("method", event.method)
        analytics?.logEvent("login", bundle)
    }

    /**
     * Performs no level check itself, so calling it directly bypasses logWithLevel's threshold;
     * event types not listed fall through without logging.
     */
    fun dispatchEvent(event: CustomEvent.AnalyticsEvent) {
        when (event) {
            is CustomEventData -> logCustomEvent(event)
            is CustomError -> logError(event)
            is CustomEvent.PresentOfferEvent -> logPresentOffer(event)
            is ShareEvent -> logShare(event)
            is CustomEvent.ViewItemEvent -> logViewItem(event)
            is CampaignDetailsEvent -> logCampaign(event)
            is SearchEvent -> logSearch(event)
        }
    }

    /**
     * Uses the same item fields and present-only numeric parameters as logAddToCart, without start
     * date or transaction type.
     */
    fun logPresentOffer(event: CustomEvent.PresentOfferEvent) {
        val bundle = Bundle()
        bundle.putString("item_id", event.itemId)
        bundle.putString("item_name", event.itemName)
        bundle.putString("item_category", event.itemCategory)
        if (event.quantity != null) {
            bundle.putLong("quantity", event.quantity!!.toLong())
        }
        if (event.price != null) {
            bundle.putDouble("price", event.price!!.toDouble())
        }
        if (event.value != null) {
            bundle.putDouble("value", event.value!!.toDouble())
        }
        bundle.putString("currency", event.currency)
        bundle.putString("item_location_id", event.itemLocationId)
        analytics?.logEvent("present_offer", bundle)
    }

    fun logSearch(event: SearchEvent) {
        val bundle = Bundle()
        bundle.putString("search_term", event.searchTerm)
        analytics?.logEvent("search", bundle)
    }

    fun logShare(event: ShareEvent) {
        val bundle = Bundle()
        bundle.putString("item_name", event.contentType)
        bundle.putString("item_id", event.itemId)
        bundle.putString("item_category", event.method)
        analytics?.logEvent("share", bundle)
    }

    fun logSignUp(event: CustomEvent.SignUpEvent) {
        val bundle = Bundle()
        bundle.putString("method", event.method)
        analytics?.logEvent("sign_up", bundle)
    }

    fun logViewItem(event: CustomEvent.ViewItemEvent) {
        val bundle = Bundle()
        bundle.putString("item_id", event.itemId)
        bundle.putString("item_name", event.itemName)
        bundle.putString("item_category", event.itemCategory)
        bundle.putString("item_location_id", event.itemLocationId)
        if (event.price != null) {
            bundle.putDouble("price", event.price!!.toDouble())
        }
        if (event.quantity != null) {
            bundle.putLong("quantity", event.quantity!!.toLong())
        }
        bundle.putString("currency", event.currency)
        if (event.value != null) {
            bundle.putDouble("value", event.value!!.toDouble())
        }
        analytics?.logEvent("view_item", bundle)
    }

    /**
     * dateOfBirth may be null; Firebase treats a null user-property value as clearing that
     * property.
     */
    fun setUserProperties(userId: String, gender: String, dateOfBirth: String?) {
        analytics?.setUserId(userId)
        analytics?.setUserProperty("gender", gender)
        analytics?.setUserProperty("date_of_birth", dateOfBirth)
    }

    /**
     * With a null activity the current screen is left unchanged.
     */
    fun setCurrentScreen(activity: FragmentActivity?, screenName: String, overrideClassName: String) {
        if (activity != null) {
            analytics?.setCurrentScreen(activity, screenName, overrideClassName)
        }
    }

    fun setUserProperty(name: String, value: String) {
        analytics?.setUserProperty(name, value)
    }

    /**
     * instance always returns the holder's field; the tracker is created when SingletonHolder is
     * first loaded, which the JVM does once on first access.
     */
    companion object {
        @JvmStatic
        val instance: AnalyticsTracker
            get() = SingletonHolder.instance

        object SingletonHolder {
            @Volatile
            var instance: AnalyticsTracker = AnalyticsTracker()
        }
    }
}
