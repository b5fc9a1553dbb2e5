/*
 * Stand-in for the Flutter embedding (io.flutter; not served by Maven Central), written from this
 * project's calls. No Dart runs: nothing is ever sent over a channel.
 */
package io.flutter.embedding.engine.systemchannels;

public class NavigationChannel {
    private String initialRoute;

    public void setInitialRoute(String initialRoute) {
        this.initialRoute = initialRoute;
    }
}
