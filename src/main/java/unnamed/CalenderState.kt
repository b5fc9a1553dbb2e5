package unnamed

import com.lannedor.mbank.databaseModel.Event

/**
 * One state of the calendar page: the events shown and which rows (startIndex until endIndex)
 * were inserted, removed or changed; eventTime is the day to scroll to when isScrollByPosition.
 */
class CalenderState(
    @JvmField val events: ArrayList<Event> = ArrayList(),
    @JvmField val startIndex: Int = 0,
    @JvmField val endIndex: Int = 0,
    @JvmField val isInserted: Boolean = false,
    @JvmField val isRemoved: Boolean = false,
    @JvmField val isChanged: Boolean = false,
    @JvmField val isScrollByPosition: Boolean = false,
    @JvmField val eventTime: Long = 0,
    @JvmField val message: String? = null,
    @JvmField val isMessageError: Boolean = false
)
