package unnamed

import com.ncapdevi.fragnav.FragNavPopController
import com.ncapdevi.fragnav.tabhistory.FragNavTabHistoryController

/**
 * Holds the given pop controller; d() returns that same instance.
 */
abstract class a92(fragNavPopController: FragNavPopController) : FragNavTabHistoryController {
    @JvmField
    val a: FragNavPopController = fragNavPopController

    fun d(): FragNavPopController = a
}
