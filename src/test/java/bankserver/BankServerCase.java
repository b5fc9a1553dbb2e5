package bankserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.readystatesoftware.chuck.internal.data.ChuckContentProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import unnamed.ApiClient;
import unnamed.ApiClient3;
import unnamed.SettingManager;

/** A test against the bank-server stand-in on loopback over TLS, its CA trusted as one installed on a phone. */
@RunWith(RobolectricTestRunner.class)
public abstract class BankServerCase {
    protected static BankServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BankServer();
        server.start();
        BankServer.installTrust();
        SSLContext.getDefault().createSSLEngine();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * As on a phone, the network log library's store is up before the first call. The settings cache and the
     * clients outlive a test's application (and its trust): each test starts with its own.
     */
    @Before
    public void installProviders() {
        Robolectric.setupContentProvider(ChuckContentProvider.class, "com.lannedor.mbank.sina.chuck.provider");
        forgetSettingsAndClients();
    }

    @After
    public void forgetSettingsAndClients() {
        SettingManager.clearInstance("test");
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
        ReflectionHelpers.setStaticField(ApiClient3.class, "instance", null);
    }

    /** Lets the main thread run, and time pass, until the bank's answer has done its work (at most 10 s). */
    protected static void awaitAnswer(BooleanSupplier answered) throws InterruptedException {
        for (int i = 0; i < 200 && !answered.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
