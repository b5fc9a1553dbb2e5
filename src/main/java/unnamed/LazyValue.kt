/*
 * Declares a covariant interface that yields one value of type T through getValue().
 */
package unnamed

interface LazyValue<out T> {

    fun getValue(): T

}
