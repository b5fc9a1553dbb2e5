/*
 * An empty singleton object with no members.
 */
package unnamed

object Placeholder {
}
