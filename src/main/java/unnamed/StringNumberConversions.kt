package unnamed

// Parses the string as a decimal Long; returns null when it is not a valid number.
public fun String.parseLongDecimal(): Long? =
    parseLongWithRadix(10)

// Parses the string as a Long in the given radix; returns null when it is not a valid number.
public fun String.parseLongWithRadix(radix: Int): Long? {
    checkRadix(radix)

    val length = this.length
    if (length == 0) return null

    var index = 0
    val firstChar = this[0]
    // A result below zero means the first character sorts before '0', so only a sign is accepted
    // there.
    var firstDigit = firstChar - '0'

    var isNegative = false
    // Digits are accumulated as a negative value, so "-9223372036854775808" fits, while
    // "9223372036854775808" returns null.
    var overflowLimit = -Long.MAX_VALUE

    if (firstDigit < 0) {
        // A lone "+" or "-" is not a number.
        if (length == 1) return null

        when (firstChar) {
            '-' -> {
                isNegative = true
                overflowLimit = Long.MIN_VALUE
            }
            '+' -> isNegative = false
            else -> return null
        }

        index++
    }

    var accumulator = 0L
    val limitBeforeMultiply = overflowLimit / radix

    while (index < length) {
        val digit = digitOf(this[index], radix)
        if (digit < 0 || accumulator < limitBeforeMultiply) return null

        val nextAccumulator = accumulator * radix
        if (nextAccumulator < overflowLimit + digit) return null

        accumulator = nextAccumulator - digit
        index++
    }

    return if (isNegative) accumulator else -accumulator
}
