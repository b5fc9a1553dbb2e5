package unnamed

/**
 * An event that carries one value (ValueToStringMapper shows it as text).
 */
class ValueEvent(private val value: Any) {
    fun value(): Any = value
}
