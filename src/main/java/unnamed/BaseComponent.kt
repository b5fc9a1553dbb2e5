/*
 * Abstract subclass of Component that adds no members of its own.
 */
package unnamed

abstract class BaseComponent : Component() {
}
