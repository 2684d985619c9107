package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solranor.sophiaPadrao.View.Login;
import com.solranor.sophiaPadrao.View.Splash;

import org.junit.Test;

public class LaunchTest extends AppFlow {

    @Test
    public void launcherShowsSplashThenLogin() {
        long shown = System.currentTimeMillis();
        Activity first = launch();
        assertTrue(first instanceof Splash);
        next(Login.class);
        assertTrue(System.currentTimeMillis() - shown >= 900);
        assertTrue(first.isFinishing());
    }
}
