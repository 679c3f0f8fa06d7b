package com.course.english.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.course.english.MainApplication;

/**
 * Ad settings kept in the app's SharedPreferences. No server provides them here, so the defaults
 * stand in: ad type "1" and a one-minute break.
 */
public class AdPrefs {
    private static final String PREFS_NAME = "ad_prefs";

    private static SharedPreferences prefs() {
        return MainApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getTimerMillis() {
        return prefs().getLong("timer_millis", 60000);
    }

    public static String getAdType() {
        return prefs().getString("ad_type", "1");
    }

    public static void setBreakEndedAt(long millis) {
        prefs().edit().putLong("break_ended_at", millis).apply();
    }
}
