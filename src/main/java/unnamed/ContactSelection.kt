/*
 * The closed set of ways a contact pick can arrive: device contacts, one phone, a timestamped
 * phone list, a typed number, or nothing.
 */
package unnamed

sealed interface ContactSelection {
    class DeviceContacts(val deviceContacts: ArrayList<ContactEntity>) : ContactSelection
    class PhoneSelection(val phone: Phone) : ContactSelection
    class PhoneListSelection(val phoneEntityList: List<Phone>, val timestamp: Long) : ContactSelection
    class NumberSelection(val number: String) : ContactSelection
    class EmptySelection: ContactSelection
}
