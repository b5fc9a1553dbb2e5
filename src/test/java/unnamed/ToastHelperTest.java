package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The toast that repeats every second while its mode lasts. */
@RunWith(RobolectricTestRunner.class)
public class ToastHelperTest {

    @Test
    public void theRepeatingToastEndsWithItsScreen() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        new ToastHelper(screen.get(), "Exchanging key").showToast(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.pause().stop().destroy();
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
