/*
 * Declares a Dagger singleton component that exposes app-wide services, managers and repositories
 * through getter methods; it is created through its builder, which needs the application instance.
 */
package unnamed;

import com.lannedor.mbank.MBankApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.BindsInstance;
import dagger.Component;

import javax.inject.Singleton;

@Singleton @Component
public interface AppComponent {

    @Component.Builder
    interface AppComponentBuilder {
        AppComponent build();

        /**
         * The application passed here becomes injectable into the graph; Dagger's generated
         * build() throws if it was never set.
         */
        @BindsInstance
        AppComponentBuilder application(MBankApplication application);
    }

    AnalyticsTracker getAnalyticsTracker();

    ApiService getApiService();

    ApiInterface getApiInterface();

    SettingManager getSettingsManager();

    FirebaseAnalytics getAnalytics();

    DataManager getDataManager();

    CacheFileManager getCacheManager();

    SessionIdManager getSessionManager();

    LinkRepository getLinkRepository();

    BillFinesRepository getBillFinesRepository();


}
