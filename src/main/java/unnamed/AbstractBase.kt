/*
 * Declares an empty abstract class with no members.
 */
package unnamed

abstract class AbstractBase
