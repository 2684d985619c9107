package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the device's launcher and activity manager, with Robolectric as the device: starts the
 * manifest's launcher activity as a launcher does, starts each activity the app asks for (pausing the
 * one in front, and ending it when it finished), and runs the main looper in step with real time so that network answers and timers
 * arrive. It does the host's part only; the app does the rest.
 */
public class DeviceHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private ActivityController<? extends Activity> current;
    /** Whether the person answers a permission request with "allow". */
    public boolean grantPermissions = true;
    /** Intents the app sent to other apps, oldest first. */
    public final java.util.List<Intent> outside = new java.util.ArrayList<Intent>();

    /** Runs the main looper until the condition holds; false when it did not within the time. */
    public boolean runUntil(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Starts the launcher activity of the app's manifest, with the launcher's intent. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Waits for the app to ask for one of its activities and starts it; null when none is asked for in
     * time. A permission request is answered as the person holding the device would (grantPermissions),
     * and intents for other apps (a browser, a PDF viewer) are kept in {@link #outside}.
     */
    public Activity next(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (runUntil(end - System.currentTimeMillis(), () -> shadowOf(app).peekNextStartedActivity() != null)) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (PERMISSIONS.equals(intent.getAction())) {
                answerPermissions(intent.getStringArrayExtra(PERMISSIONS_NAMES));
            } else if (intent.getComponent() == null) {
                // Any intent without a component lands here, even one the app's own activities
                // could take; a device would resolve it by intent filters.
                outside.add(intent);
            } else {
                return start(intent);
            }
        }
        return null;
    }

    private void answerPermissions(String[] names) {
        int[] results = new int[names.length];
        if (grantPermissions) {
            shadowOf(app).grantPermissions(names);
        } else {
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        Activity asking = front();
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, names, results);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The old activity is stopped before the new one is created; a device stops it only
            // after the new one has resumed.
            if (current != null && current.get().isFinishing()) {
                current.pause().stop().destroy();
            } else if (current != null) {
                current.pause().stop();
            }
            current = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return current.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Turns the device (a qualifier such as "+land"), as it does for a screen that asks for another
     * orientation: the activity in front is destroyed and made again; returns the new one.
     */
    public Activity turn(String qualifier) {
        RuntimeEnvironment.setQualifiers(qualifier);
        current.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        return current.get();
    }

    /** The activity in front. */
    public Activity front() {
        return current == null ? null : current.get();
    }
}
