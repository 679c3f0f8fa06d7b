/*
 * Hosts a navigation drawer that swaps ShayriListFragment (category "0" for Home, "1" for
 * Favourite) and AboutUsFragment into one content frame, and opens store, share and more-apps
 * intents. It also runs a countdown whose remaining seconds appear as the title of a toolbar menu
 * item. A local broadcast with action "mainactivity" starts the countdown, and when it ends with
 * ad type 1 the code sets timerFinished and runs AdHelper.TimestampSyncTask. The timer, its menu
 * item and its flags are public static fields, which lifecycle methods and drawer choices cancel
 * and reset. AdHelper's ad state is reset after the connectivity check, when the screen is off,
 * and by the More apps, Rate us and Share items.
 */
package com.course.english.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import com.course.english.R;
import com.course.english.fragment.AboutUsFragment;
import com.course.english.fragment.ShayriListFragment;
import com.course.english.utils.AdHelper;
import com.course.english.utils.AdPrefs;
import com.course.english.utils.ConnectionChecker;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so the latest onCreate sets it and onNavigationItemSelected reads it to retitle the
     * page.
     */
    public static Toolbar toolbar;

    private NavigationView navigationView;

    /**
     * True after any drawer choice except Home, so that Back returns to the home list instead of
     * finishing.
     */
    private Boolean fromDrawer = false;
    /**
     * Set only from grantResults[0], the storage permission, since that is the first one
     * requested.
     */
    private Boolean permissionGranted = false;

    /**
     * Null until onCreateOptionsMenu runs; startBreakTimer checks for null before making it
     * visible.
     */
    public static MenuItem breakTimerItem;
    private Fragment currentFragment;

    /**
     * Read from AdPrefs once, when the class is initialised; a value of 0 makes startBreakTimer do
     * nothing.
     */
    public static long timerMillis = AdPrefs.getTimerMillis();
    public static CountDownTimer breakTimer;
    public static boolean timerRunning = false;
    public static int launchState = 0;

    /**
     * Set true only when a countdown ends with ad type 1; cleared in onCreate and when Home or
     * About Us is chosen.
     */
    public static boolean timerFinished;

    /**
     * popBackStack only queues a pop, so the entry count stays the same during the loop and one
     * pop is queued per entry. The replace below is queued after those pops, which leaves it as
     * the single back-stack entry.
     */
    private void showFragment(Fragment fragment, String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Clear the back stack
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }

        fragmentManager.beginTransaction().replace(R.id.nav_contentframe, fragment).addToBackStack(title).commit();

        // Update the title
        setTitle(title);
    }

    /**
     * One static receiver object serves every activity instance, so it can be unregistered and
     * registered again from any lifecycle method.
     */
    public static BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startBreakTimer();
        }
    };

    /**
     * Starts a new countdown of timerMillis that ticks once a second, and makes the timer item
     * visible first. Exceptions thrown while the timer is set up are swallowed by the empty catch.
     */
    public static void startBreakTimer(){
        try {
            if(timerMillis != 0) {
                if (breakTimerItem != null) {
                    breakTimerItem.setVisible(true);
                }

                breakTimer = new CountDownTimer(timerMillis, 1000) {
                    @Override
                    public void onTick(long millis) {
                        // toSeconds truncates, so 4,500 ms remaining shows as "4".
                        String seconds = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis));
                        Log.d("COUNTRSTRIKE", "MAINACTIVYT  "+seconds);

                        breakTimerItem.setTitle(seconds);
                    }

                    @Override
                    public void onFinish() {
                        breakTimerItem.setTitle("");
                        Log.d("COUNTRSTRIKE", "MAINACTIVYT FINISH");
                        // Type 0 and any value other than 1 do nothing. Type 1 with a non-zero
                        // timer marks timerFinished and starts the sync task.
                        int advertisementType = Integer.parseInt(AdPrefs.getAdType());
                        if (advertisementType != 0) {
                            if (advertisementType == 1 && timerMillis != 0) {
                                timerFinished = true;
                                new AdHelper.TimestampSyncTask().execute();
                            }
                    }
                    }
                }.start();
            }
        } catch (Exception e){
        }
    }

    /**
     * Both callbacks call resetAdState, so the result of the check does not change what happens
     * next.
     */
    private void setupConnectionCheck() {
        ConnectionChecker connectionChecker = new ConnectionChecker(getApplicationContext());
        connectionChecker.setCallback(new ConnectionChecker.ConnectionCallback() {
            @Override
            public void onConnected() {
                AdHelper.resetAdState();
            }

            @Override
            public void onDisconnected() {
                AdHelper.resetAdState();
            }
        });

        connectionChecker.check();
    }

    /**
     * Every branch either swaps the content fragment or starts another activity. The drawer is
     * then closed and true is returned, which leaves the tapped item checked.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        fromDrawer = true;
        item.setChecked(true);

        // Home restarts the timer cycle: the receiver is registered again, the countdown is
        // cancelled, both flags are cleared and the timer item is hidden.
        if (id == R.id.nav_Home) {
            fromDrawer = false;
            currentFragment = new ShayriListFragment("0");
            showFragment(currentFragment, getString(R.string.app_name));
            toolbar.setTitle(getString(R.string.app_name));

            // LocalBroadcastManager keeps one entry for each register call, even for the same
            // receiver, and unregister removes all of them. Unregistering first therefore leaves
            // exactly one registration.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(timerReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver, new IntentFilter("mainactivity"));
            if(breakTimer != null) {
                breakTimer.cancel();
            }
            timerRunning = false;
            timerFinished = false;
            breakTimerItem.setVisible(false);

        } else if (id == R.id.nav_Favourite) {
            currentFragment = new ShayriListFragment("1");
            showFragment(currentFragment, getString(R.string.Favourite));
            toolbar.setTitle(getString(R.string.Favourite));

            if(breakTimer != null) {
                breakTimer.cancel();
            }
            timerRunning = false;
            breakTimerItem.setVisible(false);

        } else if (id == R.id.nav_Moreapp) {
            AdHelper.resetAdState();
            startActivity(createMoreAppsIntent());
        } else if (id == R.id.nav_Rateus) {
            AdHelper.resetAdState();
            final String appName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
            }
        } else if (id == R.id.nav_Aboutus) {

            // Same timer reset as Home, done before About Us is shown.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(timerReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver, new IntentFilter("mainactivity"));
            if(breakTimer != null) {
                breakTimer.cancel();
            }
            timerRunning = false;
            timerFinished = false;
            breakTimerItem.setVisible(false);

            currentFragment = new AboutUsFragment();
            showFragment(currentFragment, getString(R.string.AboutUs));
            toolbar.setTitle(getString(R.string.AboutUs));
        } else if (id == R.id.nav_share) {
            AdHelper.resetAdState();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=" + getPackageName());
            // The chooser asks the user which app to share with on every tap.
            startActivity(Intent.createChooser(shareIntent, "Share App Link"));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Returns the VIEW intent for the store search page without starting it; the More apps item
     * starts it.
     */
    public Intent createMoreAppsIntent() {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Sample Studio"));
        return viewIntent;
    }

    /**
     * An open drawer is only closed. After a drawer selection, Back returns to the home list and
     * checks the first menu item; otherwise the activity finishes.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        }
        if (fromDrawer) {
            currentFragment = new ShayriListFragment("0");
            showFragment(currentFragment,getString(R.string.app_name));
            // Item 0 is taken to be Home, and it is checked by its position rather than by its id.
            navigationView.getMenu().getItem(0).setChecked(true);
            fromDrawer = false;
        } else {
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Resets the static timer flags first, because they keep their values from an earlier activity
     * instance. It then builds the toolbar, drawer and home list and registers the timer receiver.
     * Everything runs inside one try with an empty catch, so a failure part-way skips the later
     * steps without any message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            timerFinished = false;
            launchState = 1;
            timerRunning = false;
            setContentView(R.layout.activity_main);
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.app_name));
            setSupportActionBar(toolbar);

            // Setup the navigation drawer
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            // The toggle receives the drawer's open and close events, and syncState sets its icon
            // to match the drawer's current state.
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            // Setup the connection check
            setupConnectionCheck();

            navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            AdHelper.advertisingId = AdHelper.fetchAdvertisingId();
            currentFragment = new ShayriListFragment("0");
            showFragment(currentFragment, getString(R.string.app_name));
            // This is the only registration made at creation. After onStop it comes back in
            // onRestart, and when Home or About Us is selected.
            LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver, new IntentFilter("mainactivity"));

            // Both permissions are requested on every creation; onRequestPermissionsResult handles
            // the answer.
            requestStorageAndPhone();
            AdHelper.checkForPiracy(this);

        } catch (Exception e) {
        }
    }

    /**
     * Stores the timer item in the static field so that startBreakTimer and the drawer handlers
     * can show, hide and retitle it. This runs after onCreate, so until then the field is null or
     * holds an earlier instance's item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        breakTimerItem = menu.findItem(R.id.break_timer);
        return true;
    }

    /**
     * Stops the countdown and unregisters the receiver. If the app is no longer in the foreground,
     * a pending banner is dropped and adState is set to 1, the same step onPause and onStop take.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        timerRunning = false;
        if (breakTimer != null) {
            breakTimer.cancel();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(timerReceiver);

        if (!AdHelper.isAppInForeground(this)) {
            if (AdHelper.bannerPending) {
                AdHelper.bannerPending = false;
                AdHelper.adState = 1;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Reset the ad state when the screen is off
        if (!((PowerManager) this.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            AdHelper.resetAdState();
        }

        if (!AdHelper.isAppInForeground(this)) {
            if (AdHelper.bannerPending) {
                AdHelper.bannerPending = false;
                AdHelper.adState = 1;
            }
        }
    }

    /**
     * Asks for both permissions with request code 100, whose result onRequestPermissionsResult
     * handles.
     */
    private void requestStorageAndPhone() {
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Request code 100 is the only one handled. A denial requests both permissions
                // again with the same code, so the result returns here.
                // After "don't ask again" the system shows no dialog, and no request is made.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first result decides, so the phone-state answer does not affect
                    // permissionGranted.
                    permissionGranted = true;
                } else {
                    permissionGranted = false;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permissions[0])) {
                        requestStorageAndPhone();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AdHelper.isAppInForeground(this)) {
            if( AdHelper.bannerPending ) {
                AdHelper.bannerPending = true;
            }
        }
    }

    /**
     * onRestart is not called on the first start, so this registration does not repeat the one
     * made in onCreate.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver, new IntentFilter("mainactivity"));
    }

    /**
     * The countdown is cancelled, not paused; a new one starts only when another broadcast arrives
     * after the receiver is registered again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(timerReceiver);
        timerRunning = false;
        if (breakTimer != null) {
            breakTimer.cancel();
        }

        if (!AdHelper.isAppInForeground(this)) {
            if( AdHelper.bannerPending ) {
                AdHelper.bannerPending = false;
                AdHelper.adState = 1;
            }
        }
    }

}
