package unnamed

/** Checks a card number: 16 digits whose Luhn check digit matches. */
object CardNumberValidator {
    @JvmStatic
    fun validate(number: String): CardValidationResult {
        if (number.length != 16 || !number.all { it in '0'..'9' }) return CardValidationResult(false)
        var sum = 0
        for (i in number.indices) {
            var digit = number[i] - '0'
            if (i % 2 == 0) {
                digit *= 2
                if (digit > 9) digit -= 9
            }
            sum += digit
        }
        return CardValidationResult(sum % 10 == 0)
    }
}
