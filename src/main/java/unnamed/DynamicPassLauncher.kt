package unnamed

import android.app.Activity
import android.content.Intent
import com.lannedor.mbank.common.flutter.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

/**
 * Opens the Flutter dynamic-password page for one card, the way initPichakEngine and
 * launchFlutterActivity open the cheque module. The card goes to FlutterNativeBridge first, which
 * hands it to Dart in "requestDynamicPassInitialData". The route and engine key are this
 * launcher's own names.
 */
object DynamicPassLauncher {
    private const val ENGINE_ID = "dynamic_pass_engine"

    @JvmStatic
    fun showDynamicPass(activity: Activity, cardColor: Int, cardNumber: String, cardName: String, cardAmount: Long, bankLogoBase64: String) {
        FlutterNativeBridge.setDynamicPassCard(cardColor, cardNumber, cardName, cardAmount.toDouble(), bankLogoBase64)
        FlutterEngineCache.getInstance().get(ENGINE_ID)?.destroy()
        FlutterEngineCache.getInstance().remove(ENGINE_ID)
        val engine = FlutterEngine(activity)
        engine.navigationChannel.setInitialRoute("dynamic_pass")
        engine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
        FlutterNativeBridge.setFlutterEngine(engine)
        FlutterEngineCache.getInstance().put(ENGINE_ID, engine)
        val i = Intent(activity, FlutterActivity::class.java)
        i.putExtra("extra_engine_mame", ENGINE_ID)
        i.putExtra("is_authorized", true)
        activity.startActivity(i)
    }
}
