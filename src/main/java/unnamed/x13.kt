@file:JvmName("x13")

package unnamed

import kotlin.coroutines.Continuation

/**
 * Returns the continuation unchanged; b and c do nothing.
 */
internal fun <T> a(completion: Continuation<T>): Continuation<T> = completion

internal fun b(frame: Continuation<*>) {}

internal fun c(frame: Continuation<*>) {}
