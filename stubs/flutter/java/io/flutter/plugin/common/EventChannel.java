/*
 * Stand-in for the Flutter embedding (io.flutter; not served by Maven Central), written from this
 * project's calls. No Dart runs: nothing is ever sent over a channel, so a
 * stream handler set here is kept but never listened to.
 */
package io.flutter.plugin.common;

public final class EventChannel {
    public interface EventSink {
        void success(Object event);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    private final BinaryMessenger messenger;
    private final String name;
    private StreamHandler handler;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        this.handler = handler;
    }
}
