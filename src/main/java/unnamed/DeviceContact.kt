/*
 * Immutable pair of a device contact's numeric id and display name.
 */
package unnamed

data class DeviceContact(val contactId: Long, val name: String)
