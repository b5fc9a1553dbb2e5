/*
 * Stand-in for the Metrix SDK (ir.metrix.sdk; not served by Maven Central), written from this
 * project's calls.
 */
package ir.metrix.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
