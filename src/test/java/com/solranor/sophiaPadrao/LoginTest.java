/*
 * Exercises the login screen. Blank fields are refused before anything is sent, and wrong
 * credentials, odd answers and failed or dropped connections raise alerts. A good login stores the
 * token in tokenSophiaPrefs and the user name in login.txt. Later launches log in with the stored
 * token until the server's session map no longer holds it, and leaving the tablet's student picker
 * clears both stores. settle runs after each test and waits for loading to end.
 */
package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;

import com.prima.colegioBrasilis.R;
import com.solranor.sophiaPadrao.View.Login;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import schoolstub.SchoolServer;

public class LoginTest extends AppFlow {

    @Test
    public void blankAndWrongInputAreRefusedAndAGoodLoginStoresTheTokenAndOpensTheOnlyStudentsHome() throws Exception {
        // A user made only of spaces counts as blank.
        Activity login = login("  ", "ipê-amarelo");
        assertEquals("Informe o usuário.", alert());
        type(login, R.id.et_login, "joao");
        type(login, R.id.et_senha, "");
        click(login, R.id.bt_entrar);
        assertEquals("Informe a senha.", alert());
        assertFalse("a blank form sends nothing", loading());

        type(login, R.id.et_senha, "senha-errada");
        click(login, R.id.bt_entrar);
        assertEquals("Usuário ou senha inválido.", alert());
        // After a refusal the form stays visible so the user can try again.
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_login).getVisibility());

        // A password with a space, a quote and a backslash must reach the server unchanged to
        // match the family's stored one.
        server.data().families.get(1).senha = "ipê \"amarelo\\";
        type(login, R.id.et_senha, "ipê \"amarelo\\");
        click(login, R.id.bt_entrar);
        Activity home = next(Avisos.class);
        // This family has a single student, so the student chooser entry is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.menu_escolher_filho).getVisibility());
        // The stored token must be a key of the server's session map, that is, the one the server
        // issued.
        assertEquals(sessions().keySet().iterator().next(), prefs().getString("token", ""));
        assertEquals("joao", prefs().getString("usuario", ""));
        assertEquals("joao", loginFile());
    }

    @Test
    public void failedConnectionOffersARetryAndAFamilyWithoutStudentsIsTold() {
        // A family emptied of students passes the credentials but gets the no-student alert.
        server.data().families.get(0).Alunos.clear();
        Activity login = login("maria", "segredo123");
        assertEquals("Nenhum aluno encontrado.", alert());
        server.resposta = "null"; // an answer that is no login
        click(login, R.id.bt_entrar);
        // A body that is not a login and a stopped server both end in the same retry prompt.
        assertEquals("Não foi possível fazer o login. Tentar novamente?", alert());
        server.stop();
        click(login, R.id.bt_entrar);
        assertEquals("Não foi possível fazer o login. Tentar novamente?", alert());
    }

    @Test
    public void droppedConnectionsOfferARetry() {
        // drop names a request path whose connection the server cuts; cutting either of these two
        // requests must lead to the retry prompt.
        server.drop = "/LayoutSophia/getInfo/";
        Activity login = login("joao", "ipê-amarelo");
        assertEquals("Não foi possível fazer o login. Tentar novamente?", alert());
        server.drop = "/escola/Login";
        click(login, R.id.bt_entrar);
        assertEquals("Não foi possível fazer o login. Tentar novamente?", alert());
    }

    @Test
    public void theNextLaunchLogsInWithTheStoredTokenUntilTheSchoolDropsIt() throws Exception {
        home("joao", "ipê-amarelo", 0);
        launch();
        Login login = next(Login.class);
        // On the second launch the form stays hidden while the stored token logs in and home opens
        // by itself.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.et_login).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.bt_entrar).getVisibility());
        next(Avisos.class);

        // Emptying the session map makes the stored token unknown. The launch must then report the
        // expired session, show the form again and erase the token.
        sessions().clear();
        launch();
        login = next(Login.class);
        assertEquals("Sessão expirada. Entre novamente com usuário e senha.", alert());
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_senha).getVisibility());
        assertEquals("", prefs().getString("token", ""));
    }

    @Test
    public void enterAsksForTheWritePermissionAndLogsInOnceItIsGranted() {
        // With write permission denied, nothing may load right after enter; the login proceeds to
        // home only once the permission is granted.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login("joao", "ipê-amarelo");
        assertFalse("no login before the permission", loading());
        next(Avisos.class);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void backOnTheStudentPickerClearsTheStoredLogin() throws Exception {
        // This family has several students, so on the tablet login lands on the picker rather than
        // on a home screen.
        login("maria", "segredo123");
        waitFor("the student picker", () -> picker() != null);
        assertEquals("maria", loginFile());
        picker().onBackPressed();
        assertEquals(View.VISIBLE, next(Login.class).findViewById(R.id.et_login).getVisibility());
        // The default "x" shows that the token key was rewritten as empty, not merely left absent.
        assertEquals("", prefs().getString("token", "x"));
        assertEquals("", loginFile());
    }

    /** The message of the alert in front (not the loading one), which is then closed. */
    private String alert() {
        String message = alertMessage();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message;
    }

    private String loginFile() throws Exception {
        // Read as UTF-8 text; the read fails if the file was never written.
        return new String(Files.readAllBytes(app.getFileStreamPath("login.txt").toPath()), "UTF-8");
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("tokenSophiaPrefs", 0);
    }

    /** The stand-in's open sessions, by token. */
    private Map<?, ?> sessions() throws Exception {
        // tokens is a private field of SchoolServer, so it is read through reflection.
        Field tokens = SchoolServer.class.getDeclaredField("tokens");
        tokens.setAccessible(true);
        return (Map<?, ?>) tokens.get(server);
    }

    /** Lets the screen in front finish loading, so that no answer reaches the next test. */
    @After
    public void settle() {
        waitFor("the screen to load", () -> !loading());
    }
}
