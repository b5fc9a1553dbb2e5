/*
 * Analytics event types are grouped as nested types under one holder class, each a data class with
 * defaulted properties so callers set only the fields they know. Every event implements one of two
 * empty marker interfaces, which splits them into two groups a consumer can tell apart by type
 * check. Two enums add error kinds and a numeric logging level.
 */
package com.lannedor.mbank.firebase.model

class CustomEvent {

    enum class ErrorType {
        ERROR,
        FAIL
    }

    /**
     * Level numbers rise with severity, LOW 1 to HIGH 3, so comparing level values orders the
     * entries.
     */
    enum class EventLoggingLevel(val level : Int) {
        LOW(1),
        MEDIUM(2),
        HIGH(3)
    }
    /**
     * Has no members; it only tags the purchase, add-to-cart, sign-up and login events as one
     * group.
     */
    interface TypedEvent {
    }
    /**
     * Also memberless; it marks every remaining event in this holder.
     */
    interface AnalyticsEvent {
    }

    data class SearchEvent(
            val searchTerm:String? = null
    ):AnalyticsEvent

    data class CampaignDetailsEvent(
            val source:String?= null,
            val medium:String? = null,
            val campaign:String?= null,
            val term:String? = null,
            val content:String?= null,
            val aclId:String? = null,
            val cp1:String? = null

    ):AnalyticsEvent

    /**
     * Omitted arguments stay null except currency, which is non-null here, so ViewItemEvent()
     * carries only "USD".
     */
    data class ViewItemEvent(
            val itemId:String? = null,
            val itemName:String?= null,
            val itemCategory:String? = null,
            val itemLocationId:String?= null,
            val price:Double? = null,
            val quantity:Long?= null,
            val currency:String ="USD",
            val value:Double? = null
    ):AnalyticsEvent

    data class ShareEvent(
            val contentType:String?=null,
            val itemId:String? = null,
            val method:String? = null
    ):AnalyticsEvent

    data class PresentOfferEvent(
            val itemId: String? = null,
            val itemName: String?= null,
            val itemCategory: String? = null,
            val quantity: Long?=null,
            val price: Double? = null,
            val value:Double? = null,
            val currency:String ="USD",
            val itemLocationId:String? = null
    ):AnalyticsEvent

    /**
     * Currency is nullable here, so an explicit null overrides the "USD" default.
     */
    data class EcommercePurchaseEvent(
            val currency:String? ="USD",
            val value:Double? = null,
            val transactionId:String? = null,
            val tax:Double? = null,
            val shipping:Double? = null,
            val coupon:String? = null,
            val location:String? = null,
            val transactionType: Int?= null
    ):TypedEvent

    data class EcommerceAddToCardEvent(
            val itemId: String? = null,
            val itemName: String?=null,
            val itemCategory: String? = null,
            val quantity: Long?=null,
            val price: Double? = null,
            val value:Double? = null,
            val currency:String? ="USD",
            val itemLocationId:String? = null,
            val startDate:String?= null,
            val transactionType: Int?= null
    ):TypedEvent

    data class  CustomError(
            val requestType:String? = null,
            val errorType:String? = null,
            val errorMessage:String? = null,
            val errorCode:String? = null
    ):AnalyticsEvent

    /**
     * Within the outer class body, the simple name CustomEvent resolves to this nested class; from
     * outside it is CustomEvent.CustomEvent.
     */
    data class CustomEvent(
            val action:String? = null,
            val channel:String? = null,
            val value: String? = null
    ):AnalyticsEvent

    data class SignUpEvent(
            val method:String? =null
    ):TypedEvent

    data class LoginEvent(
            val method:String? =null
    ):TypedEvent
}
