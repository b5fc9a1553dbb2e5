package unnamed

import com.lannedor.mbank.fragment.SingleMonthHistoryFragment

class ResultFilter(
    var resultFragments: ArrayList<SingleMonthHistoryFragment>,
    var months: ArrayList<MonthItem>,
    var count: Int,
    var label: String?
){

    /**
     * Count defaults to 0. The label has no setter, so a built filter always has a null label.
     */
    class Builder {
        private var resultFragments: ArrayList<SingleMonthHistoryFragment>? = null
        private var months: ArrayList<MonthItem>? = null
        private var count: Int = 0
        private var label: String? = null

        /**
         * set Months
         * @param months the months.
         */
        fun setMonths(months: ArrayList<MonthItem>): Builder {
            this.months = months
            return this
        }


        /**
         * set count
         * @param count the count.
         */
        fun setCount(count: Int): Builder {
            this.count = count
            return this
        }

        /**
         * set result fragments
         * @param resultFragments the result fragments.
         */
        fun setResultFragments(resultFragments: ArrayList<SingleMonthHistoryFragment>): Builder {
            this.resultFragments = resultFragments
            return this
        }

        /**
         * build ResultFilter with input builder parameters.
         */
        fun build(): ResultFilter {
            // Throws unless setResultFragments and setMonths were both called first.
            return ResultFilter(resultFragments!!,months!!, count, label)
        }
    }
}
