/*
 * Tests the student's financial statement (FichaFinanceira), the title detail page
 * (DetalheFichaFinanceira) drawn in a WebView, and the payment slip, which is generated as a PDF
 * and then opened through a content URI. Expected due dates are derived from today by due(), so
 * the rows stay valid whenever the tests run. Several tests change the server's data between steps
 * to cover paid titles, an empty statement and failed loads, then check the retry dialogs. The
 * tablet tests cover the side-by-side layout and a turn from portrait to landscape.
 */
package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prima.colegioBrasilis.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import schoolstub.SchoolServer;

/** Ana's financial statement (maria, student 1001) and the payment slip of her open title. */
public class FinanceTest extends AppFlow {

    @Test
    public void statementListsTitlesAndSlipGoesFromTapToOpenedPdf() throws Exception {
        FichaFinanceira statement = openStatement();
        waitFor("the statement", () -> rows(statement).size() == 3);
        // Last month's title is paid, this month's is open, and next month's is scheduled.
        LocalDate paid = due(-1, 10), open = due(0, 10), scheduled = due(1, 5);
        // A paid row shows its payment date, two days before its due date in the data; a scheduled
        // row shows its due date.
        assertEquals(Arrays.asList(
                "Mensalidade " + month(paid) + " | " + br(paid) + " | R$ 1.250,00 | Pago em " + br(paid.minusDays(2)),
                "Mensalidade " + month(open) + " | " + br(open) + " | R$ 1.250,00 | Em aberto",
                "Material didático " + month(scheduled) + " | " + br(scheduled) + " | R$ 389,90 | Agendado para " + br(scheduled)),
                rows(statement));

        // Position 1 is the open title, the only one that offers a slip.
        pick((ListView) statement.findViewById(R.id.lv_fichafinanceira), 1);
        DetalheFichaFinanceira detail = next(DetalheFichaFinanceira.class);
        Button pay = (Button) detail.findViewById(R.id.bt_padrao);
        assertEquals("Gerar boleto", pay.getText().toString());
        click(detail, R.id.bt_padrao);
        // The same button changes its text to "Abrir boleto" once the PDF has been generated.
        waitFor("the slip's PDF", () -> pay.getText().toString().equals("Abrir boleto"));
        String page = page(detail);
        // Captures the digit line after its label on the page so that the PDF can be checked for
        // the same digits.
        Matcher line = Pattern.compile("Linha digitável.*?(\\d{5}\\.\\d{5} \\d{5}\\.\\d{6} \\d{5}\\.\\d{6} \\d \\d{14})").matcher(page);
        // The page is the failure message, so a miss shows what was actually drawn.
        assertTrue(page, line.find());

        // The second tap opens the saved PDF instead of generating it again.
        click(detail, R.id.bt_padrao);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // read as the viewer would; not closed, as closing a provider's stream needs --add-opens java.base/java.io on Java 17
        String pdf = new Scanner(app.getContentResolver().openInputStream(viewer.getData()), "ISO-8859-1").useDelimiter("\\A").next();
        // ISO-8859-1 maps each byte to one character, so the PDF header and the plain text inside
        // it can be matched as strings.
        assertTrue(pdf.startsWith("%PDF") && pdf.contains(line.group(1)) && pdf.contains("Pagador: Maria Conceição Souza"));

        pick((ListView) statement.findViewById(R.id.lv_fichafinanceira), 1); // the title again, not through back
        DetalheFichaFinanceira again = next(DetalheFichaFinanceira.class);
        click(again, R.id.bt_padrao);
        // Generation from a second detail screen of the same title must also finish.
        waitFor("the slip's PDF again", () -> ((Button) again.findViewById(R.id.bt_padrao)).getText().toString().equals("Abrir boleto"));
    }

    @Test
    public void detailShowsTheSchoolsTextAsWritten() throws Exception {
        // The description holds HTML entities and a '#', which would end the page early if it were
        // loaded as a data URL without encoding.
        server.data().families.get(0).Alunos.get(0).titulos.get(2).Descricao = "Passeio &lt;Museu&gt; #2";
        FichaFinanceira statement = openStatement();
        waitFor("the statement", () -> rows(statement).size() == 3);
        pick((ListView) statement.findViewById(R.id.lv_fichafinanceira), 2);
        // Turning the page into plain text decodes the entities once, so the description must read
        // exactly as the school wrote it.
        String shown = Html.fromHtml(page(next(DetalheFichaFinanceira.class))).toString();
        assertTrue(shown, shown.contains("Passeio <Museu> #2 " + month(due(1, 5))) && shown.contains("Maria Conceição Souza"));
    }

    @Test
    public void searchFiltersAndRefreshShowsEmptyPanel() {
        FichaFinanceira statement = openStatement();
        waitFor("the statement", () -> rows(statement).size() == 3);
        type(statement, R.id.et_pesquisa, "material");
        // The lower-case query still matches the capitalised description.
        assertTrue(rows(statement).size() == 1 && rows(statement).get(0).startsWith("Material didático"));
        type(statement, R.id.et_pesquisa, "uniforme");
        assertEquals(0, rows(statement).size());
        View empty = statement.findViewById(R.id.ll_sem_info);
        // The empty panel stays hidden when only the search hides every row; it shows when the
        // loaded statement itself is empty.
        assertEquals(View.GONE, empty.getVisibility());

        server.data().families.get(0).Alunos.get(0).titulos.clear();
        click(statement, R.id.bt_atualizar);
        // Refresh loads again from the server, where the titles were just cleared.
        waitFor("the empty panel", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(statement).size());
    }

    @Test
    public void failedLoadOffersRetry() {
        Activity home = home("maria", "segredo123", 0);
        ListView notices = (ListView) home.findViewById(R.id.lv_avisos);
        // Waiting for the notices lets the home screen's own requests finish before the server
        // stops.
        waitFor("the notices", () -> notices.getAdapter() != null && notices.getAdapter().getCount() > 0);
        int port = server.port();
        server.stop();
        FichaFinanceira statement = openStatement(home);
        alert(app.getString(R.string.dialog_falha_carregar));
        // The app keeps the URLs it was given at start-up, so the server must come back on the
        // same port for the retry to reach it.
        server = SchoolServer.start(port);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the statement after retrying", () -> rows(statement).size() == 3);
    }

    @Test
    public void onlyOpenTitlesOfferTheSlipAndItsErrorsShow() {
        FichaFinanceira statement = openStatement();
        waitFor("the statement", () -> rows(statement).size() == 3);
        // Positions 0 and 2 are the paid and the scheduled titles; neither offers the slip button.
        for (int paidOrScheduled : new int[] {0, 2}) {
            pick((ListView) statement.findViewById(R.id.lv_fichafinanceira), paidOrScheduled);
            assertEquals(View.GONE, next(DetalheFichaFinanceira.class).findViewById(R.id.bt_padrao).getVisibility());
        }
        pick((ListView) statement.findViewById(R.id.lv_fichafinanceira), 1);
        DetalheFichaFinanceira detail = next(DetalheFichaFinanceira.class);

        server.data().families.get(0).Alunos.get(0).titulos.get(1).Pago = true; // paid in the meantime
        click(detail, R.id.bt_padrao);
        // The server's refusal message is shown as it was sent.
        alert("Este título já foi pago.");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        server.data().families.get(0).Alunos.get(0).titulos.get(1).Pago = false;
        // A directory with the name the slip is written to makes the PDF write fail, which shows
        // the generic load failure; it is removed before the retry.
        File blocked = new File(app.getExternalFilesDir(null), "BolSophia|2.pdf.part"); // the PDF cannot be written
        assertTrue(blocked.mkdirs());
        click(detail, R.id.bt_padrao);
        alert(app.getString(R.string.dialog_falha_carregar));
        blocked.delete();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Button pay = (Button) detail.findViewById(R.id.bt_padrao);
        waitFor("the slip after retrying", () -> pay.getText().toString().equals("Abrir boleto"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletListsStatementBesideTheMenu() {
        Activity home = home("maria", "segredo123", 0);
        // On a tablet the menu entry is visible, so it is clicked directly.
        click(home, R.id.menu_fichafinanceira);
        FichaFinanceira statement = next(FichaFinanceira.class);
        waitFor("the statement", () -> rows(statement).size() == 3);
        assertTrue(rows(statement).get(1).endsWith("Em aberto"));
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void tabletHeldUprightTurnsAndLoadsTheStatementOnTheNewScreenOnly() {
        click(home("maria", "segredo123", 0), R.id.menu_fichafinanceira);
        FichaFinanceira upright = next(FichaFinanceira.class);
        // The upright screen asks for landscape; host.turn applies the landscape configuration and
        // returns the recreated activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, upright.getRequestedOrientation());
        Activity turned = host.turn("+land");
        waitFor("the statement", () -> rows(turned).size() == 3);
        // No dialog that has been shown may belong to the destroyed upright screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue("no dialog on the destroyed screen", owner(dialog) != upright);
        }
    }

    /** Waits for an alert with that message (the progress dialog, which may show first, has another). */
    private void alert(String message) {
        waitFor("the alert " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /** The detail's page as the WebView reads it: base64 decoded, or else as a data URL, which ends at the first '#'. */
    private static String page(Activity detail) throws Exception {
        ShadowWebView.LoadData data = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadData();
        // The MIME decoder accepts base64 that contains line breaks.
        return "base64".equals(data.encoding) ? new String(Base64.getMimeDecoder().decode(data.data), "UTF-8") : data.data.split("#")[0];
    }

    private FichaFinanceira openStatement() { return openStatement(home("maria", "segredo123", 0)); }

    /** Opens the statement from the phone's side menu. */
    private FichaFinanceira openStatement(Activity home) {
        return fromMenu(home, R.id.menu_fichafinanceira, FichaFinanceira.class);
    }

    /** Each listed title as "description | due date | value | situation". */
    private static List<String> rows(Activity statement) {
        ListView list = (ListView) statement.findViewById(R.id.lv_fichafinanceira);
        List<String> rows = new ArrayList<String>();
        // The adapter is null until the first load finishes, which counts as no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.tv_descricao) + " | " + text(row, R.id.tv_vencimento) + " | " + text(row, R.id.tv_valor)
                    + " | " + text(row, R.id.tv_situacao));
        }
        return rows;
    }

    private static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    /** Due date of a stand-in title: day {@code dia} of the current month plus {@code mes}. */
    private static LocalDate due(int mes, int dia) {
        // Example: mes 1 and dia 31 in January give the first of February, then day min(31, 28 or
        // 29), the last day of February.
        LocalDate m = LocalDate.now().withDayOfMonth(1).plusMonths(mes);
        return m.withDayOfMonth(Math.min(dia, m.lengthOfMonth()));
    }

    private static String br(LocalDate d) { return d.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")); }

    private static String month(LocalDate d) { return d.format(DateTimeFormatter.ofPattern("MM/yyyy")); }

}
