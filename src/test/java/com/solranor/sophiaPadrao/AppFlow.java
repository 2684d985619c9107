package com.solranor.sophiaPadrao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prima.colegioBrasilis.R;

import com.solranor.sophia.core.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apphost.DeviceHost;
import schoolstub.SchoolServer;

/**
 * Drives the app as a launcher and a user would, against the school stand-in started in-process on
 * a free port: Robolectric plays the device and this class starts each activity the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {
    protected SchoolServer server;
    protected Application app;
    protected DeviceHost host;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port. Its URLs go into system properties before the
        // app is started.
        server = SchoolServer.start(0);
        System.setProperty("school.configUrl", server.configUrl());
        System.setProperty("school.layoutUrl", server.layoutUrl());
        // AppSession keeps a static instance that outlives a test in the same JVM. Clearing it
        // makes each test start with no session.
        Field instance = AppSession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider keeps its resolved paths in a static cache. Clearing it makes each test
        // resolve them again against its own application.
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the app can save downloads without asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = new DeviceHost();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the app until the condition holds, failing after 60 seconds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        if (!host.runUntil(60000, condition)) {
            fail("timed out waiting for " + what);
        }
    }

    protected Activity launch() {
        return host.launch();
    }

    /** Waits for the app to start an activity and starts it. */
    protected Activity next() {
        Activity activity = host.next(60000);
        if (activity == null) {
            fail("no activity was started");
        }
        return activity;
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

    /** Launches the app and logs in through the form as a user would. */
    protected Activity login(String user, String password) {
        launch();
        Activity login = next();
        type(login, R.id.et_login, user);
        type(login, R.id.et_senha, password);
        click(login, R.id.bt_entrar);
        return login;
    }

    /**
     * Logs in and picks the student at that position where the app asks for one (Alunos on the phone,
     * the picker dialog on the tablet); returns the home screen that opens.
     */
    protected Activity home(String user, String password, int student) {
        login(user, password);
        // A phone starts the next activity, while a tablet shows the picker dialog instead. Either
        // one means the login answered.
        waitFor("the login to answer", () -> shadowOf(app).peekNextStartedActivity() != null || picker() != null);
        if (picker() != null) {
            pick((ListView) picker().findViewById(R.id.lv_filhos), student);
        }
        Activity next = next();
        if (next instanceof Alunos) {
            pick((ListView) next.findViewById(R.id.lv_filhos), student);
            next = next();
        }
        return next;
    }

    /** The tablet's student picker dialog, when it shows. */
    protected Dialog picker() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be a progress dialog or an alert. Only a showing dialog with the
        // student list counts as the picker.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.lv_filhos) != null ? dialog : null;
    }

    /** Opens a menu entry as the user does (the phone's side menu slides open first); returns the screen it opens. */
    protected <T extends Activity> T fromMenu(Activity screen, int entry, Class<T> expected) {
        View menu = screen.findViewById(R.id.bt_menu);
        if (menu != null && menu.getVisibility() == View.VISIBLE) {
            click(screen, R.id.bt_menu);
            // Waits for the menu button to be enabled before the entry is tapped.
            waitFor("the menu to open", menu::isEnabled);
        }
        click(screen, entry);
        return next(expected);
    }

    protected void pick(ListView list, int position) {
        // The row view is taken from the adapter, and its position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling the main looper runs whatever the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the screen in front shows its loading dialog. */
    protected boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A loading dialog left open by an earlier screen does not count. Only one shown on
            // the front activity does.
            if (dialog instanceof ProgressDialog && dialog.isShowing() && owner(dialog) == host.front()) {
                return true;
            }
        }
        return false;
    }

    /** The activity a dialog was shown on. */
    protected static Context owner(Dialog dialog) {
        Context owner = dialog.getContext();
        // A dialog's context can be a wrapper such as a themed context, so wrappers are peeled off
        // until the activity is reached.
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner;
    }

    /** The message of the last alert shown, waiting for one (a loading dialog is not one). */
    protected String alertMessage() {
        waitFor("an alert", () -> latestAlert() != null);
        return shadowOf(latestAlert()).getMessage().toString();
    }

    private AlertDialog latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a subclass of AlertDialog, so it has to be excluded here.
        if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
            return null;
        }
        return dialog;
    }
}
