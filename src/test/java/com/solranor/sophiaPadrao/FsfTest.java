/*
 * Checks the home screen's fsf entry for a logged-in student. When the school data allows it, the
 * entry is visible, and tapping it opens an fsfmiddleware URI that ends with the session's
 * validation token. When the data refuses it, only that entry is hidden.
 */
package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.prima.colegioBrasilis.R;
import com.solranor.sophia.core.AppSession;

import org.junit.Test;

public class FsfTest extends AppFlow {

    @Test
    public void fsfAllowedOpensTheFsfApp() {
        Activity home = home("joao", "ipê-amarelo", 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_fsf).getVisibility());
        click(home, R.id.menu_fsf);
        host.next(500);
        String token = AppSession.getInstance().getLogin().getTokenValidacao();
        // The token is read from the session after the tap, so the URI must carry the token of the
        // current login.
        assertEquals(Uri.parse("fsfmiddleware://1/6000/" + token), host.outside.get(0).getData());

        // Without an app for the FSF scheme, its download page opens in the browser.
        Uri page = Uri.parse("https://fsf.example/download?codEscola=6000");
        // A browser resolves the download page's VIEW intent, and checkActivities makes
        // unresolvable starts fail. The second tap therefore cannot open the fsfmiddleware scheme
        // and falls back to the page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        shadowOf(app).checkActivities(true);
        click(home, R.id.menu_fsf);
        host.next(500);
        assertEquals(2, host.outside.size());
        assertEquals(page, host.outside.get(1).getData());
    }

    @Test
    public void fsfRefusedKeepsTheEntryHidden() {
        // The family at index 1 is the one this login belongs to, and its first student is the one
        // home opens with index 0.
        server.data().families.get(1).Alunos.get(0).fsf = false;
        Activity home = home("joao", "ipê-amarelo", 0);
        assertEquals(View.GONE, home.findViewById(R.id.ll_fsf).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.menu_avisos).getVisibility());
    }
}
