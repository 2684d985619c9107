/*
 * Tests the calendar screen opened from the menu on a phone and on a tablet. The month is the
 * current child activity of the screen's ActivityGroup. A day counts as having events when its
 * cell text has the layout's "with event" colour. Day cells are tapped by number, skipping cells
 * painted in the colour used for other months. Events load asynchronously, so each check waits
 * until the marked days match.
 */
package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prima.colegioBrasilis.R;
import com.solranor.sophia.core.LayoutManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apphost.NoSdkSandbox;

@Config(shadows = NoSdkSandbox.class)
public class CalendarTest extends AppFlow {

    @Test
    public void monthShowsTheEventsAndATappedDayListsThem() {
        Activity screen = fromMenu(home("maria", "segredo123", 0), R.id.menu_calendario, Calendario.class);
        Activity month = month(screen);
        // Days 3, 14 and 27 are the ones that have events in the server data for the first
        // student.
        waitFor("the month's events", () -> marked(month).equals(Arrays.asList(3, 14, 27)));
        String title = ((TextView) month.findViewById(R.id.tv_mes_atual)).getText().toString();

        // Day 14 holds two events; each row is read as "title | time", and day 15 has none, so the
        // list empties.
        tap(month, 14);
        ListView events = month.findViewById(R.id.lv_eventos_dia);
        assertEquals(2, events.getAdapter().getCount());
        assertEquals("Reunião de pais e mestres | 19:00  + ", texts(events.getAdapter().getView(0, null, events)));
        assertEquals("Exposição de ciências | Dia todo", texts(events.getAdapter().getView(1, null, events)));
        tap(month, 15);
        assertEquals(0, events.getAdapter().getCount());

        // The next month has no events, and going back restores both the title and the same three
        // marked days.
        click(month, R.id.bt_proximo_mes);
        assertNotEquals(title, ((TextView) month.findViewById(R.id.tv_mes_atual)).getText().toString());
        assertEquals(0, marked(month).size());
        click(month, R.id.bt_mes_anterior);
        assertEquals(title, ((TextView) month.findViewById(R.id.tv_mes_atual)).getText().toString());
        assertEquals(Arrays.asList(3, 14, 27), marked(month));

        // Leaving for Boletim through the menu checks that the menu still works from inside the
        // calendar.
        fromMenu(screen, R.id.menu_boletim, Boletim.class);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletRefreshReloadsTheMonthAndAFailedLoadOffersRetry() {
        Activity screen = fromMenu(home("maria", "segredo123", 0), R.id.menu_calendario, XCalendario.class);
        Activity month = month(screen);
        waitFor("the month's events", () -> marked(month).equals(Arrays.asList(3, 14, 27)));

        // The first event in the server data is the one on day 3, so after refresh only 14 and 27
        // stay marked.
        server.data().families.get(0).Alunos.get(0).calendario.remove(0);
        // On the tablet, refresh starts a new XCalendario and finishes the old one instead of
        // reloading in place.
        click(screen, R.id.bt_atualizar);
        Activity again = next(XCalendario.class);
        assertTrue(screen.isFinishing());
        Activity reloaded = month(again);
        waitFor("the reloaded month", () -> marked(reloaded).equals(Arrays.asList(14, 27)));

        // With the server stopped, refresh still opens a new screen, and the failed load then
        // shows the retry alert.
        server.stop();
        click(again, R.id.bt_atualizar);
        next(XCalendario.class);
        assertEquals(app.getString(R.string.dialog_falha_carregar), alertMessage());
    }

    private static Activity month(Activity screen) {
        return ((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity();
    }

    /** The days of the month on screen that are painted as having events. */
    private static List<Integer> marked(Activity month) {
        GridView grid = month.findViewById(R.id.gv_calendario);
        int withEvents = LayoutManager.getColor(month, "CorTextoAgendaDiaComEvento");
        List<Integer> days = new ArrayList<Integer>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView cell = (TextView) grid.getAdapter().getView(i, null, grid);
            if (cell.getCurrentTextColor() == withEvents) {
                days.add(Integer.valueOf(cell.getText().toString()));
            }
        }
        return days;
    }

    /** Taps the cell of that day of the month on screen. */
    private void tap(Activity month, int day) {
        GridView grid = month.findViewById(R.id.gv_calendario);
        // Leading and trailing cells from the neighbouring months repeat numbers such as 3 or 27,
        // so only cells not painted in this colour can be the day asked for.
        int otherMonth = LayoutManager.getColor(month, "CorTextoAgendaForaMes");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView cell = (TextView) grid.getAdapter().getView(i, null, grid);
            if (cell.getText().toString().equals("" + day) && cell.getCurrentTextColor() != otherMonth) {
                // The position doubles as the item id.
                grid.performItemClick(cell, i, i);
                return;
            }
        }
    }

    private static String texts(View row) {
        return ((TextView) row.findViewById(R.id.tv_titulo)).getText() + " | " + ((TextView) row.findViewById(R.id.tv_data)).getText();
    }
}
