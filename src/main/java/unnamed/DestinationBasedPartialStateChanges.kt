package unnamed

import com.lannedor.mbank.enums.AccountType

/**
 * One change to the destination screen's state, folded in by DestinationBasedPresenter.viewStateReducer.
 */
sealed class DestinationBasedPartialStateChanges {
    class ResultAction(val result: SearchState) : DestinationBasedPartialStateChanges()

    class ContactSelectedAction(val selectedContact: AccountSearchParams) : DestinationBasedPartialStateChanges()

    class DismissAction : DestinationBasedPartialStateChanges()

    class ClipboardAction(val clipboardNumber: WatchClipboardResult) : DestinationBasedPartialStateChanges()

    class AccountTypeAction(val accountType: AccountType) : DestinationBasedPartialStateChanges()

    class NumberInputAction(val number: String) : DestinationBasedPartialStateChanges()

    class ResetAction : DestinationBasedPartialStateChanges()
}
