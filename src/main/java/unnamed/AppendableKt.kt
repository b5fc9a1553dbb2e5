package unnamed

/**
 * Appends [value] to this appendable, converted by [transform] when one is given.
 */
fun <T> Appendable.appendElement(value: T, transform: ((T) -> CharSequence)?) {

    if(transform != null) append(transform(value))
    else
        if (value == null ||
            value is CharSequence ) append(value as CharSequence?)
        else
            if (value is Char) append(value)
            else append(value.toString())
}
