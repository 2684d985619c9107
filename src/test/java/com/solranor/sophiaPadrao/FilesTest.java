/*
 * Tests the class-files flow: the Arquivos filter screen with its class and subject spinners and
 * date range, the ArquivosLista result list, what each row's buttons do, deleting every download,
 * and the tablet, where the list replaces the filters. Rows are read by scrolling each into view,
 * because a ListView only has child views for visible rows. Dates are picked by tapping the
 * screen's own calendar widget, and expected dates are computed from today, so the results do not
 * depend on the day the tests run.
 */
package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prima.colegioBrasilis.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Ana's class files (maria, student 1001): filters, dates, the list and what each row does. */
public class FilesTest extends AppFlow {
    /**
     * The format the screens use for dates, both for parsing the shown date and for building
     * expected rows.
     */
    private static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    @Test
    public void searchListsFilesThenOneIsDownloadedOpenedAndDeleted() throws Exception {
        // Searching with the untouched filters lists four files from three subjects.
        click(openFilters(), R.id.bt_buscar);
        ListView list = (ListView) next(ArquivosLista.class).findViewById(R.id.lv_arquivos);
        assertEquals(Arrays.asList(
                "Matemática | Lista de exercícios 3 | " + daysAgo(2) + " | Carlos Lima",
                " | Vídeo-aula: frações | " + daysAgo(1) + " | Carlos Lima",
                "Português | Texto para leitura | " + daysAgo(3) + " | Beatriz Alves",
                "Inglês | Vocabulary list | " + daysAgo(4) + " | Jennifer Souza"), rows(list));

        // The second row is a link; its button starts a view intent for the server URL instead of
        // downloading.
        row(list, 1).findViewById(R.id.bt_open_url).performClick();
        assertEquals(server.url("escola/links/fracoes.html"), shadowOf(app).getNextStartedActivity().getDataString());

        // Downloads land under SophiaDocs in the app's external files directory.
        File saved = new File(app.getExternalFilesDir(null), "SophiaDocs/lista3.pdf");
        View first = row(list, 0);
        first.findViewById(R.id.bt_download_file).performClick();
        // The waiting indicator replaces the download button as soon as the tap is handled, before
        // any bytes arrive.
        assertEquals(View.VISIBLE, first.findViewById(R.id.bt_waiting).getVisibility());
        // The row is fetched again on each check because the list may rebind its views while the
        // download runs.
        waitFor("the download", () -> row(list, 0).findViewById(R.id.bt_open_file).getVisibility() == View.VISIBLE);
        assertTrue(saved.length() > 0);

        // Opening starts an ACTION_VIEW intent typed application/pdf whose path points at the
        // saved file.
        row(list, 0).findViewById(R.id.bt_open_file).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertTrue(viewer.getData().getPath().endsWith("/SophiaDocs/lista3.pdf"));

        row(list, 0).findViewById(R.id.bt_delete_file).performClick();
        // Idling runs the work the delete posts to the main looper before the file and the row are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.exists());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.bt_download_file).getVisibility());
    }

    @Test
    public void filtersAndPickedDatesNarrowTheSearch() {
        Arquivos filters = openFilters();
        Spinner classes = (Spinner) filters.findViewById(R.id.spinnerTurma);
        Spinner subjects = (Spinner) filters.findViewById(R.id.spinnerDisciplina);
        // The first entry of each spinner is a placeholder; choosing a class then fills the
        // subject spinner with only that class's subjects.
        assertEquals(Arrays.asList("Nenhuma Turma", "5º Ano A", "Inglês Extra"), items(classes));
        select(classes, "5º Ano A");
        assertEquals(Arrays.asList("Nenhuma Disciplina", "Matemática", "Português"), items(subjects));
        select(subjects, "Matemática");

        LocalDate today = LocalDate.now();
        // Moving the end date ten days back makes the search answer with the error_dt_comparacao
        // alert, and no list opens.
        pickDate(filters, R.id.ll_data_fim, R.id.txt_dataFim, today.minusDays(10));
        click(filters, R.id.bt_buscar);
        dismissAlert(app.getString(R.string.error_dt_comparacao));

        // A start 12 days ago and an end 10 days ago is a range with no Matemática file, since
        // those files are 1, 2 and 20 days old.
        pickDate(filters, R.id.ll_data_inicio, R.id.txt_dataInicio, today.minusDays(12));
        click(filters, R.id.bt_buscar);
        dismissAlert(app.getString(R.string.error_nenhum_arquivo));

        // From 25 days ago to today, all three Matemática files match, including the one 20 days
        // old that the default search did not list.
        pickDate(filters, R.id.ll_data_inicio, R.id.txt_dataInicio, today.minusDays(25));
        pickDate(filters, R.id.ll_data_fim, R.id.txt_dataFim, today);
        click(filters, R.id.bt_buscar);
        ListView list = (ListView) next(ArquivosLista.class).findViewById(R.id.lv_arquivos);
        assertEquals(Arrays.asList(
                "Matemática | Lista de exercícios 3 | " + daysAgo(2) + " | Carlos Lima",
                " | Vídeo-aula: frações | " + daysAgo(1) + " | Carlos Lima",
                " | Lista de exercícios 1 | " + daysAgo(20) + " | Carlos Lima"), rows(list));
    }

    @Test
    public void deleteAllRemovesEveryDownload() {
        click(openFilters(), R.id.bt_buscar);
        ArquivosLista screen = next(ArquivosLista.class);
        ListView list = (ListView) screen.findViewById(R.id.lv_arquivos);
        File docs = new File(app.getExternalFilesDir(null), "SophiaDocs");
        // Both downloads run at the same time; the wait checks for each file by name rather than
        // for a row's state.
        row(list, 0).findViewById(R.id.bt_download_file).performClick();
        row(list, 2).findViewById(R.id.bt_download_file).performClick();
        waitFor("both downloads", () -> new File(docs, "lista3.pdf").exists() && new File(docs, "texto-leitura.txt").exists());

        click(screen, R.id.bt_delete_all);
        // Confirms the delete-all dialog, then idles so the deletion and the row updates happen
        // before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, docs.list().length);
        // Row 1 is the link row, which has no download, so only rows 0, 2 and 3 are checked.
        for (int position : new int[] {0, 2, 3}) assertEquals(View.VISIBLE, row(list, position).findViewById(R.id.bt_download_file).getVisibility());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletSearchReplacesFiltersWithListAndBackReturns() {
        Activity home = home("maria", "segredo123", 0);
        // The tablet shows its menu entries directly, so they are clicked without opening a side
        // menu.
        click(home, R.id.menu_arquivos);
        Arquivos filters = next(Arquivos.class);
        waitFor("the filters", () -> ((Spinner) filters.findViewById(R.id.spinnerTurma)).getCount() == 3);
        click(filters, R.id.bt_buscar);
        ArquivosLista screen = next(ArquivosLista.class);
        // The filter screen is finished when the list opens, so going back has to start a new
        // Arquivos that loads its filters again.
        assertTrue(filters.isFinishing());
        assertEquals(4, rows((ListView) screen.findViewById(R.id.lv_arquivos)).size());
        screen.onBackPressed();
        Arquivos again = next(Arquivos.class);
        waitFor("the filters again", () -> ((Spinner) again.findViewById(R.id.spinnerTurma)).getCount() == 3);
    }

    /** Opens the files screen from the phone's side menu and waits for its filters. */
    private Arquivos openFilters() {
        Activity home = home("maria", "segredo123", 0);
        Arquivos filters = fromMenu(home, R.id.menu_arquivos, Arquivos.class);
        waitFor("the filters", () -> ((Spinner) filters.findViewById(R.id.spinnerTurma)).getCount() > 0);
        return filters;
    }

    /** Scrolls the row at that position into view and returns it, as the user sees it. */
    private static View row(ListView list, int position) {
        // setSelection scrolls the row into view, and idling lays it out before it is read.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Children are counted from the first visible row; for example, position 3 with row 1
        // first on screen is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Each row as "group title | description | date | sender"; the title shows on a group's first file only. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            TextView top = (TextView) row.findViewById(R.id.tv_top_descricao);
            // A hidden group title counts as an empty string, which keeps every row in four
            // fields.
            rows.add((top.getVisibility() == View.VISIBLE ? top.getText() : "") + " | " + text(row, R.id.tv_descricao)
                    + " | " + text(row, R.id.tv_data_arquivo) + " | " + text(row, R.id.tv_nome_proprietario));
        }
        return rows;
    }

    private static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) items.add(String.valueOf(spinner.getAdapter().getItem(i)));
        return items;
    }

    private static void select(Spinner spinner, String item) {
        // An item that is missing gives an index of -1.
        spinner.setSelection(items(spinner).indexOf(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the date's row, moves the calendar to the date's month and taps its day. */
    private void pickDate(Arquivos filters, int rowId, int textId, LocalDate date) {
        // The currently shown date tells which month the calendar opens on.
        LocalDate shown = LocalDate.parse(((TextView) filters.findViewById(textId)).getText(), BR);
        click(filters, rowId);
        ViewGroup calendar = (ViewGroup) filters.findViewById(R.id.ll_calendario);
        // Example: shown in February, target in December of the year before gives (-1)*12 + 12 - 2
        // = -2, so "<" is tapped twice.
        int months = (date.getYear() - shown.getYear()) * 12 + date.getMonthValue() - shown.getMonthValue();
        for (int i = 0; i < Math.abs(months); i++) tap(calendar, months < 0 ? "<" : ">");
        tap(calendar, String.valueOf(date.getDayOfMonth()));
        // Confirms that the tapped day has been written back to the date field in the screen's
        // format.
        assertEquals(date.format(BR), ((TextView) filters.findViewById(textId)).getText().toString());
    }

    private static boolean tap(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Searches depth first; a nested group stops the search as soon as it makes a tap, and
            // a leaf must be a clickable TextView with exactly this text.
            if (child instanceof ViewGroup ? tap((ViewGroup) child, text)
                    : child instanceof TextView && child.hasOnClickListeners() && ((TextView) child).getText().toString().equals(text)
                    && child.performClick()) {
                return true;
            }
        }
        return false;
    }

    /** Waits for an alert with that message (the progress dialog may show first) and closes it. */
    private void dismissAlert(String message) {
        waitFor("the alert " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // These alerts close with their neutral button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    }

    private static String daysAgo(int days) { return LocalDate.now().minusDays(days).format(BR); }
}
