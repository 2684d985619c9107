/*
 * Launches the app and checks that splash comes first, then gives way to login after at least 900
 * ms and finishes. The login field must be laid out with a non-zero width inside the background's
 * padded width.
 */
package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.prima.colegioBrasilis.R;
import com.solranor.sophiaPadrao.View.Login;
import com.solranor.sophiaPadrao.View.Splash;

import org.junit.Test;

public class LaunchTest extends AppFlow {

    @Test
    public void launcherShowsSplashThenLogin() {
        long shown = System.currentTimeMillis();
        Activity first = launch();
        assertTrue(first instanceof Splash);
        Login login = next(Login.class);
        assertTrue(System.currentTimeMillis() - shown >= 900);
        assertTrue(first.isFinishing());
        View screen = login.findViewById(R.id.background_login_screen);
        int user = login.findViewById(R.id.et_login).getWidth();
        assertTrue("the login form fits the phone's screen",
                user > 0 && user <= screen.getWidth() - screen.getPaddingLeft() - screen.getPaddingRight());
    }
}
