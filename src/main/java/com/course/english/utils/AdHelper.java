package com.course.english.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;

import com.course.english.MainApplication;
import com.course.english.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Ad state shared by every screen, and the loading of banners and interstitials.
 */
public class AdHelper {
    /** A failed load is tried again with attempt + 1 until this attempt has failed too. */
    private static final int MAX_ATTEMPT = 3;

    public static String advertisingId;
    public static InterstitialAd interstitialAd;
    public static boolean adLoaded;
    public static boolean isInitialized;
    public static boolean bannerPending;
    public static int adState;

    /**
     * The device's ANDROID_ID, or null when it cannot be read.
     */
    public static String fetchAdvertisingId() {
        try {
            return Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    public static void resetAdState() {
        adState = 0;
    }

    /**
     * True when this app's own process runs in the foreground.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Puts a new banner into the layout once it has loaded; bannerPending is set while it loads.
     */
    public static void loadBannerAd(final int attempt, final LinearLayout layout, final Context context) {
        final AdView adView = new AdView(context);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerPending = false;
                layout.removeAllViews();
                layout.addView(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                bannerPending = false;
                if (attempt < MAX_ATTEMPT) {
                    loadBannerAd(attempt + 1, layout, context);
                }
            }
        });
        bannerPending = true;
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Requests a new interstitial. Once it has loaded adLoaded is set; closing it sends the local
     * broadcast "mainactivity", which starts the break timer.
     */
    public static void loadInterstitialAd(final int attempt, final Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (attempt < MAX_ATTEMPT) {
                    loadInterstitialAd(attempt + 1, context);
                }
            }

            @Override
            public void onAdClosed() {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("mainactivity"));
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * A copy that was not installed by Google Play gets a dialog that cannot be cancelled, whose
     * button finishes the activity.
     */
    public static void checkForPiracy(final Activity activity) {
        String installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
        if (!"com.android.vending".equals(installer)) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.not_licensed)
                    .setCancelable(false)
                    .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Stores the time the break ended in the background, then sends the local broadcast "refresh",
     * on which each open screen reloads its ads.
     */
    public static class TimestampSyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            AdPrefs.setBreakEndedAt(System.currentTimeMillis());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            LocalBroadcastManager.getInstance(MainApplication.getAppContext()).sendBroadcast(new Intent("refresh"));
        }
    }
}
