package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start-up's version check: the newest code that the last check stored against the installed one. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {

    @Test
    public void onlyAStoredCodeAboveTheInstalledOneIsAnUpdate() {
        Context context = RuntimeEnvironment.getApplication();
        int installed = DeviceUtil.getInstance(context).getVersionCode();
        PreferenceStore.setLastVersionCheck(installed + 5);
        VersionInfo newer = VersionChecker.INSTANCE.getVersionInfoObservable(context).blockingFirst();
        assertTrue(newer.isUpdateAvailable());
        assertEquals(installed + 5, newer.getVersionCode());
        PreferenceStore.setLastVersionCheck(installed);
        VersionInfo same = VersionChecker.INSTANCE.getVersionInfoObservable(context).blockingFirst();
        assertFalse(same.isUpdateAvailable());
        assertEquals(installed, same.getVersionCode());
    }
}
