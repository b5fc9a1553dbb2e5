/*
 * Callback that receives report entries one at a time through onReport, followed by onComplete.
 */
package unnamed

interface ReportListener {

    fun onReport(patternId: Long, date: String?, isSaved: Boolean, income: Int)
    fun onComplete()
}
