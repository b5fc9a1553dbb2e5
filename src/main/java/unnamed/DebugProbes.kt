@file:JvmName("DebugProbesKt")

package unnamed

import kotlin.coroutines.Continuation

/**
 * Returns the continuation unchanged; probeCoroutineResumed and probeCoroutineSuspended do nothing.
 */
internal fun <T> probeCoroutineCreated(completion: Continuation<T>): Continuation<T> = completion

internal fun probeCoroutineResumed(frame: Continuation<*>) {}

internal fun probeCoroutineSuspended(frame: Continuation<*>) {}
