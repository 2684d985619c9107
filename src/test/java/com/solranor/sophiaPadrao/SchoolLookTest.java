/*
 * Checks the school picker and the school's colours and images as the app loads them from the stub
 * school server. Tests either launch the app to its login screen or log in to a student's home,
 * then compare view backgrounds and bitmaps with the stub's data or with the app's bundled
 * resources. The layout stays stored on the device with its last update time in shared
 * preferences, and one test back-dates that time to force a new fetch. Small helpers read school
 * names, background colours and bitmaps off the screens.
 */
package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prima.colegioBrasilis.R;
import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophiaPadrao.View.ChooseSchool;
import com.solranor.sophiaPadrao.View.Login;
import com.solranor.sophiaPadrao.schools.SchoolFacade;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import schoolstub.SchoolServer;

public class SchoolLookTest extends AppFlow {

    @Test
    public void choosingASchool() {
        launch();
        Activity login = next(Login.class);
        assertEquals(View.INVISIBLE, login.findViewById(R.id.bt_change_school).getVisibility());
        click(login, R.id.bt_change_school);
        ChooseSchool choose = next(ChooseSchool.class);
        RecyclerView list = (RecyclerView) choose.findViewById(R.id.rv_escolas);
        waitFor("the school list", () -> names(list).size() == 2);
        // "SAO JOSE" in capitals and without accents still finds "São José", so the filter ignores
        // case and accents.
        type(choose, R.id.et_pesquisa, "SAO JOSE");
        waitFor("the filter", () -> names(list).size() == 1);
        assertEquals("Colégio Brasilis - Unidade Jardim São José", names(list).get(0));
        list.getChildAt(0).performClick();
        login = next(Login.class);
        type(login, R.id.et_login, "maria");
        type(login, R.id.et_senha, "segredo123");
        click(login, R.id.bt_entrar);
        next(Alunos.class);
        // The session's layout info carries the serial number of the school chosen in the list.
        assertEquals("6001", AppSession.getInstance().getLayoutInfo().getInfo().getUrl().getSerialNumber());
    }

    @Test
    public void theSchoolsNetworkCheckAnswersConnectivity() {
        launch();
        SchoolFacade schools = new SchoolFacade(next(Login.class));
        assertTrue(schools.isNetworkAvailable());
        // With no active network the check reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(schools.isNetworkAvailable());
    }

    @Test
    public void failedLoadsOfferARetry() {
        launch();
        Activity login = next(Login.class);
        // The port is kept so the stub can start again at the address the app already uses.
        int port = server.port();
        server.stop();
        click(login, R.id.bt_change_school);
        ChooseSchool choose = next(ChooseSchool.class);
        assertEquals(app.getString(R.string.dialog_falha_carregar), alertMessage());
        server = SchoolServer.start(port);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = (RecyclerView) choose.findViewById(R.id.rv_escolas);
        waitFor("the school list", () -> names(list).size() == 2);
        // The stub is stopped again, so loading the tapped school fails: the failure dialog shows
        // and no screen starts.
        server.stop();
        list.getChildAt(0).performClick();
        assertEquals(app.getString(R.string.dialog_falha_carregar), alertMessage());
        assertTrue(shadowOf(app).peekNextStartedActivity() == null);
    }

    @Test
    public void layoutColoursAndZippedImagesShow() {
        // Without CorFundoMenu from the school, the menu uses the app's own colour resource.
        server.data().colors.remove("CorFundoMenu");
        Activity home = home("maria", "segredo123", 0);
        assertEquals(0xFF2E7D32, color(home, R.id.bkg_top_bar));
        assertEquals(app.getResources().getColor(R.color.CorFundoMenu), color(home, R.id.bkg_menu));
        // sameAs compares pixels with the reference images read beside the stub server class.
        assertTrue(image(home, R.id.top_bar_logo).sameAs(zipped("logo_menu.png")));
        assertTrue(image(home, R.id.imageView2).sameAs(zipped("logo_menu.png")));
        assertTrue(image(home, R.id.bt_menu).sameAs(zipped("menu.png")));

        // The login screen is checked after a fresh launch, with the layout already stored.
        launch();
        Activity login = next(Login.class);
        assertEquals(0xFF1B5E20, color(login, R.id.background_login_screen));
        assertTrue(image(login, R.id.image_Logo).sameAs(zipped("logo_sophia_login.png")));
    }

    @Test
    public void schoolType1KeepsTheBundledImages() {
        // With school type 1 the logo file is still written, but the screen shows the bundled
        // drawable.
        server.data().schools.get(0).schoolType = 1;
        Activity home = home("maria", "segredo123", 0);
        assertEquals(0xFF2E7D32, color(home, R.id.bkg_top_bar));
        assertTrue(new File(app.getFilesDir(), "logo_menu.png").exists());
        assertTrue(image(home, R.id.top_bar_logo).sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.logo_menu)));
    }

    @Test
    public void layoutIsCachedForAWeekAndImagesFetchedWhenNewer() {
        home("maria", "segredo123", 0);
        File logo = new File(app.getFilesDir(), "logo_menu.png");
        // A modification time of 1000 ms marks the file, so a later write can be seen.
        assertTrue(logo.setLastModified(1000));
        server.data().colors.put("CorTopBar", "AA0000");
        // The new top-bar colour is not seen while the stored layout is under a week old.
        assertEquals(0xFF2E7D32, color(relaunch(), R.id.bkg_top_bar));

        SharedPreferences prefs = app.getSharedPreferences("layoutSchoolInfo", 0);
        // Back-dating the stored update by 8 days (691,200,000 ms) makes the next launch fetch the
        // layout again; commit() writes it before the relaunch reads it.
        prefs.edit().putLong("dateUpdate", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).commit();
        assertEquals(0xFFAA0000, color(relaunch(), R.id.bkg_top_bar));
        // The logo keeps its mark, as the school reports no newer image.
        assertEquals(1000, logo.lastModified());

        // An image update date far ahead makes the next fetch download the images again.
        server.data().schools.get(0).lastUpdateImage = "2099-01-01 00:00:00";
        prefs.edit().putLong("dateUpdate", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).commit();
        relaunch();
        assertFalse(logo.lastModified() == 1000);
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void aDensityBetweenBucketsAsksForTheImagesOfTheOneBelow() {
        // At 420dpi the app asks for density bucket 2.
        assertEquals(2, new LayoutManager().getDensityBucket(launch()));
    }

    /** Starts the app again from the launcher; the stored token logs in and the first student is picked. */
    private Activity relaunch() {
        launch();
        next(Login.class);
        Activity students = next(Alunos.class);
        pick((ListView) students.findViewById(R.id.lv_filhos), 0);
        return next(Avisos.class);
    }

    private List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only rows the RecyclerView has laid out are read; both schools fit here.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.school_name)).getText().toString());
        }
        return names;
    }

    private int color(Activity activity, int id) {
        // Throws ClassCastException unless the background is a plain colour.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private Bitmap image(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private Bitmap zipped(String name) {
        return BitmapFactory.decodeStream(SchoolServer.class.getResourceAsStream("images/" + name));
    }
}
