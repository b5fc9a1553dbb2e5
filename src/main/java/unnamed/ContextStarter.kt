/*
 * Starting from an Activity initializes the engine with that context before launching the Flutter
 * activity.
 */
package unnamed

fun startWithContext(context: android.content.Context) {
    initPichakEngine(context)
}

fun startWithActivity(activity: android.app.Activity) {
    startWithContext(activity)
    launchFlutterActivity(activity)
}
