/*
 * Declares the closed set of action types, each carrying at most one value, such as a search
 * result, selected contact, account type, typed number or clipboard result; dismiss and reset
 * carry none.
 */
package unnamed

import com.lannedor.mbank.enums.AccountType

sealed interface ChargeInternetAction {
    class ResultAction(val result: SearchState) : ChargeInternetAction
    class ContactSelectedAction(val selectedContact: AccountSearchParams) : ChargeInternetAction
    class DismissAction() : ChargeInternetAction
    class ResetAction() : ChargeInternetAction
    class AccountTypeAction(val accountType : AccountType) : ChargeInternetAction
    class NumberInputAction(val value: String) : ChargeInternetAction
    class ClipboardAction(val clipboardNumber : WatchClipboardResult) : ChargeInternetAction
}
