/*
 * Shows a bundled HTML page in a WebView with JavaScript enabled, plus a banner ad, and uses link
 * taps to pace interstitial ads. Links followed in the page load in the same WebView. Every second
 * link other than the start page shows a loaded interstitial, and every link requests a new one.
 * Back steps through the WebView history before it reaches the activity. Like AboutUsFragment, it
 * reloads ads on the "refresh" broadcast and sets AdHelper.isInitialized while resumed.
 */
package com.course.english.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.course.english.R;
import com.course.english.utils.AdHelper;

/**
 * The lint check is silenced because of the constructor that takes an argument. When the framework
 * recreates the fragment it uses the empty constructor, so category is null.
 */
@SuppressLint("ValidFragment")
public class ShayriListFragment extends Fragment {
    private LinearLayout bannerLayout;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Holds "0" from Home or "1" from Favourite, and is null after a framework recreation.
     */
    private String category;
    private boolean flag = false;
    /**
     * Set true after a WebView back step, and false after each counted link.
     */
    boolean wentBack = false;
    private int pageCount = 1;

    /** Used by the framework when it recreates this fragment. */
    public ShayriListFragment() {
    }

    public ShayriListFragment(String category) {
        this.category = category;
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (AdHelper.isAppInForeground(getContext()) && bannerLayout != null) {
                    AdHelper.loadBannerAd(0, bannerLayout, getActivity().getApplicationContext());
                    AdHelper.loadInterstitialAd(0, getActivity());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * The three view lookups come first because loadBannerAd needs bannerLayout, and setupWebView
     * needs webView and progressBar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_shayri_list_fragment, container, false);
        // This receiver is registered here and unregistered in onDestroyView().
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, new IntentFilter("refresh"));
        webView = rootView.findViewById(R.id.webview);
        progressBar = rootView.findViewById(R.id.prg_load);
        bannerLayout = rootView.findViewById(R.id.llytAddView);

        // An interstitial is requested on every view creation, so one can be ready by the second
        // counted link.
        AdHelper.loadInterstitialAd(0, getActivity());
        AdHelper.loadBannerAd(0, bannerLayout, getActivity().getApplicationContext());

        setupWebView();

        return rootView;
    }

    public void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar stays visible from each page start until that page finishes.
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d("Error", "ERROR");
            }

            // Returning true after loadUrl keeps every link, external ones included, inside this
            // WebView. On newer releases the WebResourceRequest overload runs first, and its
            // default passes the URL on to this method.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                // Only links other than the start page are counted. pageCount goes 1, then 2, then
                // back to 1 on the next such link. That reset is the step that calls show() on a
                // ready interstitial, so it happens on every second link.
                if( !url.equals("file:///android_asset/index.html") ) {
                    if( pageCount == 2 )
                    {
                        pageCount = 1;
                        if (AdHelper.adLoaded && AdHelper.isInitialized) {
                            AdHelper.interstitialAd.show();
                            AdHelper.adLoaded = false;
                            AdHelper.isInitialized = false;
                        }
                    } else
                    {
                        pageCount++;
                    }

                    wentBack = false;
                }

                // Requested after every link, whether it was counted or not.
                AdHelper.loadInterstitialAd(0, getActivity());

                return true;
            }
        });
        // The start page loads after the client is set, so its own start and finish also drive the
        // progress bar.
        webView.loadUrl("file:///android_asset/index.html");

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;

                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
                    webView.goBack();
                    handled = true;
                    wentBack =true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onResume() {
        // Set before super.onResume, matching AboutUsFragment, so either page re-arms the
        // interstitial show check when it resumes.
        AdHelper.isInitialized = true;
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Cleared when the view goes, so a link in a destroyed page cannot pass the show check.
        AdHelper.isInitialized = false;
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }
}
