/*
 * Supplies the view's account-type intent stream as the event source that the presenter turns into
 * AccountTypeAction changes.
 */
package unnamed

import com.lannedor.mbank.enums.AccountType
import io.reactivex.Observable

object AccountTypeQuery : BasePresenter.EventSource<DestinationBasedView, AccountType> {
    override fun bind(it: DestinationBasedView): Observable<AccountType> {
        return it.accountTypeIntent()
    }
}
