/*
 * Holds an on/off flag per type id, category name and account card, each map kept in insertion
 * order.
 */
package unnamed

import com.lannedor.mbank.databaseModel.AccountCard

class SelectionFilterState(var typeMap:LinkedHashMap<Int , Boolean>,
                           var categoryMap:LinkedHashMap<String , Boolean>,
                           var accountSelectionList:LinkedHashMap<AccountCard , Boolean>)
