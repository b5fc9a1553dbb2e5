/*
 * Stand-in for the Metrix SDK (ir.metrix.sdk; not served by Maven Central), written from this
 * project's calls. Holds the settings; nothing is sent.
 */
package ir.metrix.sdk;

import android.app.Application;

public class MetrixConfig {
    final Application application;
    final String appId;
    boolean loggingEnabled;
    String store;
    OnDeeplinkResponseListener deeplinkResponseListener;

    public MetrixConfig(Application application, String appId) {
        this.application = application;
        this.appId = appId;
    }

    public void enableLogging(boolean enabled) {
        loggingEnabled = enabled;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
        deeplinkResponseListener = listener;
    }
}
