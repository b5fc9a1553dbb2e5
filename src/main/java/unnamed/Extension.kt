/*
 * Declares an open subclass of BaseExtension that adds no members and can be extended.
 */
package unnamed

open class Extension : BaseExtension()
