package unnamed

import android.os.Bundle

/**
 * The destination page's arguments as DestinationPresenter reads them: the people suggestions
 * come from them (Money_Transfer_Type, PEOPLE_ID), and a page opened for one person starts with
 * the number fields hidden.
 */
class DestinationArgs(val arguments: Bundle?) {
    val peopleId: Long?
        get() = if (arguments != null && arguments.containsKey("PEOPLE_ID")) arguments.getLong("PEOPLE_ID") else null
}
