/*
 * Builds and caches a Flutter engine started at a fixed route, then opens a Flutter activity that
 * refers to that engine only by its cache id.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.lannedor.mbank.common.flutter.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

/**
 * An engine already cached under the same id is destroyed before removal, so repeated calls never
 * leave two engines running. The new engine is registered with the native bridge before it is
 * cached.
 */
fun initPichakEngine(context: Context) {
    if (FlutterEngineCache.getInstance().get("pichak_engine") != null) {
        FlutterEngineCache.getInstance().get("pichak_engine")?.destroy()
        FlutterEngineCache.getInstance().remove("pichak_engine")
    }
    val engine = FlutterEngine(context)
    engine.navigationChannel.setInitialRoute("pichak")
    engine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
    FlutterNativeBridge.setFlutterEngine(engine)
    FlutterEngineCache.getInstance().put("pichak_engine", engine)
}

/**
 * Expects the engine set-up function above to have run first. Results come back to the caller's
 * onActivityResult with request code 101.
 */
fun launchFlutterActivity(activity: Activity) {
    val i = Intent(activity, FlutterActivity::class.java)
    i.putExtra("extra_engine_mame", "pichak_engine")
    i.putExtra("is_authorized", true)
    activity.startActivityForResult(i, 101)
}
