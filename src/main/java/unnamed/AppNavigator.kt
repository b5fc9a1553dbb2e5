package unnamed

import android.content.Context
import android.content.Intent
import com.lannedor.mbank.common.flutter.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

/**
 * Opens the Flutter module at its default route, as launchFlutterActivity opens the cheque module; the
 * module asks FlutterNativeBridge for AppRouter.initialRouteData when it starts.
 */
object AppNavigator {
    @JvmStatic
    fun navigate(context: Context) {
        FlutterEngineCache.getInstance().get("main_engine")?.destroy()
        val engine = FlutterEngine(context)
        engine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
        FlutterNativeBridge.setFlutterEngine(engine)
        FlutterEngineCache.getInstance().put("main_engine", engine)
        val i = Intent(context, FlutterActivity::class.java)
        i.putExtra("extra_engine_mame", "main_engine")
        i.putExtra("is_authorized", true)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(i)
    }
}
