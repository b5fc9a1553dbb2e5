/*
 * Analytics event with four optional string fields, each defaulting to null.
 */
package unnamed

data class CustomError(
    val requestType: String? = null,
    val errorType: String? = null,
    val errorMessage: String? = null,
    val errorCode: String? = null
) : AnalyticsEvent
