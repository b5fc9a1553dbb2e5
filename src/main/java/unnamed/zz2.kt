@file:JvmName("zz2")

package unnamed

@PublishedApi
internal fun a(exception: Throwable) : Any {
    return yz2.b(exception)
}

/**
 * Throws the wrapped exception when this value is a [yz2.b]; does nothing otherwise.
 */
@PublishedApi
internal fun Any?.b() {
    if (this is yz2.b) throw a
}
