/*
 * Copies locally stored cards and people into the Couchbase sync database once. migrateIfNeeded
 * returns early when contact sync is already on or Couchbase sync is not configured. Otherwise it
 * clears the sync database's documents, resets AccountManager, saves every Sugar record into the
 * sync database, and only then sets the flag.
 */
package unnamed

import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.databaseModel.PeopleEntities
import com.couchbase.lite.DataSource
import com.couchbase.lite.Meta
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult
import com.orm.SugarRecord
import kotlin.jvm.JvmStatic

object DatabaseMigration {
    @JvmStatic
    fun migrateIfNeeded() {
        if (PreferenceStore.isContactSyncEnabled()) {
            // contact sync is already enabled
            return
        }
        if (!CouchbaseSyncManager.isConfigured()) {
            // Couchbase Sync is disabled
            return
        }

        // The flag is written last, so an exception in either step leaves it off and the whole
        // migration runs again on the next call.
        clearLocalDocuments()
        saveRecordsToSyncDb()
        PreferenceStore.setContactSyncEnabled(true)
    }

    fun clearLocalDocuments() {
        QueryBuilder
            .select(SelectResult.expression(Meta.id))
            .from(DataSource.database(CouchbaseSyncManager.getInstance().getDatabase()))
            .execute()
            .allResults()
            .forEach {
                // Meta.id is returned under the key "id". A row without one is skipped.
                val id = it.getString("id")
                if (id != null) {
                    CouchbaseSyncManager.getInstance().handleDocumentChange(id, false)
                }
            }

        AccountManager.getInstance().reset()
    }

    fun saveRecordsToSyncDb() {
        // Cards are saved first, then PeopleEntities, then People.
        SugarRecord.listAll(AccountCard::class.java).forEach { it.saveInSyncDB() }
        SugarRecord.listAll(PeopleEntities::class.java).forEach { it.saveInSyncDB() }
        SugarRecord.listAll(People::class.java).forEach {it.saveInSyncDB()  }
    }
}
