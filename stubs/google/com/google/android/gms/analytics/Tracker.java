// Stand-in for Google Analytics' Tracker (play-services-analytics, not rebuilt here):
// it only remembers whether automatic screen tracking was asked for; nothing is reported.
package com.google.android.gms.analytics;

public class Tracker {

    private boolean autoActivityTracking;

    Tracker() {
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }
}
