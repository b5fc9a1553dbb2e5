/*
 * Abstract subclass of ContinuationDispatcher that adds no members.
 */
package unnamed

abstract class DispatcherBase : ContinuationDispatcher()
