/*
 * Simulates push messages delivered to GCMBroadcastReceiver.onMessageReceived while the shadow
 * activity manager reports either the launcher or the app's home in front. With the launcher in
 * front, the open screen finishes and a notification is posted; its saved intent restarts the app
 * through splash and login into the screen and item named by the data JSON. With the app in front
 * and the screen on, a dialog on the current activity offers to open the item instead. The tests
 * pair idtela 1 with notices, 2 with grades and 4 with occurrences.
 */
package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prima.colegioBrasilis.R;
import com.solranor.sophiaPadrao.View.Login;
import com.solranor.sophiaPadrao.View.Splash;
import com.solranor.sophiaPadrao.broadcastReceiver.GCMBroadcastReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

public class PushTest extends AppFlow {

    @Test
    public void backgroundPushOpensTheNotifiedItem() {
        Activity home = home("maria", "segredo123", 0);
        // The launcher on top makes the app count as backgrounded, so the push becomes a
        // notification.
        inFront(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
        push("Novo aviso: passeio", "{\"idtela\":\"1\",\"idnotificacao\":\"14\",\"idaluno\":\"1002\"}");
        assertTrue(home.isFinishing());
        Notification notification = notifications().get(0);
        assertEquals("Colégio Brasilis", shadowOf(notification).getContentTitle().toString());
        assertEquals("Novo aviso: passeio", shadowOf(notification).getContentText().toString());

        // Splash leads through login and the student list to the notices of the student with
        // idaluno 1002, and then to the detail of the notified notice.
        assertTrue(host.start(shadowOf(notification.contentIntent).getSavedIntent()) instanceof Splash);
        next(Login.class);
        next(Alunos.class);
        Activity notices = next(Avisos.class);
        assertTrue(((TextView) notices.findViewById(R.id.tv_aluno)).getText().toString().contains("Pedro Henrique Souza"));
        Activity detail = next(DetalheAviso.class);
        assertEquals("Passeio ao zoológico", ((TextView) detail.findViewById(R.id.tv_titulo)).getText().toString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletBackgroundPushOpensTheNotifiedStudentsGrades() {
        home("maria", "segredo123", 0);
        inFront(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
        push("Nova nota", "{\"idtela\":\"2\",\"idnotificacao\":\"25\",\"idaluno\":\"1002\"}");
        host.start(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
        // On the tablet the student list is skipped, and login goes straight to the notified
        // student's grades.
        next(Login.class);
        Activity grades = next(XNotas.class);
        ListView list = (ListView) grades.findViewById(R.id.lv_notas);
        // The wait is for exactly two grades, the notified student's list, before row 1 is read.
        waitFor("the grades", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Problemas de adição", ((TextView) row.findViewById(R.id.tv_descricao)).getText().toString());
        // No alert may be showing, so the route to the grades raised no error.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void pushWithoutDataOrScreenOpensTheAppAsUsual() {
        home("maria", "segredo123", 0);
        inFront(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
        // One push has no data and one has data without idtela. Each notification must still open
        // splash, login and the student list, and no item.
        push("Bem-vindos", null);
        push("Aviso geral", "{\"idnotificacao\":\"14\",\"idaluno\":\"1002\"}");
        for (Notification notification : notifications()) {
            assertTrue(host.start(shadowOf(notification.contentIntent).getSavedIntent()) instanceof Splash);
            next(Login.class);
            next(Alunos.class);
        }
    }

    @Test
    public void foregroundPushShowsADialogThatOpensTheItem() {
        Activity home = home("maria", "segredo123", 0);
        // Reporting home itself on top makes the app foreground, so the push shows a dialog
        // instead of a notification.
        inFront(home.getComponentName());
        push("Elogio registrado", "{\"idtela\":\"4\",\"idnotificacao\":\"32\",\"idaluno\":\"1001\"}");
        assertEquals("Elogio registrado\nDeseja visualizar?", alertMessage());
        // The dialog is built on the home activity, whose context it wraps, rather than on the
        // application.
        assertTrue(((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext() == home);
        assertTrue(notifications().isEmpty());
        answer(DialogInterface.BUTTON_POSITIVE);
        next(Ocorrencias.class);
        Activity detail = next(DetalheOcorrencia.class);
        assertEquals("Elogio", ((TextView) detail.findViewById(R.id.tv_ocorrencia)).getText().toString());
        assertEquals("Ótima participação na apresentação.", ((TextView) detail.findViewById(R.id.tv_observacao)).getText().toString());
    }

    @Test
    public void foregroundPushWithScreenOffOrForAnotherFamily() {
        Activity home = home("maria", "segredo123", 0);
        inFront(home.getComponentName());
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // With the screen off, even a foreground push posts a notification, and the count of shown
        // dialogs must not change.
        shadowOf(power).setIsInteractive(false);
        int dialogs = ShadowDialog.getShownDialogs().size();
        push("Nova ocorrência", "{\"idtela\":\"3\",\"idnotificacao\":\"31\",\"idaluno\":\"1001\"}");
        assertEquals("Nova ocorrência", shadowOf(notifications().get(0)).getContentText().toString());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        shadowOf(power).setIsInteractive(true);
        // idaluno 1003 belongs to another family. The dialog still shows, but accepting it gives a
        // not-found alert, starts nothing and keeps home open.
        push("Aviso do Lucas", "{\"idtela\":\"1\",\"idnotificacao\":\"17\",\"idaluno\":\"1003\"}");
        assertEquals("Aviso do Lucas\nDeseja visualizar?", alertMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Informação não encontrada.", alertMessage());
        assertTrue(shadowOf(app).peekNextStartedActivity() == null);
        assertFalse(home.isFinishing());
    }

    /** The activity manager's view of the device: the task in front and its top screen. */
    private void inFront(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        // The running-task list the app reads is replaced by one task whose top screen is the
        // given component.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Delivers a message to the app's messaging service as Play services would. */
    private void push(String message, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        // data may be null, as in the push without data.
        bundle.putString("data", data);
        Robolectric.buildService(GCMBroadcastReceiver.class).create().get().onMessageReceived("123456789012", bundle);
        // Idling the main looper runs whatever the message posted to the main thread before the
        // test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        // Every notification posted so far in the test.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling runs the click handler's posted work before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
