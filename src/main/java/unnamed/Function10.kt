/*
 * Function type over nine parameters returning R, declaring no members of its own.
 */
package unnamed

interface Function10<P1, P2, P3, P4, P5, P6, P7, P8, P9, out R> : Function<R>
