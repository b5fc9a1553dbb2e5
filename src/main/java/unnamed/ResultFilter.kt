package unnamed

internal class ResultFilter(
    var resultFragments: ArrayList<MonthFragment>,
    var months: ArrayList<MonthYear>,
    var count: Int,
    var label: String?
){

    /**
     * Count defaults to 0. The label has no setter, so a built filter always has a null label.
     */
    class Builder {
        private var resultFragments: ArrayList<MonthFragment>? = null
        private var months: ArrayList<MonthYear>? = null
        private var count: Int = 0
        private var label: String? = null

        /**
         * set Months
         * @param months the months.
         */
        fun setMonths(months: ArrayList<MonthYear>): Builder {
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
        fun setResultFragments(resultFragments: ArrayList<MonthFragment>): Builder {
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
