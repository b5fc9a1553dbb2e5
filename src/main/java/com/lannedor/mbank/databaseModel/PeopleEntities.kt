package com.lannedor.mbank.databaseModel

import com.lannedor.mbank.enums.AccountType
import com.couchbase.lite.Document
import com.couchbase.lite.MutableDocument
import unnamed.BankRegistry
import unnamed.CouchbaseSyncManager
import unnamed.MoneyFormatter
import unnamed.PreferenceStore
import unnamed.TransactionRepository

/**
 * Represents a entity record with associated information.
 */
class PeopleEntities : SyncSugarRecord {


    companion object {
        const val TABLE_NAME: String = "PEOPLE_ENTITIES"
        const val PEOPLE_ID_COLUMN: String = "PEOPLE_ID"
        const val TITLE_COLUMN: String = "TITLE"
        const val ID_COLUMN: String = "ID"
        const val NUMBER_COLUMN: String = "NUMBER"
        const val DEFAULT_CARD_COLUMN: String = "DEFAULT_CARD"
        const val TYPE_COLUMN: String = "TYPE"
        const val BANK_ID_COLUMN: String = "BANK_ID"

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        /**
         * Example: "<user>identifierIR12tablePEOPLE_ENTITIES" gives "IR12tablePEOPLE_ENTITIES"
         * after the last "identifier", then "IR12" before the first "table".
         */
        fun change(documentId: String, deleted: Boolean) {
            // document id layout: <username>identifier<number>table<table name>
            val accountPhone: String? =
                documentId.split("identifier").lastOrNull()
            val number: String? = accountPhone?.split("table")?.firstOrNull()
            var peopleEntity: PeopleEntities? = null
            if (!number.isNullOrBlank()) {
                // The number is looked up both with and without the "IR" prefix, since
                // getValidNumber adds it to IBAN numbers in document ids but the stored number may
                // lack it. "IR12" also tries "12", and "12" also tries "IR12".
                val iranNumber: String?
                if (number.startsWith("IR")) {
                    iranNumber = number.substring(2)
                } else {
                    iranNumber = "IR$number"
                }
                peopleEntity =
                    find<PeopleEntities?>(
                        PeopleEntities::class.java,
                        NUMBER_COLUMN + "=? OR " + NUMBER_COLUMN + "=?", number, iranNumber
                    ).firstOrNull()
            }
            // On deletion the matching entity is removed, and its person is removed too once no
            // entity refers to it. An unmatched or blank number deletes nothing.
            if (deleted) {
                val personId: Long? = peopleEntity?.peopleId
                peopleEntity?.delete()
                if (personId != null) {
                    if (find<PeopleEntities?>(
                            PeopleEntities::class.java,
                            PEOPLE_ID_COLUMN + "=?", personId.toString()
                        ).isEmpty()
                    ) {
                        delete(findById(People::class.java, personId))
                    }
                }
            } else {
                val document: Document? =
                    CouchbaseSyncManager.getInstance().getDocument(documentId)
                if (document != null) {
                    // Documents lacking TYPE, or lacking both NAME and ACCOUNTS, are ignored.
                    if (document.contains(TYPE_COLUMN)) {
                        if (document.contains(People.NAME_COLUMN) || document.contains(People.ACCOUNTS_COLUMN)) {
                            val person: People
                            val personId: Long
                            // An unknown number creates an entity whose person is found or created
                            // by name or self type. A known number updates the person it already
                            // points at, under the same id.
                            if (peopleEntity == null) {
                                peopleEntity = PeopleEntities()
                                person = People.upsert(document)
                                personId = person.id
                            } else {
                                person = People.update(peopleEntity.peopleId, document)
                                personId = peopleEntity.peopleId
                            }
                            peopleEntity.defaultCard = if (document.contains(DEFAULT_CARD_COLUMN)) document.getBoolean(
                                DEFAULT_CARD_COLUMN
                            ) else false
                            peopleEntity.number = document.getString(NUMBER_COLUMN)
                            peopleEntity.peopleId = personId
                            peopleEntity.title = document.getString(TITLE_COLUMN)
                            peopleEntity.type = document.getInt(TYPE_COLUMN)
                            // This must run after number and type are set, because the bank id is
                            // derived from both; putToProperties never writes bankId, so it is
                            // always recomputed here.
                            peopleEntity.bankId = getBankIdFromNumber(peopleEntity)

                            // An entity with an empty number is not saved, although upsert or
                            // update has already saved the person.
                            if (peopleEntity.number.isNullOrEmpty().not()) {
                                // The bank title fills the title only when the document gave none.
                                checkCompatibleTitle(peopleEntity)
                                save(peopleEntity)
                                TransactionRepository.getInstance().relinkEntityHistory(person, peopleEntity, false)
                            }
                        }
                    }
                }
            }
        }

        private fun checkCompatibleTitle(entity: PeopleEntities) {
            if (entity.title.isNullOrEmpty().not()) {
                return
            }
            entity.title = BankRegistry.getInstance().getBankTitleById(entity.bankId)
        }

        /**
         * An UNKNOWN type is inferred from the number; with no number it counts as DEPOSIT and so
         * gets the default bank id. For cards the first six characters are looked up, for example
         * "1234567890123456" gives "123456"; numbers shorter than six give null.
         */
        private fun getBankIdFromNumber(entity: PeopleEntities): String? {
            var type: AccountType? = entity.getType()
            if (type == AccountType.UNKNOWN) {
                val number: String? = entity.number
                if (number.isNullOrEmpty().not()) {
                    type = AccountType.getAccountType(number)
                } else {
                    type = AccountType.DEPOSIT
                }
            }
            when (type) {
                AccountType.CARD, AccountType.CARD_SHETAB -> {
                    val number = entity.number
                    return if (number?.length ?: 0 >= 6) {
                        BankRegistry.getInstance().getBankNameByCode(number!!.substring(0, 6))
                    } else {
                        null
                    }
                }

                AccountType.IBAN -> {
                    val iban = entity.number
                    return iban?.let {
                        // The IBAN is normalized before lookup; a null number gives null.
                        BankRegistry.getInstance()
                            .getBankNameByIban(MoneyFormatter.normalizeIban(it))
                    }
                }

                AccountType.DEPOSIT, AccountType.LOAN_NUMBER -> return BankRegistry.getInstance()
                    .getDefaultBankId()
                else -> return null
            }
        }

        /**
         * Only IBAN-type numbers gain the "IR" prefix, for example "12" becomes "IR12". Numbers of
         * other types and numbers already prefixed pass unchanged.
         */
        private fun getValidNumber(item: PeopleEntities): String? {
            if (item.type == AccountType.IBAN.code) {
                val number = item.number
                if (number != null && !number.startsWith("IR")) {
                    return "IR" + item.number
                }
            }
            return item.number
        }
    }

    /**
     * The associated people ID.
     */
    var peopleId: Long = 0
    /**
     * The title of the account, e.g. SAMAN card.
     */
    var title: String? = null

    /**
     * The number associated with the people entity.
     */
    var number: String? = null

    /**
     * Indicates if this account is the default one.
     */
    var defaultCard: Boolean = false
    /**
     * Numeric code of the account type.
     */
    private var type: Int = 0

    /**
     * Returns the account type of the people entity.
     */
    fun getType(): AccountType {
        return AccountType.getAccountType(type)
    }

    /**
     * Sets the account type of the people entity; the type must not be null.
     */
    fun setType(type: AccountType?) {
        // A null type throws here, so Builder.build() fails unless type() was called.
        this.type = type!!.code
    }

    /**
     * The bank name that entity belongs to.
     */
    var bankId: String? = null


    /**
     * Constructs an empty people entity object.
     */
    constructor()

    /**
     * Constructs a people entity object from a Builder.
     */
    private constructor(builder: Builder) {
        this.peopleId = builder.peopleId
        setType(builder.type)
        this.title = builder.title
        this.number = builder.number
        this.defaultCard = builder.defaultCard
        this.bankId = builder.bankId
    }

    /**
     * Builder class for constructing people entity objects.
     */
    class Builder {
        internal var peopleId: Long = 0

        internal var type: AccountType? = null

        internal var title: String? = null

        internal var number: String? = null

        internal var defaultCard: Boolean = false

        internal var bankId: String? = null

        /**
         * Sets the people ID.
         *
         * @param peopleId The people ID.
         * @return The builder instance.
         */
        fun peopleId(peopleId: Long): Builder {
            this.peopleId = peopleId
            return this
        }

        /**
         * Sets the type of the people entity.
         *
         * @param type The AccountType enum value.
         * @return The builder instance.
         */
        fun type(type: AccountType): Builder {
            this.type = type
            return this
        }

        /**
         * Sets the title associated with the people entity.
         *
         * @param title The title string.
         * @return The builder instance.
         */
        fun title(title: String): Builder {
            this.title = title
            return this
        }

        /**
         * Sets the number associated with the people entity.
         *
         * @param number The number string.
         * @return The builder instance.
         */
        fun number(number: String): Builder {
            this.number = number
            return this
        }

        /**
         * Sets the default card status.
         *
         * @param defaultCard The default card status.
         * @return The builder instance.
         */
        fun defaultCard(defaultCard: Boolean): Builder {
            this.defaultCard = defaultCard
            return this
        }

        /**
         * Sets the bank id.
         *
         * @param bankId The name of the Bank.
         * @return The builder instance.
         */
        fun bankId(bankId: String): Builder {
            this.bankId = bankId
            return this
        }

        /**
         * Builds and returns a people entity object.
         *
         * @return The built people entity object.
         */
        fun build(): PeopleEntities {
            return PeopleEntities(this)
        }
    }

    /**
     * Gets a list of document IDs associated with the people entity.
     *
     * @return The list of document IDs.
     */
    override fun getDocumentIds(): ArrayList<String> {
        // There is exactly one document id per entity, in the layout that change() parses back
        // into a number.
        return ArrayList<String>(
            arrayListOf<String>(
                "${PreferenceStore.getClientUsername()}identifier${
                    getValidNumber(this)
                }table$TABLE_NAME"
            )
        )
    }

    /**
     * Returns the sync database table name associated with People entity.
     *
     * @return The sync database table name.
     */
    override fun getSyncDBTableName(): String {
        return PeopleEntities.TABLE_NAME
    }

    /**
     * Adds the properties of the people entity to the given MutableDocument.
     *
     * @param document    The MutableDocument to add properties to.
     * @param sugarRecord The sync record containing the properties.
     */
    override fun putToProperties(
        document: MutableDocument,
        sugarRecord: SyncSugarRecord
    ) {
        val peopleEntity: PeopleEntities = sugarRecord as PeopleEntities
        document.setBoolean(PeopleEntities.DEFAULT_CARD_COLUMN, peopleEntity.defaultCard)
        // The number is written with the IBAN prefix applied, so the NUMBER property and the
        // document id carry the same form.
        document.setString(PeopleEntities.NUMBER_COLUMN, getValidNumber(peopleEntity))
        document.setString(PeopleEntities.TITLE_COLUMN, peopleEntity.title)
        document.setInt(PeopleEntities.TYPE_COLUMN, peopleEntity.type)
    }
}
