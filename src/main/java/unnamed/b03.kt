/*
 * Serializable generic triple whose toString prints (a, b, c), for example (1, x, null).
 */
package unnamed

import java.io.Serializable

data class b03<out A, out B, out C>(
        val a: A,
        val b: B,
        val c: C
) : Serializable {
    override fun toString(): String = "($a, $b, $c)"
}
