/*
 * Holds the throwable of a failed result; toString appends that cause in brackets.
 */
package unnamed

import kotlin.jvm.JvmField

open class Failure(@JvmField val cause: Throwable) {
    override fun toString(): String {
        return describe(this) + "[" + cause + "]"
    }
}
