// The device stand-in ("the start"): under Robolectric it plays the phone for this app. It starts the
// bank-server stand-in, launches the app (its launcher activity, or -Dactivity=CLASS) and runs the steps file
// named by -Dsteps=FILE, one step a line (see stubs/device/README.md). Skipped when -Dsteps is not given.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Telephony;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.GsmAlphabet;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import bankserver.BankServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = Device.PostingWebView.class)
public class Device {

    /** A web view's postUrl (which Robolectric's web view ignores): the address loads, its form body kept. */
    @Implements(android.webkit.WebView.class)
    public static class PostingWebView extends org.robolectric.shadows.ShadowWebView {
        String postedUrl;
        byte[] postData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            this.postData = postData;
            loadUrl(url);
        }
    }

    /** One activity of the task, with how it was started. */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final IntentForResult started;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, IntentForResult started) {
            this.controller = controller;
            this.started = started;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private static final Queue<String[]> incomingSms = new ConcurrentLinkedQueue<>();
    private static BankServer server;
    /** The bank's SMS banking number, which answers the SMS that the app sends it. */
    private static bankserver.SmsHandlers smsBanking;
    /** The phone's network before a `network off` step. */
    private android.net.NetworkInfo network;
    /** What the app opened outside itself (a dialer, a browser): each intent's action and data. */
    private final List<String> outside = new ArrayList<>();
    /** The time that wait steps have let pass (ms): the clock of the bank's text messages. */
    private static volatile long waited;
    private final List<Entry> task = new ArrayList<>();
    private Application app;
    private View lastTapped;
    private int toastsSeen;
    /** The notifications printed: tag/id. */
    private final java.util.Set<String> notificationsSeen = new java.util.HashSet<>();
    /** The first start installs the app; a start after its process ended launches it again. */
    private boolean installed;
    /** The pages that the app's web views loaded: the page's address, then its text. */
    private final java.util.Map<android.webkit.WebView, String[]> pages = new java.util.WeakHashMap<>();

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps");
        Assume.assumeTrue("no -Dsteps=FILE given", steps != null && !steps.isEmpty());
        app = RuntimeEnvironment.getApplication();
        // The app's System.exit (Splash's signing check) ends the app's process, not the test's JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // On any of the app's threads: the device ends the process at its next settle.
                android.os.Process.killProcess(android.os.Process.myPid());
                throw new SecurityException(APP_EXIT);
            }
        });
        try {
            for (String line : Files.readAllLines(Paths.get(steps), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                line = withDates(line);
                if (line.isEmpty())
                    continue;
                System.out.println("> " + line);
                int space = line.indexOf(' ');
                String command = space < 0 ? line : line.substring(0, space);
                String arg = space < 0 ? "" : line.substring(space + 1).trim();
                step(command, arg);
                settle();
                printScreen();
            }
        } finally {
            System.setSecurityManager(null);
        }
    }

    private static final String APP_EXIT = "the app called System.exit";

    private static boolean exited(Throwable e) {
        for (; e != null; e = e.getCause())
            if (e instanceof SecurityException && APP_EXIT.equals(e.getMessage()))
                return true;
        return false;
    }

    /**
     * The Persian calendar in a step: {MONTH} and {YEAR} today's, {DAY+1} and {DATE+1} (yyyy/mm/dd) tomorrow's.
     * A step that starts with {LAST DAY} runs only on a month's last day, one with {NOT LAST DAY} only on
     * the other days (empty when it does not run).
     */
    private static String withDates(String line) {
        com.sahandrc.calendar.PersianCalendar today = new com.sahandrc.calendar.PersianCalendar();
        com.sahandrc.calendar.PersianCalendar tomorrow = new com.sahandrc.calendar.PersianCalendar();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        boolean lastDay = tomorrow.getPersianMonth() != today.getPersianMonth();
        if (line.startsWith("{LAST DAY}"))
            line = lastDay ? line.substring("{LAST DAY}".length()).trim() : "";
        else if (line.startsWith("{NOT LAST DAY}"))
            line = lastDay ? "" : line.substring("{NOT LAST DAY}".length()).trim();
        return line.replace("{MONTH}", today.getPersianMonthName()).replace("{YEAR}", String.valueOf(today.getPersianYear()))
                .replace("{DAY+1}", String.valueOf(tomorrow.getPersianDay())).replace("{DATE+1}", tomorrow.getPersianShortDate());
    }

    private void step(String command, String arg) throws Exception {
        switch (command) {
            case "start":
                start(arg);
                break;
            case "tap":
                tap(arg);
                break;
            case "touch":
                touch(arg);
                break;
            case "layout":
                layout();
                break;
            case "type":
                type(arg.replace("\\n", "\n"));
                break;
            case "back":
                back();
                break;
            case "swipe":
                swipe(arg);
                break;
            case "home":
                home();
                break;
            case "wait":
                waitFor(Long.parseLong(arg));
                break;
            case "idle":
                idle(Long.parseLong(arg));
                break;
            case "shot":
                shot(arg);
                break;
            case "dump":
                break;
            case "expect":
                if (find(arg) == null && !webShows(arg) && outside.stream().noneMatch(o -> o.contains(arg))
                        && !notified(arg))
                    throw new AssertionError("expect: no visible view " + arg);
                break;
            case "absent":
                if (find(arg) != null || webShows(arg))
                    throw new AssertionError("absent: a visible view " + arg);
                break;
            case "shake":
                shake();
                break;
            case "finger":
                // The enrolled finger on the reader: the app's pending scan succeeds.
                fingerprintReader().authenticationSucceeds();
                break;
            case "sms": {
                int space = arg.indexOf(' ');
                if (space < 0)
                    throw new IllegalArgumentException("sms FROM BODY");
                incomingSms.add(new String[]{arg.substring(0, space), arg.substring(space + 1).replace("\\n", "\n"), "0"});
                break;
            }
            case "data-sms": {
                // the bank's SMS banking answer: a data SMS whose text is the Base64 of the one given
                int space = arg.indexOf(' ');
                incomingSms.add(new String[]{arg.substring(0, space), java.util.Base64.getEncoder().encodeToString(
                        arg.substring(space + 1).getBytes(StandardCharsets.UTF_8)), "0", "data"});
                break;
            }
            case "network":
                network(arg.equals("on"));
                break;
            case "push":
                push(arg);
                break;
            case "bankpush":
                bankPush(arg);
                break;
            case "scan":
                scan(arg);
                break;
            case "cloud": {
                // The customer's other phone changes a document that the app backed up on the cloud stand-in.
                int space = arg.indexOf(' '), eq = arg.indexOf('=', space + 1);
                if (space < 0 || eq < 0)
                    throw new IllegalArgumentException("cloud ID-PART FIELD=VALUE");
                System.out.print("(cloud, before the change:\n" + bankserver.DepositHandlers.changeCloudDocument(server.bank,
                        arg.substring(0, space), arg.substring(space + 1, eq), arg.substring(eq + 1)) + ")\n");
                break;
            }
            case "release": {
                // The bank publishes a version of the app: what the bank-server stand-in's application/version names.
                String[] version = arg.split(" ", 4);
                if (version.length < 3)
                    throw new IllegalArgumentException("release CODE NAME MIN-CODE [CHANGE; CHANGE...]");
                server.app.release(Integer.parseInt(version[0]), version[1], Integer.parseInt(version[2]),
                        version.length < 4 ? List.of() : List.of(version[3].split("\\s*;\\s*")));
                break;
            }
            case "back-office":
                // The bank's back office completes the deposit opening of the customer with this mobile.
                System.out.print("(back office: " + bankserver.OpenDepositHandlers.backOffice(server.bank, arg) + ")\n");
                break;
            case "qualifiers":
                // The device's configuration as Robolectric's resource qualifiers (a tablet: sw600dp-w600dp-h960dp).
                RuntimeEnvironment.setQualifiers(arg);
                break;
            case "link":
                // A link tapped in another app (a browser, a message): the activity whose intent filter takes it.
                launch(new IntentForResult(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(arg))
                        .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + command);
        }
    }

    // --- the bank-server stand-in -------------------------------------------------------------------

    /** Before the application starts: the bank's server on loopback, its CA trusted as on a phone. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("steps", "").isEmpty())
            return;
        // The phone is in Iran: its clock reads Tehran's time, as the app's own dates (TimeUtil's Iran time zone) do
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
        server = new BankServer();
        // The network takes a second of wait steps to bring the bank's message.
        server.bank.smsHook = (from, body) -> incomingSms.add(
                new String[]{from, body, String.valueOf(waited + 1000)});
        smsBanking = new bankserver.SmsHandlers(server);
        server.start();
        BankServer.installTrust();
        // The JDK's TLS tables (the server's side) are read now, before the test's Conscrypt provider comes
        // first: read later, they take Conscrypt's EC parameters, which fail on the JDK's binary curves.
        SSLContext.getDefault().createSSLEngine();
        answersOnTheMainThread();
    }

    /** On a phone Retrofit hands answers to the main thread: it tells the platform by the VM's name. */
    public static void answersOnTheMainThread() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null)
            server.stop();
    }

    private ShadowFingerprintManager fingerprintReader() {
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    // --- steps ---------------------------------------------------------------------------------------

    private void start(String activity) throws Exception {
        Entry top = top();
        if (top != null && activity.trim().contains("=")) {
            // A notification tapped while the app runs: Splash opens the activity with FLAG_ACTIVITY_CLEAR_TOP
            // and NEW_TASK, so that activity (a standard one) and those above it finish, and it starts anew.
            String name = activity.trim().split("\\s+")[0];
            for (int i = 0; i < task.size(); i++)
                if (task.get(i).activity().getClass().getName().equals(name)) {
                    for (int j = task.size() - 1; j >= i; j--) task.get(j).activity().finish();
                    break;
                }
            settle();
            top = top();
        }
        if (top != null && !activity.trim().contains("=")) {
            // The app's task is running: the launcher brings it to the front as it was left.
            if (top.stopped) {
                top.controller.restart();
                top.stopped = false;
            }
            top.controller.resume();
            System.out.println("(to the front: " + top.activity().getClass().getName() + ")");
            return;
        }
        if (!installed) {
            // Installed apps are signed: this build is signed with the stand-in's own certificate (the bank
            // stand-in's server certificate), which no check in the app knows.
            android.content.pm.PackageInfo info = shadowOf(app.getPackageManager())
                    .getInternalMutablePackageInfo(app.getPackageName());
            info.signatures = new android.content.pm.Signature[]{
                    new android.content.pm.Signature(BankServer.keyStore().getCertificate("server").getEncoded())};
            // As a phone does before the first screen: the app's content providers are created.
            for (android.content.pm.ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PROVIDERS | android.content.pm.PackageManager.GET_META_DATA).providers)
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class))
                        .create(provider);
            Robolectric.setupContentProvider(SmsInbox.class, "sms");
            // The phone has its Android id (Settings.Secure.ANDROID_ID), as every phone has.
            android.provider.Settings.Secure.putString(app.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID, "5a1e0c0ffee0d00d");
            // The phone has a fingerprint reader with one finger enrolled.
            fingerprintReader().setIsHardwareDetected(true);
            fingerprintReader().setDefaultFingerprints(1);
            // It has an accelerometer (the shake step moves it).
            shadowOf((android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                    .addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
            // Its speaker plays any sound the app plays (a scanner's beep).
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                    source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
            // What Splash does behind its signature check on a first launch: the transfer limits and error
            // texts are seeded from the app's assets,
            unnamed.TransactionRepository.getInstance().seedTransferLimits(app);
            unnamed.TransactionRepository.getInstance().seedErrorData();
            // the weekly push-key job is scheduled,
            com.lannedor.mbank.notification.WeeklyCheckingReceiver.scheduleWeeklyJob(app);
            // and, online, the remote config is fetched and stored (its service switches: bill inquiry, ...)
            unnamed.ConfigLoader.getInstance(app).load("MBank_Config_V2", unnamed.MBankConfig.class,
                    new com.lannedor.checkversionclient.IResponseCallback<unnamed.MBankConfig>() {
                        @Override
                        public void onResponse(com.lannedor.checkversionclient.Response<unnamed.MBankConfig> response) {
                            if (response.isSuccessful()) {
                                unnamed.PreferenceStore2.putObject("MBank_Config", response.body());
                                unnamed.SettingManager.getInstance().refreshMigrationStatus();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                        }
                    });
            installed = true;
        }
        // START ACTIVITY KEY=VALUE...: the extras that Splash hands the activity it opens (a deep link's page
        // id): a value ending in L is a long, other digits an int, anything else a string
        String[] words = activity.trim().split("\\s+");
        activity = words[0];
        String name = activity.isEmpty() ? System.getProperty("activity") : activity;
        Intent intent;
        if (name != null && !name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).setClassName(app, name);
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null)
                throw new IllegalStateException("no launcher activity in the manifest");
        }
        for (int i = 1; i < words.length; i++) {
            String key = words[i].substring(0, words[i].indexOf('=')), value = words[i].substring(key.length() + 1);
            if (value.matches("-?\\d+L")) intent.putExtra(key, Long.parseLong(value.substring(0, value.length() - 1)));
            else if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else intent.putExtra(key, value);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch(new IntentForResult(intent, -1));
    }

    /** A shake of the phone: the accelerometer reads rest (gravity), one jolt of 40 m/s², then rest again. */
    private void shake() {
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        android.hardware.Sensor accelerometer = sensors.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
        for (float z : new float[]{9.81f, 40f, 9.81f})
            shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0f, 0f, z})
                    .setTimestamp(System.nanoTime()).build());
    }

    /** The home key: the app's top activity pauses and stops; the app is in the background. */
    private void home() {
        Entry top = top();
        if (top == null || top.stopped)
            return;
        top.controller.pause().stop();
        top.stopped = true;
        System.out.println("(to the background: " + top.activity().getClass().getName() + ")");
    }

    /** A finger's swipe from right to left over the view: its list scrolls on by one page (its width). */
    private void swipe(String what) throws Exception {
        View view = find(what);
        if (view == null)
            throw new IllegalStateException("swipe: no visible view " + what);
        while (!view.canScrollHorizontally(1) && view.getParent() instanceof View)
            view = (View) view.getParent();
        try {
            view.getClass().getMethod("smoothScrollBy", int.class, int.class).invoke(view, view.getWidth(), 0);
        } catch (NoSuchMethodException e) {
            view.scrollBy(view.getWidth(), 0);
        }
    }

    /** The view that a tap or touch step names: NAME, or NAME #N for the N-th (see findNth). */
    private View findStep(String what) {
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+) #(\\d+)").matcher(what);
        return nth.matches() ? findNth(nth.group(1), Integer.parseInt(nth.group(2))) : find(what);
    }

    private void tap(String what) {
        View view = findStep(what);
        if (view == null)
            throw new IllegalStateException("tap: no visible view " + what);
        lastTapped = view;
        if (view instanceof EditText) {
            view.requestFocus();
            return;
        }
        View target = view;
        while (!target.isClickable()) {
            ViewParent parent = target.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            if (!(parent instanceof View)) {
                target = view;
                break;
            }
            target = (View) parent;
        }
        target.performClick();
    }

    /**
     * A finger on the view: it must have a size and lie on the screen (scrolled to, as a user scrolls), and a
     * touch at its middle must reach it (or the clickable view or list that holds it), not a view above it.
     */
    private void touch(String what) {
        View view = findStep(what);
        if (view == null)
            throw new AssertionError("touch: no visible view " + what);
        if (view.getWidth() == 0 || view.getHeight() == 0)
            throw new AssertionError("touch: " + what + " is 0 px (" + view.getWidth() + "x" + view.getHeight() + ")");
        View root = view.getRootView();
        Rect shown = new Rect();
        if (!onScreen(view, shown)) {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            settle();
            if (!onScreen(view, shown))
                throw new AssertionError("touch: " + what + " is off the screen");
        }
        // the view that a finger at its middle reaches: the deepest that took the touch down
        float x = shown.exactCenterX(), y = shown.exactCenterY();
        long now = SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        boolean taken = root.dispatchTouchEvent(down);
        View reached = root;
        for (Object target; reached instanceof ViewGroup
                && (target = ReflectionHelpers.getField(reached, "mFirstTouchTarget")) != null; )
            reached = ReflectionHelpers.getField(target, "child");
        View expected = view;
        while (!expected.isClickable() && !(expected.getParent() instanceof AdapterView) && expected.getParent() instanceof View)
            expected = (View) expected.getParent();
        if (!expected.isClickable() && expected.getParent() instanceof AdapterView)
            expected = (View) expected.getParent();
        boolean reaches = expected.isClickable() || expected instanceof AdapterView
                ? taken && (reached == expected || isInside(reached, expected)) : true;
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, reaches
                ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_CANCEL, x, y, 0);
        root.dispatchTouchEvent(up);
        if (!reaches)
            throw new AssertionError("touch: " + what + " is covered: the touch reached " + describe(taken ? reached : null));
        lastTapped = view;
    }

    /** Whether the view's middle lies on the screen, unclipped by its parents; its shown part (in its window). */
    private boolean onScreen(View view, Rect shown) {
        if (!view.getGlobalVisibleRect(shown))
            return false;
        Rect window = windowAt(view.getRootView());
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
                .contains(window.left + shown.centerX(), window.top + shown.centerY());
    }

    private static boolean isInside(View view, View group) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent())
            if (parent == group)
                return true;
        return false;
    }

    private String describe(View view) {
        if (view == null)
            return "no view";
        String name = (view.getClass().getName().replaceAll(".*[.$]", "") + " " + idName(view)).trim();
        return view instanceof TextView && ((TextView) view).getText().length() > 0
                ? name + " \"" + String.valueOf(((TextView) view).getText()).replace("\n", "\\n") + "\"" : name;
    }

    /**
     * Each visible view's place and size on the screen, in dp (x,y wxh), under its parent; a control (clickable,
     * a text, an image) that is 0 px is marked ZERO, one whose middle is off the screen or clipped away OFF.
     */
    private void layout() {
        float density = app.getResources().getDisplayMetrics().density;
        for (View root : roots()) {
            System.out.println("-- layout of " + root.getClass().getSimpleName());
            layout(root, windowAt(root), 1, density);
        }
    }

    private void layout(View view, Rect window, int depth, float density) {
        if (!view.isShown())
            return;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        boolean control = view.isClickable() || view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null;
        String mark = !control ? "" : view.getWidth() == 0 || view.getHeight() == 0 ? "ZERO "
                : !onScreen(view, new Rect()) ? "OFF " : "";
        System.out.println("  ".repeat(depth) + mark + describe(view) + " " + Math.round((window.left + at[0]) / density)
                + "," + Math.round((window.top + at[1]) / density) + " " + Math.round(view.getWidth() / density)
                + "x" + Math.round(view.getHeight() / density));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                layout(((ViewGroup) view).getChildAt(i), window, depth + 1, density);
    }

    private void type(String text) {
        View focused = null;
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0 && focused == null; i--)
            focused = roots.get(i).findFocus();
        EditText edit = focused instanceof EditText ? (EditText) focused
                : lastTapped instanceof EditText ? (EditText) lastTapped : null;
        if (edit == null)
            throw new IllegalStateException("type: no focused or tapped text field");
        for (char c : text.toCharArray()) {
            int start = Math.max(0, Math.min(edit.getSelectionStart(), edit.getSelectionEnd()));
            int end = Math.max(0, Math.max(edit.getSelectionStart(), edit.getSelectionEnd()));
            edit.getText().replace(start, end, String.valueOf(c));
        }
    }

    private void back() {
        List<View> roots = roots();
        if (roots.isEmpty())
            throw new IllegalStateException("back: nothing on the screen");
        View top = roots.get(roots.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Lets N ms pass, on the main looper's clock and in real time (background threads, the server). */
    private void waitFor(long ms) throws InterruptedException {
        for (long left = ms; left > 0; left -= 50) {
            long chunk = Math.min(50, left);
            Thread.sleep(chunk);
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(chunk));
            waited += chunk;
            fireDueAlarms();
        }
    }

    /** The time that the phone has lain idle: its alarm clock's wall time is ahead of the real one by it. */
    private long idled;

    /**
     * The alarm clock: the app's alarms that are due by the device's clock (RTC ones by the wall clock, the
     * others by the time since boot) go off; what they send reaches the app on the next idle pass.
     */
    private void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            boolean wall = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            if (alarm.getTriggerAtMs() <= (wall ? System.currentTimeMillis() + idled : SystemClock.elapsedRealtime()))
                alarms.fireAlarm(alarm);
        }
    }

    /**
     * The phone lies idle N ms: no real time passes. The device clock moves on (the main looper runs what
     * fell due), then the app's alarms now due fire and its scheduled jobs whose minimum latency is at most
     * N run, each once (a job that schedules itself again stays pending).
     */
    private void idle(long ms) {
        idled += ms;
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        List<JobInfo> pending = new ArrayList<>(jobs.getAllPendingJobs());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        fireDueAlarms();
        for (JobInfo job : pending) {
            if (job.getMinLatencyMillis() > ms)
                continue;
            jobs.cancel(job.getId());
            JobService service;
            try {
                service = (JobService) Robolectric.buildService(
                        Class.forName(job.getService().getClassName()).asSubclass(Service.class)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("idle: no job service " + job.getService(), e);
            }
            System.out.println("(job " + job.getId() + " runs: " + job.getService().getClassName() + ")");
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                    job.getClipData(), job.getClipGrantFlags(), false, false, false, null, null, null));
        }
    }

    private void shot(String file) throws Exception {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : roots()) {
            Rect at = windowAt(root);
            ViewGroup.LayoutParams params = root.getLayoutParams();
            if (params instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams window = (WindowManager.LayoutParams) params;
                if ((window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
                    canvas.drawColor(Color.argb((int) (window.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            canvas.translate(at.left, at.top);
            clearDisappearing(root);
            root.draw(canvas);
            canvas.restore();
        }
        // a web view's page, drawn as its text (the device has no web engine)
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setTextSize(14 * metrics.density);
        for (java.util.Map.Entry<android.webkit.WebView, String[]> page : pages.entrySet()) {
            if (!page.getKey().isShown())
                continue;
            int[] at = new int[2];
            page.getKey().getLocationOnScreen(at);
            float y = at[1] + 24 * metrics.density;
            for (String line : (page.getValue()[0] + "\n" + page.getValue()[1]).split("\n")) {
                canvas.drawText(line, at[0] + 8 * metrics.density, y, paint);
                y += 20 * metrics.density;
            }
        }
        File out = new File(file);
        if (out.getAbsoluteFile().getParentFile() != null)
            out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("(saved " + out + ")");
    }

    /** Where a window lies on the screen: its gravity and offset (a dialog in the middle), else the top left. */
    private Rect windowAt(View root) {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        Rect at = new Rect(0, 0, root.getWidth(), root.getHeight());
        if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams window = (WindowManager.LayoutParams) root.getLayoutParams();
            Gravity.apply(window.gravity, root.getWidth(), root.getHeight(),
                    new Rect(0, 0, metrics.widthPixels, metrics.heightPixels), window.x, window.y, at);
        }
        return at;
    }

    /**
     * A page that leaves with an exit animation (a popped fragment's view) is drawn until a frame ends
     * its animation; the device draws no frames (a shot draws at the last frame's time), so such views
     * go before a shot, as on a phone once the time that passed has ended their animations.
     */
    private static void clearDisappearing(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.clearDisappearingChildren();
            for (int i = 0; i < group.getChildCount(); i++) clearDisappearing(group.getChildAt(i));
        }
    }

    /**
     * The camera sees a QR code with this text: the shown barcode view gets ZXing's decode result, as its
     * decoder thread hands it over (a zxing_decode_succeeded message to the view's result handler).
     */
    private void scan(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collect(roots.get(i), found);
            for (View view : found) {
                if (view instanceof com.journeyapps.barcodescanner.BarcodeView) {
                    android.os.Handler.Callback decoded = ReflectionHelpers.getField(view, "resultCallback");
                    com.journeyapps.barcodescanner.BarcodeResult result = new com.journeyapps.barcodescanner.BarcodeResult(
                            new com.google.zxing.Result(text, null, null, com.google.zxing.BarcodeFormat.QR_CODE), null);
                    decoded.handleMessage(android.os.Message.obtain(null,
                            com.google.zxing.client.android.R.id.zxing_decode_succeeded, result));
                    return;
                }
            }
        }
        throw new AssertionError("scan: no barcode scanner on the screen");
    }

    private void push(String json) throws Exception {
        JSONObject message = new JSONObject(json);
        JSONObject data = message.optJSONObject("data") != null ? message.getJSONObject("data") : message;
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            bundle.putString(key, data.get(key).toString());
        }
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(event, 0);
        if (services.isEmpty())
            throw new IllegalStateException("push: no messaging service in the manifest");
        for (ResolveInfo info : services) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            Service service = Robolectric.buildService(type).create().get();
            ((FirebaseMessagingService) service).onMessageReceived(new RemoteMessage(bundle));
            service.onDestroy();
        }
    }

    /**
     * A push that the bank sends encrypted: the bank-server stand-in encrypts the message's extraData object
     * with the push key that the phone fetched and acknowledged; the push carries it as encryptedExtraData
     * with the key's encryptionVersion.
     */
    private void bankPush(String json) throws Exception {
        JSONObject message = new JSONObject(json);
        JSONObject data = message.optJSONObject("data") != null ? message.getJSONObject("data") : message;
        Object[] sealed = server.push.encrypt(data.getJSONObject("extraData").toString());
        data.put("extraData", new JSONObject().put("encryptionVersion", sealed[1]).put("encryptedExtraData", sealed[0]));
        push(message.toString());
    }

    /** The phone's network (mobile data) off or on again; text messages go either way. */
    private void network(boolean on) {
        android.net.ConnectivityManager manager = app.getSystemService(android.net.ConnectivityManager.class);
        if (on) {
            shadowOf(manager).setActiveNetworkInfo(network);
        } else {
            network = manager.getActiveNetworkInfo();
            shadowOf(manager).setActiveNetworkInfo(null);
        }
    }

    /**
     * An SMS that the app sent (SmsManager.sendTextMessage): the radio reports it sent (the app's sent
     * intent with RESULT_OK), and one to the bank's SMS banking number is answered by it, a second later.
     */
    private boolean sendSms() {
        org.robolectric.shadows.ShadowSmsManager radio = shadowOf(android.telephony.SmsManager.getDefault());
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams sent = radio.getLastSentTextMessageParams();
        if (sent == null)
            return false;
        radio.clearLastSentTextMessageParams();
        System.out.println("(sms sent to " + sent.getDestinationAddress() + ")");
        if (sent.getSentIntent() != null)
            app.sendOrderedBroadcast(shadowOf(sent.getSentIntent()).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
        try {
            String answer = smsBanking.answer(sent.getDestinationAddress(), sent.getText());
            if (answer != null)
                incomingSms.add(new String[]{bankserver.SmsHandlers.FROM, answer, String.valueOf(waited + 1000), "data"});
        } catch (Exception e) {
            throw new IllegalStateException("sms banking: " + e, e);
        }
        return true;
    }

    /**
     * An incoming SMS, as the phone broadcasts it: SMS_RECEIVED with 3GPP SMS-DELIVER PDUs, or for a data
     * SMS (the bank's SMS banking answers) DATA_SMS_RECEIVED with the same PDUs.
     */
    private void deliverSms(String from, String body, boolean data) throws Exception {
        List<byte[]> pdus = new ArrayList<>();
        for (int i = 0; i == 0 || i < body.length(); i += 70)
            pdus.add(pdu(from, body.substring(i, Math.min(body.length(), i + 70))));
        // (a phone gives a data SMS the address sms://localhost:1400; Robolectric registers the manifest's
        // receivers by their actions alone, and an intent with an address would match none of them)
        Intent intent = new Intent(data ? Telephony.Sms.Intents.DATA_SMS_RECEIVED_ACTION : Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", pdus.toArray(new Object[0]));
        intent.putExtra("format", "3gpp");
        android.content.ContentValues message = new android.content.ContentValues();
        message.put("address", from);
        message.put("body", body);
        message.put("date", System.currentTimeMillis());
        if (!data) // a data SMS goes to the app alone, not to the inbox
            app.getContentResolver().insert(android.net.Uri.parse("content://sms/inbox"), message);
        app.sendOrderedBroadcast(intent, null);
    }

    private static byte[] pdu(String from, String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                                    // no service-centre address
        pdu.write(0x04);                                    // SMS-DELIVER, no more messages
        String digits = from.startsWith("+") ? from.substring(1) : from;
        if (digits.matches("[0-9]+")) {
            pdu.write(digits.length());
            pdu.write(from.startsWith("+") ? 0x91 : 0x81);  // international / unknown numbering
            pdu.write(semiOctets(digits.length() % 2 == 0 ? digits : digits + "F"));
        } else {                                            // alphanumeric sender, GSM 7-bit packed
            byte[] packed = GsmAlphabet.stringToGsm7BitPacked(from);
            pdu.write((packed[0] * 7 + 3) / 4);
            pdu.write(0xD0);
            pdu.write(packed, 1, packed.length - 1);
        }
        pdu.write(0x00);                                    // protocol identifier
        pdu.write(0x08);                                    // UCS-2
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        pdu.write(semiOctets(String.format("%02d%02d%02d%02d%02d%02d00", now.get(Calendar.YEAR) % 100,
                now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), now.get(Calendar.SECOND))));
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text);
        return pdu.toByteArray();
    }

    /** BCD with the two digits of each octet swapped, as 3GPP TS 23.040 writes numbers and times. */
    private static byte[] semiOctets(String digits) {
        byte[] out = new byte[digits.length() / 2];
        for (int i = 0; i < out.length; i++)
            out[i] = (byte) (Character.digit(digits.charAt(2 * i + 1), 16) << 4 | Character.digit(digits.charAt(2 * i), 16));
        return out;
    }

    // --- the task: following started and finished activities ---------------------------------------

    /**
     * Runs the main looper until nothing more happens: activities started and finished, then SMS in
     * (a message comes after what the app was already doing, such as asking for permissions).
     */
    private void settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
            if (next != null) {
                launch(next);
                continue;
            }
            if (finishActivities())
                continue;
            if (sendSms())
                continue;
            if (loadPages())
                continue;
            if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
                // The app killed its own process: its activities go, without results.
                for (int i = task.size() - 1; i >= 0; i--) {
                    Entry entry = task.remove(i);
                    if (!entry.stopped)
                        entry.controller.pause();
                    close(entry);
                }
                ShadowProcess.clearKilledProcesses();
                System.out.println("(the app's process ended)");
                continue;
            }
            String[] sms = incomingSms.peek();
            if (sms == null || Long.parseLong(sms[2]) > waited)
                return;
            incomingSms.poll();
            try {
                deliverSms(sms[0], sms[1], sms.length > 3);
            } catch (Exception e) {
                throw new IllegalStateException("sms: " + e, e);
            }
        }
    }

    /**
     * A web view that was told to load an address gets the page from the network (the stand-ins) and
     * its client hears that the page started and finished, as on a phone; the page's text is shown.
     */
    private boolean loadPages() {
        boolean loaded = false;
        for (View root : roots()) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View view : views) {
                if (!(view instanceof android.webkit.WebView))
                    continue;
                String url = shadowOf((android.webkit.WebView) view).getLastLoadedUrl();
                String[] page = pages.get(view);
                if (url == null || page != null && page[0].equals(url))
                    continue;
                PostingWebView shadow = Shadow.extract(view);
                pages.put((android.webkit.WebView) view, new String[]{url, fetch(url, url.equals(shadow.postedUrl) ? shadow.postData : null)});
                shadowOf((android.webkit.WebView) view).performSuccessfulPageLoadClientCallbacks();
                loaded = true;
            }
        }
        return loaded;
    }

    /** The page's text: its tags dropped, one line a paragraph. A page that the app posted to gets the form body. */
    private static String fetch(String url, byte[] form) {
        try {
            java.io.InputStream in;
            if (url.startsWith("file:///android_asset/")) {
                // The app's own asset, as the phone's web view reads it from the package.
                in = org.robolectric.RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length()));
            } else {
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                if (form != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.getOutputStream().write(form);
                }
                in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            }
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return html.replaceAll("(?s)<head>.*</head>", "").replaceAll("<(p|h1|li|br)[^>]*>", "\n")
                    .replaceAll("<[^>]*>", "").replace("&amp;", "&").replaceAll("\n\\s*\n+", "\n").trim();
        } catch (Exception e) {
            return "(page not loaded: " + e + ")";
        }
    }

    /** Whether a page that a visible web view shows has that text. */
    private boolean webShows(String what) {
        for (java.util.Map.Entry<android.webkit.WebView, String[]> page : pages.entrySet())
            if (page.getKey().isShown() && page.getValue()[1].contains(what))
                return true;
        return false;
    }

    private void launch(IntentForResult started) {
        Intent intent = started.intent;
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            // The phone's permission dialog, answered as a user who allows.
            String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(app).grantPermissions(names);
            System.out.println("(permissions allowed: " + String.join(", ", names) + ")");
            // The grant comes back as the phone's permission controller returns it: as the request's result,
            // which the activity dispatches (and so ends its pending request) before onRequestPermissionsResult.
            shadowOf(task.get(task.size() - 1).activity()).receiveResult(intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null)
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            outside.add(intent.getAction() + " " + intent.getDataString());
            System.out.println("(opens outside the app: " + intent.getAction() + " " + intent.getDataString() + ")");
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry entry : task)
                entry.activity().finish();
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = task.size() - 1; i >= 0; i--) {
                Entry entry = task.get(i);
                if (entry.activity().getClass().getName().equals(component.getClassName())) {
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        for (int j = i + 1; j < task.size(); j++)
                            task.get(j).activity().finish();
                        finishActivities();
                        entry.controller.newIntent(intent);
                        return;
                    }
                    for (int j = i; j < task.size(); j++)
                        task.get(j).activity().finish();
                    break;
                }
            }
        }
        Entry below = top();
        if (below != null && !below.stopped)
            below.controller.pause();
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity class " + component.getClassName(), e);
        }
        System.out.println("(starts " + component.getClassName() + ")");
        boolean exited = false;
        try {
            task.add(new Entry(Robolectric.buildActivity(type, new Intent(intent).setComponent(component)).setup(), started));
        } catch (RuntimeException e) {
            if (!exited(e))
                throw e;
            // System.exit while the activity started: checkExit has ended the app's process with it.
            System.out.println("(" + APP_EXIT + ")");
            exited = true;
        }
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
        if (!exited)
            finishActivities();
    }

    /**
     * Destroys finished activities; when the top one goes, the one below gets its result and resumes,
     * unless it is finishing too: that one is only destroyed, as on a phone.
     */
    private boolean finishActivities() {
        boolean changed = false;
        for (int i = task.size() - 1; i >= 0; i--) {
            Entry entry = task.get(i);
            if (!entry.activity().isFinishing())
                continue;
            changed = true;
            boolean wasTop = i == task.size() - 1;
            task.remove(i);
            if (!entry.stopped)
                entry.controller.pause();
            Entry below = wasTop && top() != null && !top().activity().isFinishing() ? top() : null;
            if (below != null) {
                // as on a phone, a stopped activity restarts (onStart) before its result and then resumes
                if (below.stopped) {
                    below.controller.restart();
                    below.stopped = false;
                }
                if (entry.started.requestCode >= 0)
                    shadowOf(below.activity()).receiveResult(entry.started.intent,
                            shadowOf(entry.activity()).getResultCode(), shadowOf(entry.activity()).getResultIntent());
                below.controller.resume();
            }
            close(entry);
            System.out.println("(finished " + entry.activity().getClass().getName() + ")");
        }
        return changed;
    }

    /**
     * Stops (if still started) and destroys a paused activity; a dialog that it left open (a leaked window)
     * goes with it, as the platform does.
     */
    private static void close(Entry entry) {
        if (!entry.stopped)
            entry.controller.stop();
        IBinder token = entry.activity().getWindow().getAttributes().token;
        entry.controller.destroy();
        if (token == null)
            return;
        List<View> views = new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
        for (View root : views) {
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) root.getLayoutParams()).token == token)
                WindowManagerGlobal.getInstance().removeView(root, true);
        }
    }

    private Entry top() {
        return task.isEmpty() ? null : task.get(task.size() - 1);
    }

    // --- the screen ----------------------------------------------------------------------------------

    /** The visible windows, bottom first: the top activity's and the dialogs and pop-ups above it. */
    private List<View> roots() {
        List<View> hidden = new ArrayList<>();
        for (Entry entry : task) {
            if (entry != top() && entry.activity().getWindow() != null)
                hidden.add(entry.activity().getWindow().peekDecorView());
        }
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<View> roots = new ArrayList<>();
        for (View root : views) {
            if (!hidden.contains(root) && root.isAttachedToWindow() && root.getVisibility() == View.VISIBLE)
                roots.add(root);
        }
        return roots;
    }

    /** The first visible view (top window first) with that id name, or else a text view with that text. */
    private View find(String what) {
        List<View> roots = roots();
        int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
        if (id == 0)
            id = app.getResources().getIdentifier(what, "id", "android");
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collect(roots.get(i), found);
            for (View view : found) {
                if (id != 0 && view.getId() == id)
                    return view;
            }
            for (View view : found) {
                if (view instanceof TextView && what.equals(String.valueOf(((TextView) view).getText())))
                    return view;
            }
            for (View view : found) { // an empty text field by its hint, an icon by its label
                if (view instanceof android.widget.EditText && ((TextView) view).getText().length() == 0
                        && what.equals(String.valueOf(((TextView) view).getHint()))
                        || !(view instanceof TextView) && what.equals(String.valueOf(view.getContentDescription())))
                    return view;
            }
        }
        return null;
    }

    /**
     * The n-th visible view (from 1; top window first, then in layout order) with that id name, or, where the
     * name is no id, the n-th visible text view showing it.
     */
    private View findNth(String idName, int n) {
        // digits are no id name (getIdentifier takes them for the number itself): a day's number, say
        int id = idName.matches("\\d+") ? 0 : app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collect(roots.get(i), found);
            for (View view : found)
                if ((id != 0 ? view.getId() == id
                        : view instanceof TextView && idName.equals(String.valueOf(((TextView) view).getText()))) && --n == 0)
                    return view;
        }
        return null;
    }

    private static void collect(View view, List<View> out) {
        if (!view.isShown())
            return;
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), out);
        }
    }

    private void printScreen() {
        Entry top = top();
        System.out.println("== " + (top == null ? "(no activity)" : top.activity().getClass().getName()));
        for (View root : roots()) {
            if (top == null || root != top.activity().getWindow().peekDecorView())
                System.out.println("-- window " + root.getClass().getSimpleName());
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View view : views) {
                if (view instanceof android.webkit.WebView && pages.get(view) != null) {
                    System.out.println("  web " + pages.get(view)[0]);
                    for (String line : pages.get(view)[1].split("\n"))
                        System.out.println("    " + line);
                }
                if (!(view instanceof TextView))
                    continue;
                TextView text = (TextView) view;
                String shown = String.valueOf(text.getText());
                if (view instanceof EditText)
                    shown = "[" + (shown.isEmpty() && text.getHint() != null ? "hint: " + text.getHint() : shown) + "]";
                else if (shown.isEmpty())
                    continue;
                if (view instanceof CompoundButton)
                    shown = (((CompoundButton) view).isChecked() ? "(x) " : "( ) ") + shown;
                System.out.println("  " + idName(view) + shown.replace("\n", "\\n"));
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            Object text = toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText()
                    : ReflectionHelpers.getField(shadowOf(toast), "text");
            System.out.println("  toast: " + String.valueOf(text).replace("\n", "\\n"));
        }
        // the active ones are not in the order they came: new are those whose tag and id were not seen before
        for (android.service.notification.StatusBarNotification posted :
                app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (!notificationsSeen.add(posted.getTag() + "/" + posted.getId()))
                continue;
            Bundle extras = posted.getNotification().extras;
            System.out.println("  notification: " + extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** "#name " for a view whose id is a resource's, else empty (no id, or one made in code). */
    private String idName(View view) {
        if (view.getId() != View.NO_ID && view.getId() >>> 24 != 0) {
            try {
                return "#" + app.getResources().getResourceEntryName(view.getId()) + " ";
            } catch (RuntimeException e) {
                // an id made in code
            }
        }
        return "";
    }

    /** Whether a notification in the shade has the text in its title or text. */
    private boolean notified(String text) {
        for (android.service.notification.StatusBarNotification posted :
                app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            if (String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE)).contains(text)
                    || String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text))
                return true;
        }
        return false;
    }
}
