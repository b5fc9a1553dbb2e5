/*
 * Reads and searches tags kept as a JSON-encoded string array inside each transaction history's
 * data, and copies TagTransaction rows into those records. Lookups by id load one history record.
 * Search runs a coarse LIKE query over the raw data column, then parses each match with Gson to
 * filter tags exactly. syncTagsToHistory groups tag rows by transaction, writes each group into
 * its history record and then deletes every tag row.
 */
package unnamed

import com.orm.SugarRecord
import com.orm.query.Select
import com.lannedor.mbank.databaseModel.TagTransaction
import com.lannedor.mbank.databaseModel.TransactionHistory
import com.google.gson.Gson

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class TransactionTagRepository {

    fun getTagsForTransaction(transactionId: Long?): ArrayList<TagChip> {
        val history = SugarRecord.findById(TransactionHistory::class.java, transactionId)
        val list = ArrayList<TagChip>()
        // A missing record or null tags yields an empty list, and each chip gets the tag name for
        // both arguments.
        history?.getTags()?.forEach { tagName ->
            list.add(TagChip(tagName, tagName))
        }
        return list
    }

    fun searchTags(searchText: String): List<String> {
        // Single quotes are doubled so the search text stays inside the SQL string literal
        val dbQuery = Select.from(TransactionHistory::class.java).apply {
            where("DATA LIKE '%\"tags\":\"[%${searchText.replace("'", "''")}%]\"%'")
        }
        // The LIKE pattern only narrows candidates; tags are checked again below with a
        // case-sensitive contains.
        val list = dbQuery.list()
            .map { it.data }

        val tempList = ArrayList<String>()
        // Data without a tags entry parses to null and adds nothing.
        list.forEach { element ->
            val celiList = parseTags(element)
                ?.filter { it.contains(searchText) } ?: emptyList()
            tempList.addAll(celiList)
        }
        // A tag found on several transactions appears once, in first-seen order.
        return tempList.distinct()
    }

    /**
     * Returns raw tag names, or an empty list when no record exists for the id.
     */
    fun getTagList(transactionId: Long?): ArrayList<String> {
        val history = SugarRecord.findById(TransactionHistory::class.java, transactionId)
        return ArrayList<String>().apply { history?.getTags()?.let { addAll(it) } }
    }

    fun parseTags(jsonObject: JSONObject?): Array<String>? {
        return if (jsonObject == null) {
            null
        } else try {
            // The tags value is itself a JSON string holding an array, so it is decoded in a
            // second step.
            Gson().fromJson(jsonObject.getString("tags"), Array<String>::class.java)
        } catch (e: JSONException) {
            null
        }
    }

    fun syncTagsToHistory() {
        // Transaction ids with no history record are skipped.
        SugarRecord.listAll(TagTransaction::class.java)?.groupBy { it.transactionId }?.forEach { (transactionId, tags) ->
            SugarRecord.findById(TransactionHistory::class.java, transactionId)?.apply {
                setTags(tags.map { it.tagName }.toTypedArray())
                save()
            }
        }
        // Runs after the loop, so it also removes rows whose history record was not found.
        SugarRecord.deleteAll(TagTransaction::class.java)
    }

    /**
     * Shared instance, created lazily on first access.
     */
    companion object {
        @JvmStatic
        val instance by lazy { TransactionTagRepository() }
    }

}
