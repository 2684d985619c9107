// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics, not rebuilt here):
// one instance per process that hands out trackers; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The tracker configuration resource is not read: the stand-in tracks nothing. */
    public Tracker newTracker(int xmlResId) {
        return new Tracker();
    }
}
