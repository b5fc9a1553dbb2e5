/*
 * Base for SugarRecord entities that mirror each save, update and delete into Couchbase Lite
 * documents. A subclass supplies the document ids and fills each document; push walks those ids,
 * creating, overwriting or deleting documents, and stamps every written one with the client
 * username. Save writes locally before mirroring, while delete and update mirror first.
 */
package com.lannedor.mbank.databaseModel

import com.couchbase.lite.MutableDocument
import unnamed.CouchbaseSyncManager
import com.orm.SugarRecord
import unnamed.PreferenceStore

abstract class SyncSugarRecord : SugarRecord() {

    override fun save(): Long {
        super.save()
        this.saveInSyncDB()
        // Returns the id field after super.save() rather than the save result.
        return id
    }

    fun saveInSyncDB() {
        push(this, false)
    }

    override fun delete(): Boolean {
        push(this, true)
        return super.delete()
    }

    override fun update(): Long {
        this.saveInSyncDB()
        return super.update()
    }

    /**
     * Does nothing until CouchbaseSyncManager reports it is configured, so local persistence works
     * without sync.
     */
    private fun push(record: SyncSugarRecord, isDelete: Boolean) {
        if (!CouchbaseSyncManager.isConfigured()) {
            return
        }
        for (documentId: String in this.getDocumentIds()) {
            val document = CouchbaseSyncManager.getInstance().getDocument(documentId)
            var mutableDocument = document?.toMutable()

            try {
                if (isDelete) {
                    if (mutableDocument != null) {
                        CouchbaseSyncManager.getInstance().deleteDocument(mutableDocument)
                    }
                } else {
                    // On save a missing document is created under the subclass's id; on delete it
                    // is skipped.
                    if (mutableDocument == null) {
                        mutableDocument = MutableDocument(documentId)
                    }
                    this.putToProperties(mutableDocument, record)

                    mutableDocument.setString("clientId", PreferenceStore.getClientUsername())
                    CouchbaseSyncManager.getInstance().saveDocument(mutableDocument)
                }
            } catch (ex: Throwable) {
                // sync failures must not break the local save
            }
        }
    }

    abstract fun getSyncDBTableName(): String

    abstract fun putToProperties(document: MutableDocument, record: SyncSugarRecord)

    abstract fun getDocumentIds(): ArrayList<String>
}
