/*
 * Checks the launch from the launcher: the first screen when the install is recorded as from
 * Google Play, its rebuild after recreation, and the licence dialog shown when another installer
 * is recorded.
 */
package com.course.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.course.english.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTest {
    @Test
    public void startsWithTitledToolbarAndHomeList() throws Exception {
        launch("com.android.vending");
        // The test application is expected to be the instance MainApplication holds.
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.getInstance());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("English Course", toolbar.getTitle().toString());
        assertSame(toolbar, MainActivity.toolbar);
        WebView webView = activity.findViewById(R.id.nav_contentframe).findViewById(R.id.webview);
        // The home list is the bundled index page, shown in a WebView inside the content frame.
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        // No dialog appears, so the licence check passed for the Play installer.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rotationRebuildsTheHomeList() throws Exception {
        launch("com.android.vending");
        controller.recreate();
        idle();
        assertNotNull(controller.get().findViewById(R.id.webview));
    }

    @Test
    public void copyNotFromPlayIsStoppedByLicenceDialog() throws Exception {
        launch("com.android.packageinstaller");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, so Back leaves it showing and the activity running; only
        // its positive button finishes the activity.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
