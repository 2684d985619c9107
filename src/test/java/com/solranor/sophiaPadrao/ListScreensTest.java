/*
 * Drives the side-menu list screens (notices, grades, occurrences, events and about) on the phone
 * layout and on the xlarge-land tablet layout. Rows are read through each ListView's adapter,
 * filtered by typing into et_pesquisa, reloaded with bt_atualizar and opened into their detail
 * screens. The school server's data is edited before login, or the server is stopped and restarted
 * on the same port, to force empty or failed loads. Every list read waits for an adapter first, so
 * assertions never see a screen that has not loaded.
 */
package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prima.colegioBrasilis.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import schoolstub.SchoolServer;

/** Notices, recent grades, occurrences, upcoming events and about, opened from the side menu. */
public class ListScreensTest extends AppFlow {

    @Test
    public void noticesShowOnlyTheStudentsOwnAndOpenTheirHtml() {
        // Index 1 opens the second student of this family; only that student's two notices may
        // appear, in the server's order.
        Activity avisos = fromMenu(home("maria", "segredo123", 1), R.id.menu_avisos, Activity.class);
        assertEquals(Arrays.asList("Passeio ao zoológico", "Campanha do agasalho"), rows(avisos, R.id.lv_avisos, R.id.tv_titulo));
        pick(avisos.findViewById(R.id.lv_avisos), 1);
        Activity detail = next(DetalheAviso.class);
        assertEquals("Campanha do agasalho", text(detail, R.id.tv_titulo));
        // The notice body is given to the WebView through loadDataWithBaseURL, so the shadow's
        // last such call holds the HTML to search.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv_descricao)).getLastLoadDataWithBaseURL().data.contains("Traga roupas e cobertores"));
    }

    @Test
    public void searchedGradeOpensItsDetail() {
        // The third grade gets -1 or empty strings for its date, grade, class and stage, and its
        // row must then hide all four of those views.
        JsonObject ciencias = server.data().families.get(0).Alunos.get(0).notas.get(2);
        ciencias.addProperty("DataHora", "-1");
        ciencias.addProperty("Nota", "");
        ciencias.addProperty("Turma", "-1");
        ciencias.addProperty("Etapa", "");
        Activity notas = fromMenu(home("maria", "segredo123", 0), R.id.menu_notas, Activity.class);
        assertEquals(Arrays.asList("Matemática", "Português", "Ciências"), rows(notas, R.id.lv_notas, R.id.tv_disciplina));
        ListView list = notas.findViewById(R.id.lv_notas);
        // A null convertView makes the adapter build a fresh row, so the visibilities come only
        // from this item.
        View row = list.getAdapter().getView(2, null, list);
        for (int field : new int[] {R.id.tv_data, R.id.tv_Nota, R.id.tv_Turma, R.id.tv_Etapa}) {
            assertEquals(View.INVISIBLE, row.findViewById(field).getVisibility());
        }
        // A search with no match empties the list but keeps ll_sem_info gone. The panel is tied to
        // an empty load, as retryIntoEmpty shows, not to an empty filter.
        type(notas, R.id.et_pesquisa, "xyz");
        assertEquals(0, rows(notas, R.id.lv_notas, R.id.tv_disciplina).size());
        assertEquals(View.GONE, notas.findViewById(R.id.ll_sem_info).getVisibility());
        // Lowercase "portu" still keeps Português as row 0, so the filter ignores case.
        type(notas, R.id.et_pesquisa, "portu");
        pick(notas.findViewById(R.id.lv_notas), 0);
        Activity detail = next(DetalheNota.class);
        assertEquals("Português", text(detail, R.id.tv_disciplina));
        assertEquals("Redação: minhas férias", text(detail, R.id.tv_global));
        assertEquals("9.0", text(detail, R.id.tv_nota_global));
        assertEquals("7.8", text(detail, R.id.tv_media_turma));
        // Sector names are joined with a newline after each one, the last one included.
        assertEquals("Redação\nGramática\n", text(detail, R.id.tv_setores));
    }

    @Test
    public void searchedOccurrenceOpensItsDetail() {
        Activity ocorrencias = fromMenu(home("maria", "segredo123", 0), R.id.menu_ocorrencias, Activity.class);
        assertEquals(Arrays.asList("Atraso", "Elogio"), rows(ocorrencias, R.id.lv_ocorrencias, R.id.tv_ocorrencia));
        type(ocorrencias, R.id.et_pesquisa, "elog");
        pick(ocorrencias.findViewById(R.id.lv_ocorrencias), 0);
        Activity detail = next(DetalheOcorrencia.class);
        assertEquals("Elogio", text(detail, R.id.tv_ocorrencia));
        assertEquals("Beatriz Alves", text(detail, R.id.tv_professor));
        assertEquals("Ótima participação na apresentação.", text(detail, R.id.tv_observacao));
        // This occurrence has no class, so its class text is empty and the class heading is
        // hidden.
        assertEquals("", text(detail, R.id.tv_aula));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_titulo_aula).getVisibility());
    }

    @Test
    public void eventsAreGroupedByDayInTheirColours() {
        Activity eventos = fromMenu(home("maria", "segredo123", 0), R.id.menu_eventos, Activity.class);
        ListView list = eventos.findViewById(R.id.lv_eventos);
        // Two tv_data rows means the events fall into two days; there is one row per day, not per
        // event.
        assertEquals(2, rows(eventos, R.id.lv_eventos, R.id.tv_data).size());
        // Row 1 is the second day, and its events are child views of ll_item_evento, one per
        // event.
        ViewGroup day = list.getAdapter().getView(1, null, list).findViewById(R.id.ll_item_evento);
        assertEquals(2, day.getChildCount());
        assertEquals("Festa da família", text(day.getChildAt(0), R.id.tv_evento));
        assertEquals("14:00 - 18:00", text(day.getChildAt(0), R.id.tv_data_evento));
        // The second event of that day is painted with its own colour as a plain ColorDrawable
        // background.
        assertEquals(Color.parseColor("#C8E6C9"), ((ColorDrawable) day.getChildAt(1).getBackground()).getColor());
        type(eventos, R.id.et_pesquisa, "simulado");
        // After the search the adapter keeps one day holding only the matching event, so the
        // filter works on events inside a day.
        day = list.getAdapter().getView(0, null, list).findViewById(R.id.ll_item_evento);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, day.getChildCount());
        assertEquals("Simulado de Matemática", text(day.getChildAt(0), R.id.tv_evento));
    }

    @Test
    public void eventsSearchedAfterADeclinedRetryLoadOnRefresh() {
        Activity home = home("maria", "segredo123", 0);
        // Waiting for the notices first means that stopping the server below affects only the
        // events screen's load.
        rows(home, R.id.lv_avisos, R.id.tv_titulo);
        // The port is kept so the server can come back at the address the app already uses.
        int port = server.port();
        server.stop();
        Activity eventos = fromMenu(home, R.id.menu_eventos, Eventos.class);
        assertEquals(eventos.getString(R.string.dialog_falha_carregar), alertMessage());
        // Declining the retry leaves the screen without data. The search typed afterwards must
        // survive and apply once the refresh loads.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        type(eventos, R.id.et_pesquisa, "festa");
        server = SchoolServer.start(port);
        click(eventos, R.id.bt_atualizar);
        // Only one day matches the kept filter after the refreshed load.
        assertEquals(1, rows(eventos, R.id.lv_eventos, R.id.tv_data).size());
    }

    @Test
    public void aboutOpensItsLink() {
        Activity sobre = fromMenu(home("maria", "segredo123", 0), R.id.menu_sobre, Activity.class);
        assertTrue(sobre instanceof Sobre);
        click(sobre, R.id.iv_fsf);
        // The about screen's link goes out as a VIEW intent holding the link_fsf string, read from
        // the app's started-activity queue.
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(sobre.getString(R.string.link_fsf), link.getDataString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletNoticesSearchBarRefreshAndDetail() {
        Activity avisos = home("joao", "ipê-amarelo", 0);
        // On the tablet layout the home screen itself is XAvisos, so the notices need no menu
        // step.
        assertTrue(avisos instanceof XAvisos);
        // The search bar rl_pesquisa appears only after bt_pesquisar is pressed.
        click(avisos, R.id.bt_pesquisar);
        assertEquals(View.VISIBLE, avisos.findViewById(R.id.rl_pesquisa).getVisibility());
        type(avisos, R.id.et_pesquisa, "saída");
        assertEquals(Arrays.asList("Horário de saída"), rows(avisos, R.id.lv_avisos, R.id.tv_titulo));
        // Refresh hides the search bar and drops the filter, so both notices come back in server
        // order.
        click(avisos, R.id.bt_atualizar);
        assertEquals(View.GONE, avisos.findViewById(R.id.rl_pesquisa).getVisibility());
        assertEquals(Arrays.asList("Feira de profissões", "Horário de saída"), rows(avisos, R.id.lv_avisos, R.id.tv_titulo));
        pick(avisos.findViewById(R.id.lv_avisos), 1);
        Activity detail = next(DetalheAviso.class);
        assertEquals("Horário de saída", text(detail, R.id.tv_titulo));
        assertTrue(text(detail, R.id.tv_aluno).contains("Lucas Pereira"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletScreensOpenFromTheSideMenu() {
        // Each fromMenu call starts from the screen reached before, so this walks the tablet menu
        // from one screen to the next.
        Activity screen = fromMenu(home("joao", "ipê-amarelo", 0), R.id.menu_notas, Activity.class);
        assertTrue(screen instanceof XNotas);
        assertEquals(Arrays.asList("Física", "História"), rows(screen, R.id.lv_notas, R.id.tv_disciplina));
        screen = fromMenu(screen, R.id.menu_ocorrencias, Activity.class);
        assertTrue(screen instanceof XOcorrencias);
        assertEquals(Arrays.asList("Uso de celular em aula", "Representante de turma"), rows(screen, R.id.lv_ocorrencias, R.id.tv_ocorrencia));
        screen = fromMenu(screen, R.id.menu_eventos, Activity.class);
        assertTrue(screen instanceof XEventos);
        assertEquals(Arrays.asList("Feira de profissões", "Simulado ENEM"), rows(screen, R.id.lv_eventos, R.id.tv_evento));
        screen = fromMenu(screen, R.id.menu_sobre, Activity.class);
        assertTrue(screen instanceof XSobre);
        click(screen, R.id.iv_fsf);
        assertEquals(screen.getString(R.string.link_fsf), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletOccurrencesRefreshAgainAfterTheSchoolReportsAnError() {
        Activity screen = fromMenu(home("joao", "ipê-amarelo", 0), R.id.menu_ocorrencias, XOcorrencias.class);
        rows(screen, R.id.lv_ocorrencias, R.id.tv_ocorrencia);
        // The alert shows the Message of the error object, and the refresh button must be enabled
        // again so the user can retry.
        server.resposta = "{\"ExceptionDetail\":{},\"Message\":\"Sistema em manutenção.\"}"; // in a successful answer
        click(screen, R.id.bt_atualizar);
        assertEquals("Sistema em manutenção.", alertMessage());
        assertTrue(screen.findViewById(R.id.bt_atualizar).isEnabled());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        server.resposta = null;
        // With resposta back to null, real answers return. An unknown internal code for the
        // logged-in student then makes the server answer with its own not-found message.
        server.data().families.get(1).Alunos.get(0).CodigoInterno = "1004"; // an error answer
        click(screen, R.id.bt_atualizar);
        assertEquals("Aluno não encontrado.", alertMessage());
        assertTrue(screen.findViewById(R.id.bt_atualizar).isEnabled());
    }

    @Test
    public void failedLoadsOfferRetryThenShowTheEmptyPanel() {
        // The same walk runs on both layouts because phone and tablet use different screen
        // classes.
        retryIntoEmptyOnEachScreen();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void failedLoadsOfferRetryThenShowTheEmptyPanelOnTablet() {
        retryIntoEmptyOnEachScreen();
    }

    private void retryIntoEmptyOnEachScreen() {
        Activity screen = home("maria", "segredo123", 0);
        // Each lambda picks the student list that backs that screen, so retryIntoEmpty empties
        // exactly that list on the server.
        retryIntoEmpty(screen, R.id.lv_avisos, s -> s.avisos);
        screen = fromMenu(screen, R.id.menu_notas, Activity.class);
        retryIntoEmpty(screen, R.id.lv_notas, s -> s.notas);
        screen = fromMenu(screen, R.id.menu_ocorrencias, Activity.class);
        retryIntoEmpty(screen, R.id.lv_ocorrencias, s -> s.ocorrencias);
        retryIntoEmpty(fromMenu(screen, R.id.menu_eventos, Activity.class), R.id.lv_eventos, s -> s.eventos);
    }

    /** The load fails with the school down; "Sim" once it is back loads the student's now empty list. */
    private void retryIntoEmpty(Activity screen, int list, Function<SchoolServer.Student, List<?>> items) {
        // Waiting for the first load makes sure the failure below belongs to the refresh, not to
        // the initial load.
        waitFor("the list", () -> ((ListView) screen.findViewById(list)).getAdapter() != null);
        int port = server.port();
        server.stop();
        click(screen, R.id.bt_atualizar);
        assertEquals(screen.getString(R.string.dialog_falha_carregar), alertMessage());
        // The server restarts on the same port, and the list is emptied before "Sim" is pressed,
        // so the retried load returns no items.
        server = SchoolServer.start(port);
        items.apply(server.data().families.get(0).Alunos.get(0)).clear();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty load must show ll_sem_info and leave an adapter with zero items.
        waitFor("the no-information panel", () -> screen.findViewById(R.id.ll_sem_info).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) screen.findViewById(list)).getAdapter().getCount());
    }

    /** The text of that view in each row, once the list has loaded. */
    private List<String> rows(Activity screen, int list, int textView) {
        ListView view = screen.findViewById(list);
        // Lists load after the screen opens; a null adapter means nothing has loaded yet.
        waitFor("the list", () -> view.getAdapter() != null);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView, so reading does not depend on which
            // rows the ListView has laid out.
            texts.add(text(view.getAdapter().getView(i, null, view), textView));
        }
        return texts;
    }

    private String text(Activity activity, int id) {
        // Searches the whole window's decor view, so any view of the activity can be read by its
        // id.
        return text(activity.getWindow().getDecorView(), id);
    }

    private String text(View parent, int id) {
        // The id must name a TextView under that parent, or the cast or the call fails.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
