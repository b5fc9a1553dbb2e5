/*
 * Callback that receives an account card and whether its balance should be shown.
 */
package unnamed

import com.lannedor.mbank.databaseModel.AccountCard

interface AccountCardListener {
    fun onAccountCardChanged(accountCard: AccountCard, isShowBalance: Boolean)
}
