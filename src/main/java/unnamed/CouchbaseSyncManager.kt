/*
 * Keeps a shared Couchbase Lite database named "db" in continuous replication with the
 * charge-status URL, authenticated with the stored client username and password. getInstance
 * builds the manager lazily and immediately opens the database and starts replication.
 * stopReplication and resetDatabase clear the shared instance, so the next access rebuilds
 * everything. Pulled documents flow from the listener into handleDocumentChange, which dispatches
 * on the table suffix of the document ID. isAvailable and isConfigured gate the companion entry
 * points that start or reset sync.
 */
package unnamed

import android.os.Build

import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.databaseModel.PeopleEntities
import com.lannedor.mbank.enums.RegisterStatus
import com.couchbase.lite.BasicAuthenticator
import com.couchbase.lite.CouchbaseLite
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.Database
import com.couchbase.lite.DatabaseConfiguration
import com.couchbase.lite.Document
import com.couchbase.lite.DocumentFlag
import com.couchbase.lite.DocumentReplicationListener
import com.couchbase.lite.MutableDocument
import com.couchbase.lite.Replicator
import com.couchbase.lite.ReplicatorConfiguration
import com.couchbase.lite.URLEndpoint

import java.io.File
import java.net.URI

class CouchbaseSyncManager {
    /**
     * Both fields are set by startReplication; the accessors below that use !! throw if it has not
     * run.
     */
    private var database: Database ? = null
    private var replicator: Replicator ? = null

    companion object {
        /**
         * Null means no manager is live, so the next getInstance opens the database and replicates
         * again.
         */
        private var instance: CouchbaseSyncManager ? = null

        fun getInstance(): CouchbaseSyncManager {
            if(instance == null){
                instance = CouchbaseSyncManager()
                // Creating the instance also starts replication, so only the first call, or the
                // first after a stop or reset, has that side effect.
                initSync(instance!!)
            }

            return instance!!
        }

        private fun initSync(instance: CouchbaseSyncManager) {
            instance.startReplication()
        }

        @JvmStatic
        fun isAvailable(): Boolean {
            // Below API 19 it returns false before reading any settings.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                return false

            val settingManager = SettingManager.getInstance()
            val registerStatus = settingManager.registerStatus
            // Sync stays off while registration is still at the phone, SMS-wait or verify step.
            if(registerStatus == RegisterStatus.NEED_PHONE ||
                registerStatus ==  RegisterStatus.WAIT_FOR_SMS ||
                registerStatus ==  RegisterStatus.WAIT_FOR_VERIFY){
                return false
            }

            val chargeInfo =
                PreferenceStore.getMbankConfig()?.getChargeStatus(MBankApplication.appContext.resources)
            // It also needs the configured charge status to be enabled with a non-empty URL, which
            // startReplication uses as its endpoint.
            return (
                    chargeInfo?.isEnabled == true &&
                            chargeInfo.url.isNullOrEmpty().not()
                    )
        }

        fun isConfigured(): Boolean {
            // Adds a stored username, password and the club flag on top of isAvailable; the
            // credentials feed the BasicAuthenticator.
            return isAvailable() &&
                    PreferenceStore.getClientUsername().isNullOrEmpty().not() &&
                    PreferenceStore.getClientPassword().isNullOrEmpty().not() &&
                    PreferenceStore.isClubEnabled()
        }


        @JvmStatic
        fun stopSync() {
            // The field is read directly so that stopping never creates, and thereby starts, a
            // fresh instance.
            if (instance != null) {
                getInstance().stopReplication()
            }
        }

        @JvmStatic
        fun startSyncIfAllowed() {
            if(isConfigured()) {
                // Replication starts as a side effect of getInstance on first use; onSyncCheck
                // itself has an empty body.
                getInstance().onSyncCheck()
            }
        }

        fun resetSync() {
            if(isConfigured())
                getInstance().resetDatabase()
        }
    }

    fun onSyncCheck() {}

    @Throws(CouchbaseLiteException::class)
    fun deleteDocument(document: Document) {
        database!!.delete(document)
    }

    fun handleDocumentChange(documentId: String, deleted: Boolean) {
        // The table name is the text after the last "table": "u1identifier42tableACCOUNT_CARD" gives
        // "ACCOUNT_CARD".
        val tableName = documentId.split("table").lastOrNull() ?: return
        // Only documents whose ID begins with the stored client username are handled. The others
        // are ignored, and a missing username makes !! throw.
        if(!documentId.startsWith(PreferenceStore.getClientUsername()!!)) return

        // ACCOUNT_CARD and PEOPLE_ENTITIES changes are passed on with the deleted flag. A document
        // from any other table is deleted from the local database if it exists.
        when (tableName) {
            "ACCOUNT_CARD" -> AccountCard.change(documentId, deleted)
            "PEOPLE_ENTITIES" -> PeopleEntities.change(documentId, deleted)
            else -> {
                database?.run {
                    val document = getDocument(documentId)
                    if (document != null)
                        delete(document)
                }
            }
        }
    }

    /**
     * This accessor and the document helpers around it all use database!!, so they throw unless
     * startReplication has run.
     */
    fun getDatabase(): Database {
        return database!!
    }

    fun getDocument(documentId: String): Document ? {
        return database!!.getDocument(documentId)
    }

    fun startReplication() {
        // CouchbaseLite.init has to run before the Database is opened.
        CouchbaseLite.init(MBankApplication.appContext)
        val configuration = DatabaseConfiguration()
        database = Database("db", configuration)

        val chartInfo = PreferenceStore.getMbankConfig()?.getChargeStatus(MBankApplication.appContext.resources)

        // The URL comes from the same charge status that isAvailable checks, and URI throws if it
        // is null.
        val url = URI(chartInfo?.url)

        val endPoint = URLEndpoint(url)
        val replicatorConfiguration = ReplicatorConfiguration(database!!, endPoint)
        replicatorConfiguration.authenticator =
            BasicAuthenticator(PreferenceStore.getClientUsername()!!, PreferenceStore.getClientPassword()!!)
        // Continuous mode keeps replicating until stopReplication or resetDatabase stops it.
        replicatorConfiguration.isContinuous = true

        replicator = Replicator(replicatorConfiguration)
        // The listener is attached before start so it sees documents from the first replication
        // pass.
        replicator!!.addDocumentReplicationListener(replicationListener)
        replicator!!.start()
    }

    fun stopReplication() {
        // The replicator is stopped before the database is closed. A CouchbaseLiteException from
        // close is ignored, and the instance is still cleared.
        replicator?.stop()
        try {
            database?.close()
        } catch (e: CouchbaseLiteException) {
        }
        // With the shared instance cleared, the next getInstance reopens the database and restarts
        // replication.
        instance = null
    }

    @Throws(CouchbaseLiteException::class)
    fun saveDocument(document: MutableDocument) {
        database!!.save(document)
    }

    fun resetDatabase() {
        replicator?.stop()
        try {
            // If the library delete throws, it falls back to removing the db.cblite2 folder under
            // filesDir. A missing folder or a failed removal rethrows the original error wrapped
            // in RuntimeException.
            database!!.delete()
        } catch (e: Throwable) {
            val databaseDir = File(MBankApplication.appContext.filesDir, "db.cblite2")
            val deleted = if (databaseDir.exists()) {
                databaseDir.deleteRecursively()
            } else {
                throw RuntimeException(e)
            }

            if (!deleted) {
                // handle the error if the database directory was not deleted
                throw RuntimeException(e)
            }

        } finally {
            // clearing the instance forces a new one to be created on next access
            instance = null
        }
    }

    /**
     * Initialized during construction, so it already exists when getInstance calls
     * startReplication. Pushed changes are skipped, and each pulled document is routed together
     * with whether it carries the deleted flag.
     */
    private var replicationListener = DocumentReplicationListener { change ->
        if(!change.isPush) {
            for (documentReplication in change.documents) {
                handleDocumentChange(
                    documentReplication.id,
                    documentReplication.flags().contains(DocumentFlag.DocumentFlagsDeleted)
                )
            }
        }
    }
}
