package com.solranor.sophiaPadrao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.solranor.sophia.core.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import schoolstub.SchoolServer;

/**
 * Drives the app as a launcher and a user would, against the school stand-in started in-process on
 * a free port: Robolectric plays the device and this class starts each activity the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {
    protected SchoolServer server;
    protected Application app;
    protected ActivityController<? extends Activity> current;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(0);
        System.setProperty("school.configUrl", server.configUrl());
        System.setProperty("school.layoutUrl", server.layoutUrl());
        Field instance = AppSession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper in step with real time until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the manifest names as launcher, as a launcher does. */
    protected Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Waits for the app to start an activity, then starts it, pausing the one in front. */
    protected Activity next() {
        waitFor("an activity to start", () -> shadowOf(app).peekNextStartedActivity() != null);
        return start(shadowOf(app).getNextStartedActivity());
    }

    /** next(), checking which screen the app asked for. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> expected) {
        Activity activity = next();
        if (!expected.isInstance(activity)) {
            fail("expected " + expected.getSimpleName() + " but " + activity.getClass().getSimpleName() + " opened");
        }
        return (T) activity;
    }

    @SuppressWarnings("unchecked")
    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (current != null && !current.get().isFinishing()) {
                current.pause().stop();
            }
            current = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return current.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the app and logs in through the form as a user would. */
    protected Activity login(String user, String password) {
        Activity login = launch();
        login = next();
        type(login, com.prima.colegioBrasilis.R.id.et_login, user);
        type(login, com.prima.colegioBrasilis.R.id.et_senha, password);
        click(login, com.prima.colegioBrasilis.R.id.bt_entrar);
        return login;
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last alert shown, waiting for one whose message is set (progress dialogs have none). */
    protected String alertMessage() {
        waitFor("an alert", () -> latestAlert() != null);
        return shadowOf(latestAlert()).getMessage().toString();
    }

    private AlertDialog latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing() || shadowOf(dialog).getMessage() == null) {
            return null;
        }
        return dialog;
    }
}
