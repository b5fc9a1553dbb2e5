package unnamed;

import com.lannedor.mbank.MBankApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hand-written implementation of AppComponent, in the shape Dagger generates: builder(),
 * application(app), build(). The component has no modules, so each provision is the app's own
 * singleton, made on first request (AnalyticsTracker reads the component back when it is made, so
 * nothing is made inside build()).
 */
public final class DaggerAppComponent implements AppComponent {
    private final MBankApplication application;
    private AnalyticsTracker analyticsTracker;
    private ApiService apiService;
    private ApiInterface apiInterface;
    private FirebaseAnalytics analytics;
    private DataManager dataManager;
    private LinkRepository linkRepository;
    private BillFinesRepository billFinesRepository;

    private DaggerAppComponent(MBankApplication application) {
        this.application = application;
    }

    public static AppComponent.AppComponentBuilder builder() {
        return new Builder();
    }

    @Override
    public synchronized AnalyticsTracker getAnalyticsTracker() {
        if (analyticsTracker == null)
            analyticsTracker = AnalyticsTracker.getInstance();
        return analyticsTracker;
    }

    @Override
    public synchronized ApiService getApiService() {
        if (apiService == null)
            apiService = ApiClient.getInstance().create(ApiService.class);
        return apiService;
    }

    @Override
    public synchronized ApiInterface getApiInterface() {
        if (apiInterface == null)
            apiInterface = ApiClient.getInstance().create(ApiInterface.class);
        return apiInterface;
    }

    @Override
    public SettingManager getSettingsManager() {
        return SettingManager.getInstance();
    }

    @Override
    public synchronized FirebaseAnalytics getAnalytics() {
        if (analytics == null)
            analytics = FirebaseAnalytics.getInstance(application);
        return analytics;
    }

    @Override
    public synchronized DataManager getDataManager() {
        if (dataManager == null)
            dataManager = new DataManager(getAnalyticsTracker());
        return dataManager;
    }

    @Override
    public CacheFileManager getCacheManager() {
        return CacheFileManager.getInstance();
    }

    @Override
    public SessionIdManager getSessionManager() {
        return SessionIdManager.getInstance();
    }

    @Override
    public synchronized LinkRepository getLinkRepository() {
        if (linkRepository == null)
            linkRepository = new LinkRepository(getApiInterface());
        return linkRepository;
    }

    @Override
    public synchronized BillFinesRepository getBillFinesRepository() {
        if (billFinesRepository == null)
            billFinesRepository = new BillFinesRepository();
        return billFinesRepository;
    }

    private static final class Builder implements AppComponent.AppComponentBuilder {
        private MBankApplication application;

        @Override
        public AppComponent.AppComponentBuilder application(MBankApplication application) {
            if (application == null)
                throw new NullPointerException("application");
            this.application = application;
            return this;
        }

        /**
         * Throws IllegalStateException when application(...) was not called, as Dagger's does.
         */
        @Override
        public AppComponent build() {
            if (application == null)
                throw new IllegalStateException(MBankApplication.class.getCanonicalName() + " must be set");
            return new DaggerAppComponent(application);
        }
    }
}
