package unnamed

import com.ncapdevi.fragnav.FragNavPopController
import com.ncapdevi.fragnav.tabhistory.FragNavTabHistoryController

/**
 * Holds the given pop controller; getFragNavPopController() returns that same instance.
 */
abstract class BaseFragNavTabHistoryController(fragNavPopController: FragNavPopController) : FragNavTabHistoryController {
    @JvmField
    val fragNavPopController: FragNavPopController = fragNavPopController

    fun getFragNavPopController(): FragNavPopController = fragNavPopController
}
