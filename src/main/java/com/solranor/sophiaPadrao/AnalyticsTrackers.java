/*
 * Keeps a process-wide singleton that lazily creates and caches one Google Analytics tracker per
 * target. initialize must run before getInstance, which otherwise throws. Repeated initialize
 * calls keep the first instance.
 */
package com.solranor.sophiaPadrao;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.prima.colegioBrasilis.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one Google Analytics tracker per target, created on first use.
 */
public final class AnalyticsTrackers {
	
	private static AnalyticsTrackers instance;

	public static synchronized void initialize(Context context) {
		if (instance == null) {
			instance = new AnalyticsTrackers(context);
		}
	}

	public static synchronized AnalyticsTrackers getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Call initialize() before getInstance()");
		}

		return instance;
	}

	private final Context appContext;

	public enum Target {
		APP,
	}

	private final Map<Target, Tracker> trackers = new HashMap<Target, Tracker>();

	private AnalyticsTrackers(Context context) {
		// Only the application context is kept, so the long-lived singleton does not hold on to
		// the activity that initialized it.
		appContext = context.getApplicationContext();
	}

	public synchronized Tracker getTracker(Target target) {
		// The check and the creation happen under the instance lock, so concurrent callers get the
		// same cached tracker for a target.
		if (! trackers.containsKey(target)) {
			Tracker tracker;
			switch (target) {
			case APP:
				tracker = GoogleAnalytics.getInstance(appContext).newTracker(R.xml.app_tracker);				
				break;			
			default:
				throw new IllegalArgumentException("Unhandled analytics target " + target);
			}
			trackers.put(target, tracker);
		}

		return trackers.get(target);
	}
}
