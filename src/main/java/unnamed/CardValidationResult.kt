package unnamed

/** The outcome of CardNumberValidator.validate. */
class CardValidationResult(private val valid: Boolean) {
    fun isValid(): Boolean = valid
}
