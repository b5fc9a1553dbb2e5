/*
 * Stand-in for the Flutter embedding (io.flutter; not served by Maven Central), written from this
 * project's calls. No Dart runs: nothing is ever sent over a channel.
 */
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
