/*
 * Pairs a title string with its value string.
 */
package unnamed

class TitleValuePair(val title: String, val value: String) {

}
