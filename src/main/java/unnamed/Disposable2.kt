/*
 * Contract with one operation, dispose, that takes and returns nothing.
 */
package unnamed

interface Disposable2 {

    fun dispose()

}
