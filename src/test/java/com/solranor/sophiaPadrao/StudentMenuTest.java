/*
 * Walks student choice, the side menu and logoff on phone and tablet layouts against the stub
 * school server. Each test logs in, picks a student by searching the list, checks the greeting on
 * the home screen and opens menu entries in turn, waiting for each screen to finish loading before
 * leaving it. Logoff is checked on the device, where the stored token and login file are emptied,
 * and on the server, whose session map empties. After every test, settle() waits for loading to
 * end so that no late answer reaches the next test.
 */
package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.prima.colegioBrasilis.R;
import com.solranor.sophiaPadrao.View.Login;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import schoolstub.SchoolServer;

public class StudentMenuTest extends AppFlow {
    /**
     * Menu entry ids in menu order; entries() lists the labels of the visible ones in this order.
     */
    private static final int[] ENTRIES = {R.id.menu_avisos, R.id.menu_boletim, R.id.menu_calendario, R.id.menu_notas,
            R.id.menu_ocorrencias, R.id.menu_eventos, R.id.menu_fichafinanceira, R.id.menu_arquivos, R.id.menu_sobre,
            R.id.menu_escolher_filho, R.id.menu_logoff};

    @Test
    public void phoneStudentChoiceMenuAndLogoff() throws Exception {
        login("maria", "segredo123");
        Activity screen = choose(next(Alunos.class).findViewById(R.id.app), "pedro");
        screen = assertHome(screen, Avisos.class, "Pedro Henrique Souza");
        // The second student's menu has no financial statement entry, which the first student's
        // menu shows below.
        assertEquals("[Avisos, Boletim, Calendário, Notas recentes, Ocorrências, Próximos eventos, Arquivos, Sobre, Escolher aluno, Sair]",
                entries(screen));
        screen = menu(screen, R.id.menu_boletim, Boletim.class);
        screen = menu(screen, R.id.menu_notas, Notas.class);
        screen = menu(screen, R.id.menu_ocorrencias, Ocorrencias.class);
        screen = menu(screen, R.id.menu_eventos, Eventos.class);
        screen = menu(screen, R.id.menu_arquivos, Arquivos.class);
        screen = menu(screen, R.id.menu_sobre, Sobre.class);
        // Choosing another student goes back to Login, which then opens the student list.
        menu(screen, R.id.menu_escolher_filho, Login.class);

        // An empty search lists both students, and the first one is picked.
        screen = assertHome(choose(next(Alunos.class).findViewById(R.id.app), ""), Avisos.class, "Ana Luísa Souza");
        screen = menu(screen, R.id.menu_fichafinanceira, FichaFinanceira.class);
        assertLoggedOff(menu(screen, R.id.menu_logoff, Login.class));
        // Counts Volley network dispatcher threads; a RequestQueue starts four by default, so more
        // than four means a second queue.
        int dispatchers = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            dispatchers += thread instanceof NetworkDispatcher ? 1 : 0;
        }
        assertTrue("one request queue serves the app, " + dispatchers + " dispatchers", dispatchers <= 4);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletPickerHomeByResourcesMenuAndLogoff() throws Exception {
        // Without the avisos resource, this student's home is the report card and the Avisos entry
        // is hidden.
        server.data().families.get(0).Alunos.get(1).Recursos.remove("avisos");
        login("maria", "segredo123");
        waitFor("the student picker", () -> picker() != null);
        // "PEDRO" in capitals still matches, so the search ignores case.
        Activity screen = assertHome(choose(picker().findViewById(R.id.app), "PEDRO"), XBoletim.class, "Pedro Henrique Souza");
        assertEquals("[Boletim, Calendário, Notas recentes, Ocorrências, Próximos eventos, Arquivos, Sobre, Escolher aluno, Sair]",
                entries(screen));
        screen = menu(screen, R.id.menu_notas, XNotas.class);
        screen = menu(screen, R.id.menu_ocorrencias, XOcorrencias.class);
        screen = menu(screen, R.id.menu_eventos, XEventos.class);
        screen = menu(screen, R.id.menu_arquivos, Arquivos.class);
        screen = menu(screen, R.id.menu_sobre, XSobre.class);
        screen = menu(screen, R.id.menu_boletim, XBoletim.class);
        Activity login = menu(screen, R.id.menu_escolher_filho, Login.class);

        // On the tablet the login field stays hidden while the student picker shows.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.et_login).getVisibility());
        waitFor("the student picker", () -> picker() != null);
        screen = assertHome(choose(picker().findViewById(R.id.app), ""), XAvisos.class, "Ana Luísa Souza");
        screen = menu(screen, R.id.menu_avisos, XAvisos.class);
        screen = menu(screen, R.id.menu_fichafinanceira, FichaFinanceira.class);
        assertLoggedOff(menu(screen, R.id.menu_logoff, Login.class));
    }

    @Test
    public void phoneChoiceAsksTheExitQueueServiceForTheChosenStudent() {
        SchoolServer.Student pedro = server.data().families.get(0).Alunos.get(1);
        // With these three settings on the second student, the test expects the ll_fsf panel
        // visible on the home.
        pedro.TipoUsuario = "1";
        pedro.fsf = true;
        pedro.Recursos.add("filhosemfila");
        login("maria", "segredo123");
        Activity home = choose(next(Alunos.class).findViewById(R.id.app), "pedro");
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_fsf).getVisibility());
    }

    @Test
    public void logoffOnTheStudentListOpensLoginWhateverTheSchoolAnswers() {
        login("maria", "segredo123");
        logoffAnsweredWithAnError(next(Alunos.class), R.id.bt_logoff);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletLogoffOpensLoginWhateverTheSchoolAnswers() {
        Activity home = home("maria", "segredo123", 0);
        // Waiting for the home to load keeps its own loading from the logoff check.
        waitFor("the screen to load", () -> loaded(home));
        logoffAnsweredWithAnError(home, R.id.menu_logoff);
    }

    /** Logs off from the screen while the school answers every call with an error; no dialog shows on the finished screen. */
    private void logoffAnsweredWithAnError(Activity screen, int logoff) {
        // From here the stub answers every call with this error body.
        server.resposta = "{\"ExceptionDetail\":{},\"Message\":\"Sessão já encerrada.\"}";
        // Dialogs shown so far are counted so that only those after the logoff click are checked.
        int shown = ShadowDialog.getShownDialogs().size();
        click(screen, logoff);
        next(Login.class);
        // This log line shows the app has handled the logoff's answer, so any dialog it causes has
        // been shown.
        waitFor("the logoff's answer", () -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Do LogOff = ")));
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            assertTrue("no dialog on the finished screen", owner(dialog) != screen);
        }
    }

    /** Searches the student list (Alunos or the picker) and picks the first student listed. */
    private Activity choose(View students, String search) {
        ((EditText) students.findViewById(R.id.et_pesquisa)).setText(search);
        ListView list = students.findViewById(R.id.lv_filhos);
        // An empty search must list both students and any other search exactly one.
        assertEquals(search.isEmpty() ? 2 : 1, list.getAdapter().getCount());
        pick(list, 0);
        // Returns whichever screen the pick starts.
        return next();
    }

    private Activity assertHome(Activity home, Class<?> expected, String student) {
        assertEquals(expected, home.getClass());
        // The greeting is the user's name, a line break, then the chosen student.
        assertEquals("Olá Maria.\nAluno: " + student, ((TextView) home.findViewById(R.id.tv_aluno)).getText().toString());
        return home;
    }

    /** Picks an entry in the side menu (opening it first on the phone) and returns the screen it opens. */
    private Activity menu(Activity screen, int entry, Class<? extends Activity> expected) {
        // Waiting first keeps the screen's own load from still running when the next screen opens.
        waitFor("the screen to load", () -> loaded(screen));
        return fromMenu(screen, entry, expected);
    }

    private String entries(Activity screen) {
        List<String> shown = new ArrayList<String>();
        for (int id : ENTRIES) {
            View entry = screen.findViewById(id);
            if (entry.getVisibility() == View.VISIBLE) {
                // The entry's label is its second child view.
                shown.add(((TextView) ((ViewGroup) entry).getChildAt(1)).getText().toString());
            }
        }
        return shown.toString();
    }

    private void assertLoggedOff(Activity login) throws Exception {
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_login).getVisibility());
        // The default "x" makes a missing token fail; logoff must leave an empty one.
        assertEquals("", app.getSharedPreferences("tokenSophiaPrefs", 0).getString("token", "x"));
        assertEquals("", new String(Files.readAllBytes(app.getFileStreamPath("login.txt").toPath()), "UTF-8"));
        // The stub's session map is private, so it is read by reflection.
        Field tokens = SchoolServer.class.getDeclaredField("tokens");
        tokens.setAccessible(true);
        Map<?, ?> sessions = (Map<?, ?>) tokens.get(server);
        // The logoff call reaches the school later, so the map is polled until it empties.
        waitFor("the logoff to reach the school", sessions::isEmpty);
    }

    /** Lets the screen in front finish loading, so that no answer reaches the next test. */
    @After
    public void settle() {
        waitFor("the screen to load", () -> !loading());
    }

    /** Whether the screen has shown its loading dialog and closed it (the about screen loads nothing). */
    private boolean loaded(Activity screen) {
        // About screens load nothing, so they count as loaded without a dialog.
        boolean shown = screen instanceof Sobre || screen instanceof XSobre;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && owner(dialog) == screen) {
                // A progress dialog of this screen still showing means it is loading; otherwise it
                // is loaded only once it has shown one.
                if (dialog.isShowing()) {
                    return false;
                }
                shown = true;
            }
        }
        return shown;
    }
}
