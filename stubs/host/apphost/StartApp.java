package apphost;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app on the Robolectric device as a launcher does and reports each screen that shows, with
 * the texts on it. The school stand-in must already run; -Dschool.configUrl and -Dschool.layoutUrl point
 * the app at it. With -Dhost.user and -Dhost.password, what a person would type into the login form is
 * typed there and Enter pressed. Runs until no screen opens for -Dhost.seconds (default 10).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoSdkSandbox.class)
public class StartApp {

    @Test
    public void run() {
        DeviceHost host = new DeviceHost();
        long quiet = Long.getLong("host.seconds", 10) * 1000;
        String user = System.getProperty("host.user");
        Activity screen = host.launch();
        while (screen != null) {
            report(screen);
            if (user != null && screen.getClass().getSimpleName().equals("Login")) {
                typeLogin(screen, user, System.getProperty("host.password", ""));
                user = null;
            }
            screen = host.next(quiet);
        }
        for (android.content.Intent intent : host.outside) {
            System.out.println("the app asked another app to open " + intent.getData());
        }
        System.out.println("no other screen opened; the app is showing " + host.front().getClass().getSimpleName());
    }

    /**
     * setText fills the fields without key events, so unlike typing on a device no key listener or
     * editor action runs.
     */
    private void typeLogin(Activity login, String user, String password) {
        int pkgUser = login.getResources().getIdentifier("et_login", "id", login.getPackageName());
        int pkgPassword = login.getResources().getIdentifier("et_senha", "id", login.getPackageName());
        int enter = login.getResources().getIdentifier("bt_entrar", "id", login.getPackageName());
        ((EditText) login.findViewById(pkgUser)).setText(user);
        ((EditText) login.findViewById(pkgPassword)).setText(password);
        System.out.println("typed user " + user + " and a password, pressed Enter");
        login.findViewById(enter).performClick();
    }

    private void report(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("screen: " + screen.getClass().getSimpleName() + texts);
    }

    private void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
