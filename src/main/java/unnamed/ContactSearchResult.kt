/*
 * Holds the result of a search for a phone number. It is built either directly or through the
 * chained Builder, which collects the id, number, contacts and details and passes them to the main
 * constructor.
 */
package unnamed

class ContactSearchResult {
    val id: Long
    val number: String
    val contacts: ArrayList<ContactEntity>?
    val details: List<Phone>?

    // contactName is accepted but not kept
    constructor(
        id: Long,
        number: String,
        contactName: String?,
        contacts: ArrayList<ContactEntity>?,
        details: List<Phone>?
    ) {
        this.id = id
        this.number = number
        this.contacts = contacts
        this.details = details
    }

    /**
     * Delegates to the main constructor. A Builder whose setters were never called gives id 0, an
     * empty number and null lists.
     */
    constructor(builder: Builder) : this(builder.id, builder.number, builder.name, builder.contacts, builder.details)

    /**
     * Each setter stores its value and returns the same Builder, so calls can be chained before
     * build.
     */
    class Builder {
        var id: Long = 0
            private set
        var number = ""
            private set
        var name: String? = null
            private set
        var contacts: ArrayList<ContactEntity>? = null
            private set
        var details: List<Phone>? = null
            private set

        fun setId(id: Long): Builder {
            this.id = id
            return this
        }

        fun setNumber(number: String): Builder {
            this.number = number
            return this
        }

        fun setContacts(contacts: ArrayList<ContactEntity>?): Builder {
            this.contacts = contacts
            return this
        }

        fun setDetails(details: List<Phone>?): Builder {
            this.details = details
            return this
        }

        fun build(): ContactSearchResult {
            return ContactSearchResult(this)
        }
    }
}
