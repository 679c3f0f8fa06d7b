/*
 * Checks the home lesson list WebView from a fresh launch: link handling through its WebViewClient
 * and the interstitial shown on a later link, Back through the page history via the WebView's key
 * listener, and the progress bar around a page load.
 */
package com.course.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.course.english.activity.MainActivity;
import com.course.english.utils.AdHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class LessonListTest extends AppTest {
    private static final String INDEX = "file:///android_asset/index.html";
    private static final String GREETINGS = "file:///android_asset/greetings.html";
    private static final String ARTICLES = "file:///android_asset/articles.html";

    private WebView webView;
    private WebViewClient client;

    @Before
    public void openHomeList() throws Exception {
        launch("com.android.vending");
        webView = activity.findViewById(R.id.webview);
        // The tests call this client's callbacks directly in place of a real page load.
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * Robolectric's WebView hands no key to its listener, so a Back press, down then up, goes to
     * that listener directly. Returns whether the press was taken.
     */
    private boolean pressBack() {
        View.OnKeyListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        boolean handled = listener.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        listener.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return handled;
    }

    @Test
    public void everySecondLessonLinkShowsTheLoadedInterstitial() {
        // The interstitial has loaded after launch because the test network is active by default.
        assertTrue(AdHelper.adLoaded && AdHelper.isInitialized);
        // A return of true means the client took the link and loaded it into the WebView itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, GREETINGS));
        assertEquals(GREETINGS, shadowOf(webView).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView, INDEX);
        idle();
        assertTrue(AdHelper.adLoaded && AdHelper.isInitialized);
        assertFalse(MainActivity.breakTimerItem.isVisible());

        client.shouldOverrideUrlLoading(webView, ARTICLES);
        // This link shows the interstitial, which clears both flags at once; its close and the
        // break timer appear only after idling.
        assertFalse(AdHelper.adLoaded);
        assertFalse(AdHelper.isInitialized);
        idle();
        // Closing the shown interstitial starts the break timer.
        assertTrue(MainActivity.breakTimerItem.isVisible());
    }

    @Test
    public void backStepsThroughTheLessonHistory() {
        // Robolectric's WebView keeps no history of its own: each load is entered as the engine would.
        shadowOf(webView).pushEntryToHistory(INDEX);
        // With a single history entry there is nothing to go back to, so the press is not taken.
        assertFalse(pressBack());
        client.shouldOverrideUrlLoading(webView, GREETINGS);
        shadowOf(webView).pushEntryToHistory(GREETINGS);
        client.shouldOverrideUrlLoading(webView, ARTICLES);
        shadowOf(webView).pushEntryToHistory(ARTICLES);
        // Two presses step back from ARTICLES to GREETINGS to INDEX; a third has no earlier page.
        assertTrue(pressBack());
        assertTrue(pressBack());
        assertFalse(pressBack());
    }

    @Test
    public void progressBarShowsWhileAPageLoads() {
        View progress = activity.findViewById(R.id.prg_load);
        client.onPageStarted(webView, GREETINGS, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(webView, GREETINGS);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
