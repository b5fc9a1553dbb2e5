/*
 * Flutter plugin that streams keyboard events to Dart over the keyboard_utils event channel.
 * Attaching to the engine creates the channel with no activity. Attaching to an activity starts a
 * LayoutHeightWatcher, and onListen connects that watcher to the Dart sink: height changes send a
 * true state in dp, and completion sends a false state with height 0. The sink outlives activity
 * detach, so the next attach replays onListen on the new watcher; engine detach clears it.
 * Config-change detach and reattach use the normal activity path.
 */
package unnamed

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler

class KeyboardUtilsPlugin : FlutterPlugin, ActivityAware, StreamHandler {

    internal var activity: Activity? = null
    private var channel: EventChannel? = null
    private var keyboardObserver: LayoutHeightWatcher? = null
    private var flutterPluginBinding: FlutterPluginBinding? = null
    private var activityBinding: ActivityPluginBinding? = null
    /**
     * Teardown leaves this alone so a listener survives an activity swap; only onCancel and engine
     * detach clear it.
     */
    private var eventSink: EventSink? = null

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        flutterPluginBinding = binding
        setupChannel(null, binding.binaryMessenger)
    }

    /**
     * Also drops the engine binding, so a later activity attach does nothing until the engine
     * attaches again.
     */
    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        teardown()
        eventSink = null
        flutterPluginBinding = null
    }

    /**
     * Without an engine binding, only the activity binding is stored and no watcher starts.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
        if (flutterPluginBinding != null) {
            setupChannel(binding.activity, flutterPluginBinding!!.binaryMessenger)
        }
    }

    override fun onDetachedFromActivity() {
        teardown()
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    /**
     * Teardown sets channel to null, so an activity reattach builds a new channel on the same
     * messenger. The old watcher is disposed before the new one starts, so heights are reported
     * through only one watcher.
     */
    private fun setupChannel(activity: Activity?, messenger: BinaryMessenger) {
        if (channel == null) {
            channel = EventChannel(messenger, "keyboard_utils")
            channel!!.setStreamHandler(this)
        }
        this.activity = activity
        if (activity != null) {
            keyboardObserver?.dispose()
            keyboardObserver = LayoutHeightWatcher(activity)
            keyboardObserver!!.start()
            // A stream that is already listening gets its listeners set on the new observer.
            if (eventSink != null) {
                onListen(null, eventSink)
            }
        }
    }

    private fun teardown() {
        channel?.setStreamHandler(null)
        channel = null
        activity = null
        keyboardObserver?.dispose()
        keyboardObserver = null
    }

    /**
     * With no activity yet, only the sink is stored; setupChannel calls this again once a watcher
     * exists.
     */
    override fun onListen(arguments: Any?, events: EventSink?) {
        eventSink = events
        activity?.let {
            keyboardObserver?.setProgressListener(
                    HeightListener(it, this@KeyboardUtilsPlugin, events)
            )
            keyboardObserver?.setCompletionListener {
                val keyboardState = KeyboardState(false, 0)
                events?.success(keyboardState.toJson())
            }
        }
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

}
