/*
 * Stand-in for the Metrix SDK (ir.metrix.sdk; not served by Maven Central), written from this
 * project's calls. Sends nothing: it records the event slugs and opened deep links in order, for
 * tests to read.
 */
package ir.metrix.sdk;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Metrix {
    private static final Metrix instance = new Metrix();
    private MetrixConfig config;
    public final List<String> recorded = Collections.synchronizedList(new ArrayList<>());

    public static void onCreate(MetrixConfig config) {
        instance.config = config;
    }

    public static Metrix getInstance() {
        return instance;
    }

    public void newEvent(String slug) {
        recorded.add("event:" + slug);
    }

    public void appWillOpenUrl(Uri uri) {
        recorded.add("deeplink:" + uri);
    }
}
