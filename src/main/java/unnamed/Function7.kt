package unnamed

/**
 * A functional interface (callback) that perform some operation with the given [p1], [p2], [p3], [p4], [p5], [p6] and [p7].
 * @param [P1] type of parameter 1 of the function
 * @param [P2] type of parameter 2 of the function
 * @param [P3] type of parameter 3 of the function
 * @param [P4] type of parameter 4 of the function
 * @param [P5] type of parameter 5 of the function
 * @param [P6] type of parameter 6 of the function
 * @param [P7] type of parameter 7 of the function
 * @param [R] type of the return value of the function
 */
interface Function7<in P1, in P2, in P3, in P4, in P5, in P6, in P7, out R> : Function<R>
