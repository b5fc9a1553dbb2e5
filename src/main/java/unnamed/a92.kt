package unnamed

import com.ncapdevi.fragnav.tabhistory.FragNavTabHistoryController

/**
 * Holds the given pop controller; d() returns that same instance.
 */
abstract class a92(fragNavPopController: y82) : FragNavTabHistoryController {
    @JvmField
    val a: y82 = fragNavPopController

    fun d(): y82 = a
}
