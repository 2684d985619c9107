/*
 * Shows the splash screen, sets up crash reporting and the analytics tracker, passes the launch
 * intent to NotificationHandler, and after one second asks that same handler to open the login.
 * The Timer fires on its own thread, so the open is posted through a Handler bound to the main
 * thread, and onDestroy cancels the timer.
 */
package com.solranor.sophiaPadrao.View;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophiaPadrao.AnalyticsTrackers;
import com.solranor.sophiaPadrao.schools.NotificationHandler;
import com.prima.colegioBrasilis.R;

import io.fabric.sdk.android.Fabric;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends Activity {
    private Timer timer = new Timer();
    private TimerTask schedulerTask;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted from the
     * timer thread run on the UI thread.
     */
    private final Handler handler = new Handler();
    private NotificationHandler intentRouter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.splash);
        Log.v("Sophia", "On Create Splash ");

        // Initialize the analytics tracker.
        AnalyticsTrackers.initialize(getApplicationContext());
        // The tracker must be initialized before getInstance is called.
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);

        if (AppConfig.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        intentRouter = new NotificationHandler(this);

        Intent intent = getIntent();

        // The intent is handled before the timer is scheduled, so the later openLogin call runs on
        // the same router after handleIntent has finished.
        intentRouter.handleIntent(intent);
        scheduleSplash();
    }

    private void scheduleSplash() {
        schedulerTask = new TimerTask() {
            @Override
            public void run() {

                handler.post(new Runnable() {
                    public void run() {
                        intentRouter.openLogin();
                    }
                });
            }
        };
        // A single run, 1000 ms after onCreate, with no repeat.
        timer.schedule(schedulerTask, 1000);
    }

    @Override
    protected void onDestroy() {
        // A splash left or recreated within the second opens no login from the dead screen.
        timer.cancel();
        super.onDestroy();
    }
}
