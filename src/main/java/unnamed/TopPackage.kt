/*
 * Holds one package's details in mutable fields. Every field has a default (empty strings, type
 * -1, amount 0.0, isAmazing false), so any of them can be omitted when constructing.
 */
package unnamed

data class TopPackage(
        var chargeDetail: String = "",
        var internetPkgTraffic: String = "",
        var simType: String = "",
        var type: Int = -1,
        var productId: String = "",
        var vendorId: String = "",
        var isAmazing: Boolean = false,
        var operator: String = "",
        var packageName: String = "",
        var packageAmount: Double = 0.0,
        var contactName: String = "",
        var phoneNumber: String = "")
