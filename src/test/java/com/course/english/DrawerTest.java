/*
 * Checks the navigation drawer after a launch recorded as installed from Google Play: each item's
 * screen and title, the store links that share, rate and more-apps open, how Back goes from an
 * open drawer to the home list and then finishes, and the start-up request for storage and phone
 * permissions. select idles the main looper, so the fragment change or activity start has happened
 * before each assertion.
 */
package com.course.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.course.english.activity.MainActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class DrawerTest extends AppTest {
    /**
     * The two permissions in the order the app requests them; the answers below give results in
     * this same order.
     */
    private static final String[] BOTH = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Web form of the store page: share sends it as text, and rate is expected to fall back to it
     * when no store app resolves.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.course.english";

    @Before
    public void start() throws Exception {
        launch("com.android.vending");
    }

    private String title() {
        return MainActivity.toolbar.getTitle().toString();
    }

    @Test
    public void favouriteOpensTheLessonListUnderItsTitle() {
        select(R.id.nav_Favourite);
        assertEquals("Favourite", title());
        assertNotNull(activity.findViewById(R.id.nav_contentframe).findViewById(R.id.webview));
    }

    @Test
    public void aboutUsShowsTheVersionAndABanner() {
        select(R.id.nav_Aboutus);
        assertEquals("About Us", title());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
        // One child in banner1 means a banner was added to the About Us screen.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.banner1)).getChildCount());
    }

    @Test
    public void shareRateAndMoreAppsOpenStoreLinks() {
        ShadowActivity shadow = shadowOf(activity);
        select(R.id.nav_share);
        // Share is expected to start a chooser that wraps an intent whose text is the store link.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(STORE_LINK, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        select(R.id.nav_Moreapp);
        assertEquals("http://play.google.com/store/search?q=pub:Sample Studio",
                shadow.getNextStartedActivity().getDataString());

        select(R.id.nav_Rateus);
        assertEquals("market://details?id=com.course.english", shadow.getNextStartedActivity().getDataString());

        // With no store app, only a browser handles the link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_LINK)), browser);
        select(R.id.nav_Rateus);
        assertEquals(STORE_LINK, shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesTheDrawerThenReturnsHomeThenFinishes() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(Gravity.START, false);
        idle();
        activity.onBackPressed();
        // The first Back only closes the drawer and must not finish the activity.
        assertFalse(activity.isFinishing());
        // Robolectric draws nothing, so the closing slide is stepped here as drawing would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll carries the drawer's slide to its end after the idled second.
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        select(R.id.nav_Aboutus);
        // From a drawer screen, Back is expected to return to the home list, restore the app title
        // and check the first menu item again.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals("English Course", activity.getTitle().toString());
        assertNotNull(activity.findViewById(R.id.webview));
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().getItem(0).isChecked());

        // On the home list with the drawer closed, Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Answers the permission dialog that the app started, as the system does. */
    private void answerPermissions(int result) {
        // Replies to the permission request activity with RESULT_OK and extras that name both
        // permissions with the same result, which the activity receives as its permission result.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", BOTH)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result}));
    }

    @Test
    public void startAsksForStorageAndPhoneAgainUntilDeniedForGood() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The start-up request uses code 100 and asks for both permissions at once.
        assertEquals(100, request.requestCode);
        assertEquals(Arrays.asList(BOTH), Arrays.asList(request.requestedPermissions));

        // While the rationale flag is true, a denial is expected to bring a new request for the
        // same two permissions.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(BOTH[0], true);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(request, again);
        assertEquals(100, again.requestCode);
        assertEquals(Arrays.asList(BOTH), Arrays.asList(again.requestedPermissions));

        // After "don't ask again" the system shows no dialog, so the app stops asking.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(BOTH[0], false);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        // The same object as before shows that no request followed this denial.
        assertSame(again, shadowOf(activity).getLastRequestedPermission());
        // Even a direct grant for code 100 is not expected to start another request.
        activity.onRequestPermissionsResult(100, BOTH, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertSame(again, shadowOf(activity).getLastRequestedPermission());
    }
}
