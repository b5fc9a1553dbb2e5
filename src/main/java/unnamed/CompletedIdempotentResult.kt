/*
 * Mutable holder for one result value, which toString prints inside brackets.
 */
package unnamed

import kotlin.jvm.JvmField

class CompletedIdempotentResult {
    @JvmField
    var result: Any? = null

    override fun toString(): String {
        return "CompletedIdempotentResult[" + this.result + "]"
    }
}
