/*
 * Phone number with operator code; SIM type defaults to prepaid, flags false.
 */
package unnamed

data class Phone(val number: String,
                 val operatorCode: Int,
                 val simType: String = "prepaid",
                 var isSelected: Boolean = false,
                 var fromPhoneBook: Boolean = false) {
}
