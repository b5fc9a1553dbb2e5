/*
 * Key for a context element subtype that matches itself or its base key and narrows elements with
 * the supplied cast.
 */
package unnamed

import kotlin.ExperimentalStdlibApi

@ExperimentalStdlibApi
abstract class AbstractElementKey<B : ContextElement, E : B>(
    private val baseKey: ContextKey<*>,
    private val safeCast: (ContextElement) -> E?
): ContextKey<E> {

    fun matchesKey(key: ContextKey<*>): Boolean {
        // Compares by identity, so a distinct but equal key never matches.
        return key === this || baseKey === key
    }

    fun tryCast(element: ContextElement): E? {
        return safeCast.invoke(element)
    }

}
