/*
 * Shows the app's version name and a banner ad, and shows an interstitial in onCreateView when one
 * is loaded and the ready flag is set. A local "refresh" broadcast reloads the banner and
 * interstitial while the app is in the foreground. AdHelper.isInitialized is set in onResume and
 * cleared in onDestroyView, so the show checks that test it, here and in ShayriListFragment, pass
 * only between those two calls.
 */
package com.course.english.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.course.english.R;
import com.course.english.utils.AdHelper;

public class AboutUsFragment extends Fragment {
    private TextView versionText;
    private LinearLayout bannerLayout;

    /**
     * The try block means a failure while ads load is printed rather than thrown out of onReceive.
     */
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
     * Both views are looked up before the version is read, so bannerLayout is set even if the
     * package lookup fails. A versionName of "1.2" is shown as the version string, a space, then
     * 1.2.
     */
    private void setupViews(View rootView) {
        bannerLayout = rootView.findViewById(R.id.banner1);
        versionText = rootView.findViewById(R.id.tvVersion);
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText(getString(R.string.version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Prepare advertising
        if (AdHelper.adLoaded && AdHelper.isInitialized) {
            // Runs only when an ad is loaded and onResume() has set isInitialized. Both flags are then
            // cleared before a new interstitial is requested, so this branch fires once per load.
            AdHelper.interstitialAd.show();
            AdHelper.adLoaded = false;
            AdHelper.isInitialized = false;
            AdHelper.loadInterstitialAd(0, getActivity().getApplicationContext());
        }

        View rootView = inflater.inflate(R.layout.activity_about_us_fragment, container, false);

        // Registered on every view creation and unregistered in onDestroyView(), so each registration has its
        // matching removal.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, new IntentFilter("refresh"));

        setupViews(rootView);

        // This has to come after setupViews, which assigns bannerLayout.
        AdHelper.loadBannerAd(0, bannerLayout, getActivity().getApplicationContext());
        return rootView;
    }

    @Override
    public void onResume() {
        // Set on every resume; only onDestroyView and a shown interstitial clear it.
        AdHelper.isInitialized = true;
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Cleared together with the view, before the refresh receiver is removed.
        AdHelper.isInitialized = false;
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }
}
