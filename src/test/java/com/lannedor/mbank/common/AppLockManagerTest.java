package com.lannedor.mbank.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import unnamed.SettingManager;

/**
 * The app lock that FlutterActivity and AppScreenStateReceiver drive. DateUtils is instrumented so
 * that its System.currentTimeMillis reads Robolectric's clock, which the tests advance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "unnamed.DateUtils")
public class AppLockManagerTest {
    private AppLockManager lock;

    @Before
    public void fresh() {
        SettingManager.clearInstance("test");
        AppLockManager.instance = null;
        lock = AppLockManager.getInstance();
    }

    @Test
    public void forcedLockHoldsUntilReset() {
        lock.forceLock();
        assertTrue(lock.shouldLock());
        lock.reset();
        assertFalse(lock.shouldLock());
    }

    /** With auto login and app lock on, a pause locks once 120000 ms have passed. */
    @Test
    public void recordedPauseLocksAfterTwoMinutes() {
        SettingManager.getInstance().setAutoLoginEnabled(true);
        SettingManager.getInstance().setAppLockEnabled(true);
        lock.recordPauseTime();
        ShadowSystemClock.advanceBy(Duration.ofMillis(119999));
        assertFalse(lock.shouldLock());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(lock.shouldLock());
    }

    /** Without both settings no pause is recorded, so two minutes in the background do not lock. */
    @Test
    public void pauseIsNotRecordedWithoutBothSettings() {
        SettingManager.getInstance().setAutoLoginEnabled(true);
        lock.recordPauseTime();
        ShadowSystemClock.advanceBy(Duration.ofMillis(120000));
        assertFalse(lock.shouldLock());

        lock.reset();
        SettingManager.getInstance().setAutoLoginEnabled(false);
        SettingManager.getInstance().setAppLockEnabled(true);
        lock.recordPauseTime();
        ShadowSystemClock.advanceBy(Duration.ofMillis(120000));
        assertFalse(lock.shouldLock());
    }
}
