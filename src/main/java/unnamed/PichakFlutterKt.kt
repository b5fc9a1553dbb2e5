package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.lannedor.mbank.common.flutter.FlutterActivity

fun initPichakEngine(context: Context) {
    // An entry already held under this key is removed first, so calling this again replaces it
    // rather than keeping the old one.
    if (jj2.b().a("pichak_engine") != null) {
        jj2.b().d("pichak_engine")
    }
    val engine = ij2(context)
    engine.m().c("pichak")
    engine.h().f(mj2.b.a())
    FlutterNativeBridge.setFlutterEngine(engine)
    // The engine is stored only after setup, under the same key that launchFlutterActivity passes
    // in its intent extra.
    jj2.b().c("pichak_engine", engine)
}

fun launchFlutterActivity(activity: Activity) {
    val i = Intent(activity, FlutterActivity::class.java)
    i.putExtra("extra_engine_mame", "pichak_engine")
    i.putExtra("is_authorized", true)
    // 101 is the request code to match in onActivityResult.
    activity.startActivityForResult(i, 101)
}
