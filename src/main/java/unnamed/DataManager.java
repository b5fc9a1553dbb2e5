package unnamed;

import android.app.Activity;

import com.lannedor.mbank.firebase.model.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The screens' analytics entry (BaseFragment and the dialogs): passes events and screen names on
 * to the AnalyticsTracker of the application component.
 */
public class DataManager {
    private final AnalyticsTracker analyticsTracker;

    public DataManager(AnalyticsTracker analyticsTracker) {
        this.analyticsTracker = analyticsTracker;
    }

    /**
     * Sent only when the level passes the configured event-logging limit.
     */
    public void logEvent(CustomEvent.EventLoggingLevel level, CustomEvent.AnalyticsEvent event) {
        analyticsTracker.logWithLevel(level, event);
    }

    public void logEvent(CustomEvent.TypedEvent event) {
        analyticsTracker.logEvent(event);
    }

    /**
     * Logged as a custom event: the action, with the category as its channel and the label as its
     * value.
     */
    public void logEvent(String categoryId, String actionId, String label) {
        analyticsTracker.logCustomEvent(new CustomEventData(actionId, categoryId, label));
    }

    public void logScreen(Activity activity, String tag, String screenName) {
        FirebaseAnalytics analytics = analyticsTracker.getAnalytics();
        if (activity != null && analytics != null)
            analytics.setCurrentScreen(activity, screenName, tag);
    }
}
