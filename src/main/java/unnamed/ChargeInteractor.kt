package unnamed

/**
 * Reads the charge screen's data: the charge history of a number.
 */
class ChargeInteractor {
    companion object {
        /**
         * The newest top charge or internet package of the number, with its operator and SIM type,
         * or null when it has none.
         */
        @JvmStatic
        fun findTopChargeByNumber(number: String): TopChargeItem? = ContactRepository.queryTopChargeByNumber(number)

        @JvmStatic
        fun findLastCharge(number: String): TopChargeItem? = findTopChargeByNumber(number)
    }
}
