/*
 * Marker type for a four-parameter function that declares no invoke method itself.
 */
package unnamed

interface FourArgFunction<P1, P2, P3, P4, R> : Function<R>
