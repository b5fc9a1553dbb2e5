/*
 * Serves calls from the Dart side over the "flutter_cropper" method channel. Attaching to the
 * engine creates the channel and registers this object as its handler, and detaching unregisters
 * it. Only "getPlatformVersion" is answered, with the Android release string; any other method
 * gets notImplemented.
 */
package unnamed

import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** FlutterCropperPlugin */
class FlutterCropperPlugin: FlutterPlugin, MethodCallHandler {
  /**
   * Assigned in onAttachedToEngine; because it is lateinit, reading it before attachment throws.
   */
  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_cropper")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
