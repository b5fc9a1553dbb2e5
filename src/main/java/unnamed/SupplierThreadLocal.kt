/*
 * ThreadLocal whose first value on each thread comes from calling supplier.
 */
package unnamed

class SupplierThreadLocal<T>(private val supplier: () -> T) : ThreadLocal<T>() {

    override fun initialValue(): T =
        supplier()
}
