/*
 * A callback told when an Rx Single call starts, along with a millisecond time value.
 */
package unnamed

import io.reactivex.Single

interface CallListener {
    fun <T> onCallStarted(call: Single<T>, timeMillis: Long)
}
