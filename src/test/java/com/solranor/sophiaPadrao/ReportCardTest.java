/*
 * Drives the report card screens as a user would, against the stub school server, and checks what
 * each screen shows. Each test opens the period list from the side menu, then picks periods,
 * subjects and sectors. The private helpers turn a screen or a list row into its visible texts
 * joined by " | ", so each check is one string per screen or row. Rows are built straight from the
 * adapter, so their text does not depend on scrolling. Changes to the stub's data show on the next
 * load, so tests make them before opening the report card or press refresh after them.
 */
package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prima.colegioBrasilis.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class ReportCardTest extends AppFlow {

    @Test
    public void phoneReportCardShowsPeriodsSubjectsSectorsAndAssessments() {
        // Logs in, picks the first student, opens the report card from the menu and waits for the
        // periods.
        ListView periods = periods(fromMenu(home("maria", "segredo123", 0), R.id.menu_boletim, Boletim.class));
        assertEquals("1º Bimestre", shown(row(periods, 0)));
        assertEquals("2º Bimestre", shown(row(periods, 1)));
        pick(periods, 0);
        DetalheBoletim period = next(DetalheBoletim.class);
        ListView subjects = period.findViewById(R.id.lv_boletim);
        assertEquals("Boletim | 1º Bimestre", content(period));
        // Português shows no grade and no link here, and Educação Física shows a grade but no "Ver
        // mais".
        assertEquals("Matemática | 8.5 | Ver mais", shown(row(subjects, 0)));
        assertEquals("Português", shown(row(subjects, 1)));
        assertEquals("Educação Física | 10", shown(row(subjects, 2)));
        // The arrow moves this same screen to the next period and refills the same list; on the
        // last period the right arrow is hidden.
        click(period, R.id.iv_direita);
        assertEquals("2º Bimestre", ((TextView) period.findViewById(R.id.tv_titulo)).getText().toString());
        assertEquals(View.INVISIBLE, period.findViewById(R.id.iv_direita).getVisibility());
        assertEquals("Matemática | 7.0 | Ver mais", shown(row(subjects, 0)));
        click(period, R.id.iv_esquerda);
        assertEquals(View.INVISIBLE, period.findViewById(R.id.iv_esquerda).getVisibility());

        // Picking Português expands it, so its child rows come after it: position 2 holds the
        // subject's averages and its first sector, Redação, and position 3 holds Gramática.
        pick(subjects, 1);
        // The absence percentage is absences over classes given: 1 of 36 is 2,78%, with a decimal
        // comma.
        assertEquals("Média do aluno | 9.0 | Média da turma | 7.8 | Aulas dadas | 36 | Faltas | 1 | Faltas (%) | 2,78% | Redação | 9.5 | Ver mais",
                shown(row(subjects, 2)));
        assertEquals("Gramática | 8.5 | Ver mais", shown(row(subjects, 3)));
        pick(subjects, 3);
        DetalheAvaliacoes sector = next(DetalheAvaliacoes.class);
        // A sector's title carries its weight; here 1 absence of 18 classes gives 5,56%.
        assertEquals("Boletim | Gramática - Peso: 1 | Médias | Média do aluno | 8.5 | Frequência | Aulas dadas | 18 | Faltas | 1 | "
                + "Faltas (%) | 5,56% | Tarefas | Tarefas dadas | 4 | Tarefas entregues | 4", content(sector));
        assertEquals("Prova de gramática | Nota | 8.5", shown(row(sector.findViewById(R.id.lv_avaliacoes), 0)));

        pick(subjects, 0);
        DetalheAvaliacoes subject = next(DetalheAvaliacoes.class);
        // 2 absences of 40 classes gives 5,00%, keeping two decimals.
        assertEquals("Boletim | Matemática | Médias | Média do aluno | 8.5 | Média da turma | 7.2 | Frequência | Aulas dadas | 40 | Faltas | 2 | "
                + "Faltas (%) | 5,00% | Tarefas | Tarefas dadas | 10 | Tarefas entregues | 9", content(subject));
        ListView assessments = subject.findViewById(R.id.lv_avaliacoes);
        assertEquals("Prova 1 - Frações | Peso | 2 | Nota | 8.0 | Média da turma | 7.0", shown(row(assessments, 0)));
        // Long assessment names are cut and end in "...".
        assertEquals("Trabalho em grupo: geo... | Peso | 1 | Nota | 9.0 | Média da turma | 7.5", shown(row(assessments, 1)));
    }

    /**
     * On the large landscape configuration the X-named tablet screens open instead of the phone
     * ones.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletSearchOpensTheFilteredPeriodAndItsSubject() {
        Activity boletim = fromMenu(home("maria", "segredo123", 0), R.id.menu_boletim, XBoletim.class);
        ListView periods = periods(boletim);
        View refresh = boletim.findViewById(R.id.bt_atualizar);
        // The two refreshes overlap; if both answers were added, the "2º" filter below would leave
        // two rows, not one.
        refresh.performClick();
        refresh.performClick(); // again before the first refresh has its answer
        waitFor("both refreshes to end", () -> !loading());
        type(boletim, R.id.et_pesquisa, "2º");
        assertEquals(1, periods.getAdapter().getCount());
        pick(periods, 0);
        XDetalheBoletim period = next(XDetalheBoletim.class);
        assertEquals("Boletim | 2º Bimestre", content(period));
        // Though this is the second period, the left arrow is hidden, as the filtered list holds
        // only this one.
        assertEquals(View.INVISIBLE, period.findViewById(R.id.iv_esquerda).getVisibility());
        pick(period.findViewById(R.id.lv_boletim), 0);
        XDetalheAvaliacoes subject = next(XDetalheAvaliacoes.class);
        // With no absences the percentage reads "0%", without decimals.
        assertEquals("Boletim | Matemática | Médias | Média do aluno | 7.0 | Média da turma | 6.8 | Frequência | Aulas dadas | 20 | Faltas | 0 | "
                + "Faltas (%) | 0% | Tarefas | Tarefas dadas | 5 | Tarefas entregues | 4", content(subject));
        assertEquals("Prova 2 - Números deci... | Peso | 2 | Nota | 7.0 | Média da turma | 6.8",
                shown(row(subject.findViewById(R.id.lv_avaliacoes), 0)));
    }

    @Test
    public void blankPercentagesStayHidden() {
        List<JsonObject> card = server.data().families.get(0).Alunos.get(0).boletim;
        JsonObject math = card.get(0).getAsJsonArray("Disciplinas").get(0).getAsJsonObject();
        // The empty Percentual drops the "Faltas (%)" label, and the MediaTurma of one space drops
        // "Média da turma", as the texts checked below show.
        math.addProperty("Percentual", "");
        math.addProperty("MediaTurma", " ");
        card.get(0).getAsJsonArray("Disciplinas").get(1).getAsJsonObject().getAsJsonArray("Setores").get(0).getAsJsonObject().addProperty("Percentual", "");
        pick(periods(fromMenu(home("maria", "segredo123", 0), R.id.menu_boletim, Boletim.class)), 0);
        DetalheBoletim period = next(DetalheBoletim.class);
        ListView subjects = period.findViewById(R.id.lv_boletim);
        assertEquals("Matemática | 8.5 | Ver mais", shown(row(subjects, 0)));
        pick(subjects, 0);
        assertEquals("Boletim | Matemática | Médias | Média do aluno | 8.5 | Frequência | Aulas dadas | 40 | Faltas | 2 | "
                + "Tarefas | Tarefas dadas | 10 | Tarefas entregues | 9", content(next(DetalheAvaliacoes.class)));
        // Expanding Português puts its first sector, Redação, whose percentage was blanked above,
        // at position 2.
        pick(subjects, 1);
        pick(subjects, 2);
        assertEquals("Boletim | Redação - Peso: 1 | Médias | Média do aluno | 9.5 | Frequência | Aulas dadas | 18 | Faltas | 0 | "
                + "Tarefas | Tarefas dadas | 4 | Tarefas entregues | 4", content(next(DetalheAvaliacoes.class)));
    }

    /** Rows are bound again on views the list kept from other rows, and not always in list order. */
    @Test
    public void reusedRowsShowTheirOwnSubjectAndSector() {
        JsonArray subjects = server.data().families.get(0).Alunos.get(0).boletim.get(0).getAsJsonArray("Disciplinas");
        // deepCopy keeps Português's own sector unchanged when the copy's assessments are
        // replaced.
        JsonObject sector = subjects.get(1).getAsJsonObject().getAsJsonArray("Setores").get(0).getAsJsonObject().deepCopy();
        sector.add("Avaliacoes", new JsonArray());
        JsonObject pe = subjects.get(2).getAsJsonObject();
        // Educação Física's averages of -1 make any text bound from its rows differ from
        // Português's.
        pe.addProperty("MediaAluno", "-1");
        pe.addProperty("MediaTurma", "-1");
        pe.getAsJsonArray("Setores").add(sector);
        pick(periods(fromMenu(home("maria", "segredo123", 0), R.id.menu_boletim, Boletim.class)), 0);
        ExpandableListView list = next(DetalheBoletim.class).findViewById(R.id.lv_boletim);
        ExpandableListAdapter card = list.getExpandableListAdapter();
        String redacao = "Média do aluno | 9.0 | Média da turma | 7.8 | Aulas dadas | 36 | Faltas | 1 | Faltas (%) | 2,78% | Redação | 9.5 | Ver mais";
        // Group 1 is bound expanded and kept to serve later as a reused view for group 0.
        View portugues = card.getGroupView(1, true, null, list);
        // Group 2 is bound last, so any value the adapter kept from the latest group belongs to
        // Educação Física.
        card.getGroupView(2, false, null, list);
        // Português's first child must read the same whether built fresh, on its sibling's view or
        // on Educação Física's child view.
        assertEquals(redacao, shown(card.getChildView(1, 0, false, null, list)));
        assertEquals(redacao, shown(card.getChildView(1, 0, false, card.getChildView(1, 1, true, null, list), list)));
        assertEquals(redacao, shown(card.getChildView(1, 0, false, card.getChildView(2, 0, true, null, list), list)));
        assertEquals("Matemática | 8.5 | Ver mais", shown(card.getGroupView(0, false, portugues, list)));
    }

    @Test
    public void searchEmptyPanelAndRetryOnAFailedLoad() {
        Activity boletim = fromMenu(home("maria", "segredo123", 0), R.id.menu_boletim, Boletim.class);
        ListView periods = periods(boletim);
        View empty = boletim.findViewById(R.id.ll_sem_info);
        // A search with no match empties the list but keeps the no-data panel hidden; the panel
        // shows only when the report card itself is empty.
        type(boletim, R.id.et_pesquisa, "bimestre 3");
        assertEquals(0, periods.getAdapter().getCount());
        assertEquals(View.GONE, empty.getVisibility());
        // The search is cleared so the count after the refresh reflects the data, not the filter.
        type(boletim, R.id.et_pesquisa, "");
        server.data().families.get(0).Alunos.get(0).boletim.clear();
        click(boletim, R.id.bt_atualizar);
        waitFor("the empty panel", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, periods.getAdapter().getCount());

        // With the stub stopped, a refresh fails and shows the load-failure dialog.
        server.stop();
        click(boletim, R.id.bt_atualizar);
        assertEquals(app.getString(R.string.dialog_falha_carregar), alertMessage());
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Retry loads again and fails again; waiting for a different dialog object tells the new
        // failure from the first.
        waitFor("a new retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != retry);
        assertEquals(app.getString(R.string.dialog_falha_carregar), alertMessage());
    }

    private ListView periods(Activity boletim) {
        ListView periods = boletim.findViewById(R.id.lv_boletim);
        // Waits for an adapter with at least one row, so it cannot serve a report card that is
        // empty from the start.
        waitFor("the periods", () -> periods.getAdapter() != null && periods.getAdapter().getCount() > 0);
        return periods;
    }

    /**
     * A fresh row is built with no convert view, so no text from another row can carry over;
     * position must be below the adapter's count.
     */
    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The screen's own part (its top bar and what follows, not the tablet's side menu), as the user sees it. */
    private static String content(Activity screen) {
        return shown((View) screen.findViewById(R.id.ll_topBar).getParent());
    }

    /** The texts the user sees in a view, in order, joined by " | ". */
    private static String shown(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        // Each text adds a leading " | ", so substring(3) drops the first: "A" then "B" build " |
        // A | B", returned as "A | B"; no texts give "".
        return texts.length() == 0 ? "" : texts.substring(3);
    }

    private static void collect(View view, StringBuilder texts) {
        // Invisible and gone views are skipped with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is left out so typed search text stays out of the result, and empty texts add
        // no separator.
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        // Lists are not walked; their rows are checked one at a time through row().
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
