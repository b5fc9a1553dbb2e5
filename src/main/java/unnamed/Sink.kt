/*
 * Declares a marker interface with one type parameter and no members, so implementing it adds no
 * behavior.
 */
package unnamed

interface Sink<R>
