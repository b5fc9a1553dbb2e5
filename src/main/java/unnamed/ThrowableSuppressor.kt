/*
 * Attaches one throwable to another as suppressed by calling Throwable.addSuppressed, found by
 * reflection the first time the holder is used. If that method is not found, addSuppressed does
 * nothing.
 */
package unnamed

import java.lang.reflect.Method
import kotlin.jvm.JvmField

internal open class ThrowableSuppressor {
    object SuppressedMethodHolder {
        // Throwable.addSuppressed looked up reflectively; null when it is not available
        @JvmField
        val addSuppressedMethod: Method?

        init {
            // Matches a public method by name whose first parameter is of type Throwable.
            val throwableMethods = Throwable::class.java.methods
            addSuppressedMethod = throwableMethods
                .firstOrNull { it.name == "addSuppressed" && it.parameterTypes.first() == Throwable::class.java }
            throwableMethods
                .firstOrNull{ it.name == "getSuppressed" }
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }
}
