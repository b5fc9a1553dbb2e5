/*
 * Declares Callback with no members or overrides of its own.
 */
package unnamed

public class NoOpCallback : Callback {
}
