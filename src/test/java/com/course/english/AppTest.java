package com.course.english;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import com.course.english.activity.MainActivity;
import com.course.english.utils.AdHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the launcher does. The app's static state outlives a test, so it is reset
 * here, and the activity is torn down after each test so that its receivers go with it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<? extends Activity> controller;
    protected MainActivity activity;

    @Before
    public void resetState() {
        AdHelper.interstitialAd = null;
        AdHelper.adLoaded = false;
        AdHelper.isInitialized = false;
        AdHelper.bannerPending = false;
        AdHelper.adState = 0;
        MainActivity.breakTimerItem = null;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle();
        }
    }

    /** Installs the app as the given installer would, then starts it from the launcher. */
    protected void launch(String installer) throws ClassNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.course.english", installer);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.course.english");
        controller = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        idle();
        activity = (MainActivity) controller.get();
    }

    /** Chooses the item in the drawer, as a tap on it does. */
    protected void select(int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
