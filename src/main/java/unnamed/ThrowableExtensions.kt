/*
 * Throwable extensions that pass a suppressed exception to b23.a.a, skipping self-suppression, and
 * render a full stack trace as text.
 */
package unnamed

import java.io.PrintWriter
import java.io.StringWriter
import java.lang.reflect.InvocationTargetException

@Throws(IllegalAccessException::class, InvocationTargetException::class)
fun Throwable.addSuppressed(exception: Throwable) {
    if (this !== exception) b23.a.a(this, exception)
}

fun Throwable.stackTraceToString(): String {
    val writer = StringWriter()
    val printWriter = PrintWriter(writer)
    printStackTrace(printWriter)
    // Flushing before reading ensures every printed line has reached the StringWriter.
    printWriter.flush()
    return writer.toString()
}
