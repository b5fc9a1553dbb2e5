/*
 * Sets up process-wide state when the app starts. It loads a native library at class
 * initialisation, installs MultiDex and builds the Dagger component once. In onCreate it publishes
 * the application and its context through static fields and loads three font weights, then runs
 * the app initialiser, Metrix tracking and the saved night mode. Static getters expose the fonts
 * and the component, which stay null until onCreate has run.
 */
package com.lannedor.mbank;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.enums.UserStatus;
import com.lannedor.mbank.sina.R;

import ir.metrix.sdk.Metrix;
import ir.metrix.sdk.MetrixConfig;

import unnamed.AppComponent;
import unnamed.AppInitializer;
import unnamed.DaggerAppComponent;
import unnamed.PreferenceStore;
import unnamed.PresenterHolder;
import unnamed.SettingManager;
import unnamed.TypefaceManager;

public class MBankApplication extends Application {
    /**
     * A per-application holder, reached from any context through getAppState.
     */
    public            PresenterHolder appState = new PresenterHolder();
    public static     Context         appContext;
    public static     MBankApplication instance;
    public static     MBankApplication application;
    public static     AppComponent   appComponent;
    public static     Typeface       fontLight;
    public static     Typeface       fontMedium;
    public static     Typeface       fontRegular;

    static {
        // Runs when the class is first initialised, before attachBaseContext; a missing library
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Any type other than LIGHT or MEDIUM gets the regular font.
     */
    public static Typeface getTypeface(FontType fontType) {
        switch (fontType) {
            case LIGHT:
                return fontLight;
            case MEDIUM:
                return fontMedium;
            default:
                return fontRegular;
        }
    }

    public static Typeface getTypeFace(FontType fontType) {
        return getTypeface(fontType);
    }

    /**
     * Casts the context's application context, so this works only when that application is this
     * class.
     */
    public static PresenterHolder getAppState(Context context) {
        return ((MBankApplication) context.getApplicationContext()).appState;
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    public static AppComponent getComponent() {
        return appComponent;
    }

    public final void initAppComponent(){
        // Guarding on the static field keeps a single component even if initAppComponent is called
        // again.
        if (appComponent==null) {
            AppComponent.AppComponentBuilder appComponentBuilder = DaggerAppComponent.builder();
            appComponentBuilder.application(this);
            appComponent = appComponentBuilder.build();
        }

    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public final void initMetrix() {
        String metrixTrackingAppId = this.getString(R.string.metrix_tracking_app_id);
        // An empty tracking id skips Metrix setup entirely.
        if (metrixTrackingAppId.length() > 0) {
            MetrixConfig config = new MetrixConfig(this, metrixTrackingAppId);
            config.enableLogging(false);
            config.setStore(this.getString(R.string.market_name));

            config.setOnDeeplinkResponseListener(uri -> {
                // Guest and bank users clear the stored push user and the listener returns true;
                // any other status stores the deeplink URI and returns false.
                UserStatus userStatus = SettingManager.getInstance().getUserStatus();
                if(userStatus == UserStatus.Guest || userStatus == UserStatus.BankUser) {
                    PreferenceStore.setPushUser(null);
                    return true;
                } else {
                    PreferenceStore.setPushUser(uri.toString());
                    return false;
                }

            });
            Metrix.onCreate(config);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initAppComponent();

        appContext = getApplicationContext();
        instance = this;
        application = this;

        // Fonts load before TypefaceManager.init, which receives the light font; a missing asset
        // makes createFromAsset throw and stops startup.
        fontLight = Typeface.createFromAsset(appContext.getAssets(), "fonts/sans_l.ttf");
        fontMedium = Typeface.createFromAsset(appContext.getAssets(), "fonts/sans_m.ttf");
        fontRegular = Typeface.createFromAsset(appContext.getAssets(), "fonts/sans_n.ttf");

        TypefaceManager.instance.init(this, getTypeface(FontType.LIGHT), true);

        AppInitializer.init(this);

        initMetrix();

        AppCompatDelegate.setDefaultNightMode(PreferenceStore.getThemeMode());


    }
    
}
