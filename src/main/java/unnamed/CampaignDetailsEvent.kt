/*
 * An immutable analytics event with seven optional campaign fields, each defaulting to null.
 */
package unnamed

data class CampaignDetailsEvent(
    val source: String? = null,
    val medium: String? = null,
    val campaign: String? = null,
    val term: String? = null,
    val content: String? = null,
    val aclId: String? = null,
    val cp1: String? = null
) : AnalyticsEvent
