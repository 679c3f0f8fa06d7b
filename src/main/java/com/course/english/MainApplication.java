/*
 * Keeps a static reference to the Application object so code without a Context can still reach
 * one, and installs MultiDex as the base context is attached. The constructor and onCreate both
 * store the instance, and the two static getters return it, constructing one when none is stored
 * yet.
 */
package com.course.english;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class MainApplication extends Application {
    public static MainApplication instance;

    public MainApplication() {
        instance = this;
    }

    public static MainApplication getInstance() {
        if (instance == null) {
            instance = new MainApplication();
        }
        return instance;

    }

    public static Context getAppContext() {
        if (instance == null) {
            instance = new MainApplication();
        }
        return instance;

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex support
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
