/*
 * Closed set of two toggle states, each carrying its own checked flag.
 */
package unnamed

sealed interface Toggle{
    class On(val checked: Boolean) : Toggle
    class Off(val checked: Boolean) : Toggle
}
