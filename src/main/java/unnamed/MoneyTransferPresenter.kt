package unnamed

import android.os.Bundle

/**
 * Destination presenter of the money transfer screen. A transfer opened for a person (PEOPLE_ID in
 * the arguments) starts with that person as its user id, which starts the screen disabled.
 */
class MoneyTransferPresenter(private val arguments: Bundle?, feedLoader: PeopleSearchController) :
    DestinationBasedPresenter(feedLoader) {

    override fun getUserId(): Long? =
        if (arguments != null && arguments.containsKey("PEOPLE_ID")) arguments.getLong("PEOPLE_ID") else null
}
