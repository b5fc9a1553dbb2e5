package unnamed

fun startWithContext(context: android.content.Context) {
    pichakJust.initPichakEngine(context)
}

fun startWithActivity(activity: android.app.Activity) {
    // The engine is initialized before the Flutter activity is launched.
    startWithContext(activity)
    pichakJust.launchFlutterActivity(activity)
}
