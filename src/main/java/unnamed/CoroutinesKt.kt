/*
 * Starts a suspend lambda, with or without a receiver, by creating an unintercepted coroutine
 * bound to the completion, wrapping it with intercepted() and handing it with Unit to x53.d.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

fun <T> (suspend () -> T).startCoroutine(completion : Continuation<T>) {

    x53.d(createCoroutineUnintercepted(completion).intercepted(), Unit)
}

fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion : Continuation<T>) {
    x53.d(createCoroutineUnintercepted(receiver, completion).intercepted(), Unit)
}
