/*
 * Drives the main screen's ad flow. The local broadcast "mainactivity" starts a break whose
 * countdown shows in a toolbar item, and the ads reload when it ends. Ad type "0" skips that
 * reload, loads fail with no network, and stopping in the background drops a pending banner. Time
 * moves only when the main looper is idled, so each test moves the clock forward itself.
 */
package com.course.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.course.english.activity.MainActivity;
import com.course.english.utils.AdHelper;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class AdsTest extends AppTest {
    /**
     * This is the same file AdPrefs uses, so tests can seed ad_type here and check for
     * break_ended_at.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);

    /**
     * Returns the first child of the banner holder, or null when no banner has been added.
     */
    private View banner() {
        return ((ViewGroup) activity.findViewById(R.id.llytAddView)).getChildAt(0);
    }

    /** Starts the break, then lets the given time pass. */
    private void breakFor(int seconds) {
        // Runs AsyncTask work on the calling thread, so TimestampSyncTask stores its time and
        // sends "refresh" within the idled time.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("mainactivity"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void breakTimerCountsDownThenTheScreenReloadsItsAds() throws Exception {
        launch("com.android.vending");
        View banner = banner();
        Object interstitial = AdHelper.interstitialAd;
        // The break is still heard after the app has been in the background.
        controller.pause().stop().restart().resume();
        breakFor(11);
        assertTrue(MainActivity.breakTimerItem.isVisible());
        assertEquals("50", MainActivity.breakTimerItem.getTitle().toString());
        assertFalse(MainActivity.timerFinished);

        // This brings the total to 11 + 50 = 61 seconds, past the 60000 ms default of
        // getTimerMillis, so the break ends: the end time is stored and the banner and
        // interstitial are replaced by new objects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertTrue(MainActivity.timerFinished);
        assertTrue(prefs.contains("break_ended_at"));
        assertNotSame(banner, banner());
        assertNotSame(interstitial, AdHelper.interstitialAd);
        assertTrue(AdHelper.adLoaded);
    }

    @Test
    public void adTypeZeroSyncsNothingAtTheEndOfTheBreak() throws Exception {
        prefs.edit().putString("ad_type", "0").commit();
        launch("com.android.vending");
        View banner = banner();
        // 61 seconds is past the one-minute default, yet with ad type "0" the break is expected
        // never to finish, to store nothing and to keep the same banner.
        breakFor(61);
        assertFalse(MainActivity.timerFinished);
        assertFalse(prefs.contains("break_ended_at"));
        assertSame(banner, banner());
    }

    @Test
    public void withoutANetworkNoAdLoadsAndTheStartResetsTheAdState() throws Exception {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Set to 1 first so the assertion below shows that the start resets it to 0.
        AdHelper.adState = 1;
        launch("com.android.vending");
        assertEquals(0, AdHelper.adState);
        // With no active network every load fails, so no banner is added and no interstitial is
        // marked loaded; each failure also clears bannerPending, through the last retry.
        assertNull(banner());
        assertFalse(AdHelper.adLoaded);
        assertFalse(AdHelper.bannerPending);
    }

    @Test
    public void stoppingInTheBackgroundDropsAPendingBanner() throws Exception {
        launch("com.android.vending");
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.course.english";
        // A cached importance makes isAppInForeground find this process and return false when the
        // activity stops.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        AdHelper.bannerPending = true;
        controller.pause().stop();
        assertFalse(AdHelper.bannerPending);
        assertEquals(1, AdHelper.adState);
    }
}
