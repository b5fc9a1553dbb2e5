package unnamed

import com.lannedor.mbank.databaseModel.People

/**
 * One person in the people search list: the person, whether the row is selected, and, for the
 * suggestions taken from the history, how many recent transactions of the type went to them.
 */
class PeopleItem @JvmOverloads constructor(
    val people: People,
    var selected: Boolean,
    val transactionCount: Int = 0
)
