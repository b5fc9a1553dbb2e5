/*
 * An open subclass of p43 that adds no members or behaviour of its own.
 */
package unnamed

open class ContainerBase() : p43(){
}
