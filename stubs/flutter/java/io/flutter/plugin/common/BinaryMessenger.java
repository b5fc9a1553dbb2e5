/*
 * Stand-in for the Flutter embedding (io.flutter; not served by Maven Central), written from this
 * project's calls. No Dart runs: a method channel's handler is kept by its name, so that a test can
 * call it as the Dart side would (DartExecutor.invokeMethod).
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Keeps the handler that a MethodChannel of this name was given. */
    default void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    }
}
