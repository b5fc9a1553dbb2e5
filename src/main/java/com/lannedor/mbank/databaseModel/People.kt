package com.lannedor.mbank.databaseModel

import com.couchbase.lite.Document
import com.couchbase.lite.MutableDocument
import java.io.File
import unnamed.CacheFileManager
import unnamed.Constants
import com.orm.SugarRecord
import unnamed.MoneyFormatter
import unnamed.TransactionRepository

/**
 * Represents a person record with associated accounts and contact information.
 */
class People : SyncSugarRecord {

    companion object {
        const val TABLE_NAME: String = "PEOPLE"
        const val COPIED_NUMBER_ID = -3
        const val NO_PERSON_ID: Long = -1
        const val NO_PERSON_ID_UNSAVED: Long = -10
        const val SELF_ID: Long = -2
        const val NEW_NUMBER_ID = -4
        const val CONTACT_TYPE_CLOUD_COLUMN: String = "C_TYPE"
        const val CONTACT_TYPE_CLOUD_MY_SELF: String = "1"
        const val CONTACT_TYPE_CLOUD_OTHER: String = "2"
        const val NAME_COLUMN: String = "NAME"
        const val ACCOUNTS_COLUMN: String = "ACCOUNTS"
        const val CONTACT_ID_COLUMN: String = "CONTACT_ID"
        const val EMPTY_PATH_IMAGE: String = "EMPTY PATH"
        const val ID_COLUMN: String = "ID"
        const val IMAGE_COLUMN: String = "IMAGE"

        /**
         * A blank number returns NO_PERSON_ID without querying. Otherwise the number must equal a
         * stored entity NUMBER exactly, so "IR12" and "12" are different keys here. If several
         * entities match, the first row's peopleId wins.
         */
        fun getPersonId(number: String): Long {
            if (MoneyFormatter.isBlankNumber(number)) return NO_PERSON_ID
            val persons: List<PeopleEntities> =
                SugarRecord.find(
                    PeopleEntities::class.java,
                    "${PeopleEntities.NUMBER_COLUMN}=?",
                    number
                )
            return if (persons.isNotEmpty()) {
                persons[0].peopleId
            } else {
                NO_PERSON_ID
            }
        }

        fun newBuilder(): Builder {
            return Builder()
        }

        /**
         * When no row has personId, a new one is created with that same id, so entities already
         * pointing at personId stay linked.
         */
        fun update(personId: Long, document: Document): People {
            var person: People? = findById(People::class.java, personId)
            if (person == null) {
                person = People()
                person.image = EMPTY_PATH_IMAGE
                person.contactId = NO_PERSON_ID
                person.id = personId
            }
            person.name = document.getString(NAME_COLUMN)
            person.accounts = document.getString(ACCOUNTS_COLUMN)
            save(person)
            return person
        }

        /**
         * The self record is found by the fixed id SELF_ID; anyone else is matched by exact name,
         * and the first match wins when names repeat. A null or empty name never matches, so each
         * such document creates a new person.
         */
        fun upsert(document: Document): People {
            val personName = document.getString(NAME_COLUMN)
            val contactType = document.getString(CONTACT_TYPE_CLOUD_COLUMN)
            var person: People? = null
            if (CONTACT_TYPE_CLOUD_MY_SELF == contactType) {
                val persons: List<People> =
                    find(People::class.java, "${People.ID_COLUMN}=?", SELF_ID.toString())
                if (persons.isNotEmpty()) {
                    person = persons.first()
                }
            } else {
                if (!personName.isNullOrEmpty()) {
                    val persons: List<People> =
                        find(
                            People::class.java,
                            "${People.NAME_COLUMN}=?",
                            personName
                        )
                    if (persons.isNotEmpty()) {
                        person = persons.first()
                    }
                }
            }
            if (person == null) {
                person = People()
                person.image = EMPTY_PATH_IMAGE
                person.contactId = NO_PERSON_ID
                // A new self row takes SELF_ID as its id so later self documents find it instead
                // of adding duplicates.
                if (CONTACT_TYPE_CLOUD_MY_SELF == contactType) {
                    person.id = SELF_ID
                }
            }
            person.name = personName
            person.accounts = document.getString(ACCOUNTS_COLUMN)
            save(person)
            return person
        }
    }

    /**
     * The name of the person; for linked contacts the contact's display name is preferred when available.
     */
    var name: String? = null
        get() {
            // The contact's display name replaces the stored name only for a linked contact,
            // meaning contactId is neither NO_PERSON_ID (-1) nor COPIED_NUMBER_ID (-3), and only
            // when the id is neither NEW_NUMBER_ID nor SELF_ID. A null or empty display name falls
            // back to the stored field. putToProperties reads this getter, so a linked person
            // syncs the contact's name, not the stored one.
            val personId: Long? = this.id
            val contactId: Long = this.contactId
            if (contactId != NO_PERSON_ID.toLong() &&
                contactId != COPIED_NUMBER_ID.toLong() &&
                (personId == null || (personId != NEW_NUMBER_ID.toLong() && personId != SELF_ID))
            ) {
                val contactDisplayName: String? =
                    TransactionRepository.getInstance().getContactName(this.contactId)
                if (contactDisplayName.isNullOrEmpty().not()) {
                    return contactDisplayName
                }
            }
            return field
        }
    /**
     * The accounts associated with the person.
     */
    var accounts: String? = null
    /**
     * The image URL or path associated with the person.
     */
    var image: String? = null
        get() {
            val personId: Long? = this.id
            if (personId != null && personId == SELF_ID) {
                val cacheFile: File =
                    CacheFileManager.getInstance().getCacheFile(Constants.getProfileAvatar())
                return "file://${cacheFile.getAbsolutePath()}"
            }
            return field
        }
    /**
     * The ID of the associated contact.
     */
    var contactId: Long = 0

    /**
     * Constructs an empty Person object.
     */
    constructor()

    /**
     * Constructs a Person object with the given name, image, and contact ID.
     *
     * @param name      The name of the person.
     * @param image     The image associated with the person.
     * @param contactId The contact ID of the person.
     */
    constructor(name: String?, image: String?, contactId: Int) {
        // These assignments go through the setters; the name and image getters may still return
        // other values, and the Int contactId is widened to Long.
        this.name = name
        this.image = image
        this.contactId = contactId.toLong()
    }

    /**
     * Constructs a Person object from a Builder.
     */
    private constructor(builder: Builder) {
        this.name = builder.name
        this.image = builder.image
        this.contactId = builder.contactId
    }

    /**
     * Builder class for constructing Person objects.
     */
    class Builder {
        internal var name: String? = null

        internal var image: String? = null

        internal var contactId: Long = 0

        /**
         * Sets the name of the person.
         */
        fun name(name: String?): Builder {
            this.name = name
            return this
        }

        /**
         * Sets the image associated with the person.
         */
        fun image(image: String): Builder {
            this.image = image
            return this
        }

        /**
         * Sets the contact ID of the person.
         */
        fun contactId(contactId: Long): Builder {
            this.contactId = contactId
            return this
        }

        /**
         * Builds and returns a Person object.
         */
        fun build(): People {
            return People(this)
        }
    }

    /**
     * Gets a list of document IDs associated with the person's entities.
     *
     * @return The list of document IDs.
     */
    override fun getDocumentIds(): ArrayList<String> {
        // A person syncs through its entities. An unsaved person has none and yields an empty
        // list; otherwise the result is every document id of every entity with this PEOPLE_ID.
        if (id == null) {
            return ArrayList()
        }
        val documentIds: ArrayList<String> = ArrayList()
        for (peopleEntity: PeopleEntities in SugarRecord.find(
            PeopleEntities::class.java,
            "${PeopleEntities.PEOPLE_ID_COLUMN}=?", id.toString()
        )) {
            documentIds.addAll(peopleEntity.getDocumentIds())
        }
        return documentIds
    }

    /** This person's entities (cards, deposits, loans, IBANs), in stored order. */
    val peopleEntities: List<PeopleEntities>
        get() = find(PeopleEntities::class.java, PeopleEntities.PEOPLE_ID_COLUMN + " = ?", id.toString())

    /**
     * Returns the entity marked as default for this person, or otherwise the first entity found for this person.
     *
     * @return default entity of this person, or null if the person has none
     */
    val defaultPeopleEntity: PeopleEntities?
        get() {
            // The default flag is matched as "1"; without a flagged entity, the first entity of
            // the person is used. It returns null when the person has no entities.
            var peopleEntityItem: PeopleEntities? = null
            val personAccounts: MutableList<PeopleEntities> =
                find(
                    PeopleEntities::class.java,
                    "${PeopleEntities.PEOPLE_ID_COLUMN} = ? and ${PeopleEntities.DEFAULT_CARD_COLUMN} = ?",
                    id.toString(),
                    "1"
                )
            if (personAccounts.size != 0) {
                peopleEntityItem = personAccounts[0]
            }
            if (peopleEntityItem == null) {
                val otherAccounts: List<PeopleEntities> =
                    find<PeopleEntities?>(
                        PeopleEntities::class.java,
                        PeopleEntities.PEOPLE_ID_COLUMN + " = ?",
                        id.toString()
                    )
                if (otherAccounts.size != 0) {
                    peopleEntityItem = otherAccounts[0]
                }
            }
            return peopleEntityItem
        }

    /**
     * Returns the sync database table name associated with PeopleEntities.
     *
     * @return The sync database table name.
     */
    override fun getSyncDBTableName(): String {
        // This reports the entity table, matching the document ids, which all come from this
        // person's entities.
        return PeopleEntities.TABLE_NAME
    }

    /**
     * Adds the properties of the person to the given MutableDocument.
     *
     * @param document    The MutableDocument to add properties to.
     * @param sugarRecord The sync record containing the properties.
     */
    override fun putToProperties(
        document: MutableDocument,
        sugarRecord: SyncSugarRecord
    ) {
        val person: People = sugarRecord as People
        document.setString(People.NAME_COLUMN, person.name)
        document.setString(People.ACCOUNTS_COLUMN, person.accounts)
        val personId: Long? = person.id
        // The contact type depends only on the id. upsert reads it back to map the self record
        // onto SELF_ID.
        val isSelf: Boolean = personId != null && personId == SELF_ID
        document.setString(
            People.CONTACT_TYPE_CLOUD_COLUMN,
            if (isSelf) People.CONTACT_TYPE_CLOUD_MY_SELF else People.CONTACT_TYPE_CLOUD_OTHER
        )
    }
}
