/*
 * Applies and undoes a coroutine context's thread-context elements. updateThreadContext picks one
 * of three cases from the element count: none gives zeroSymbol, exactly one uses that element
 * directly, and several fold each element's state into a new t63. restoreThreadContext takes the
 * value updateThreadContext returned and undoes the matching case, so the two calls must be
 * paired.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

val zeroSymbol = p63("ZERO")

val countAll: (Any?, CoroutineContext.Element) -> Any? = CountFunction

val findOne: (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? = FindElementFunction

val updateState: (t63, CoroutineContext.Element) -> t63 = UpdateStateFunction

val restoreState: (t63, CoroutineContext.Element) -> t63 = RestoreStateFunction

fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    when {
        oldState === zeroSymbol -> return
        oldState is t63 -> {
            oldState.c()
            context.fold(oldState, restoreState)
        }
        else -> (context.fold(null, findOne) as ThreadContextElement<Any?>).restoreThreadContext(context, oldState)
    }
}

/**
 * Folding from 0 yields 0 when there are no elements, the element itself when there is one, and 2,
 * 3 and so on when there are more.
 */
fun countElements(context: CoroutineContext): Any = context.fold(0, countAll)!!

fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    // A non-null oldState is taken as an already computed count, and the fold is skipped.
    val countAll = oldState ?: countElements(context)
    return when {
        (countAll === 0) -> zeroSymbol
        (countAll is Int) -> context.fold(t63(context, countAll), updateState)
        else -> (countAll as ThreadContextElement<Any?>).updateThreadContext(context)
    }
}
