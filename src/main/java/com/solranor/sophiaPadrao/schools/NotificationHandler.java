/*
 * Reads a push-notification payload from a launch intent into the app session, so later screens
 * know which student and screen to open, and restarts at the login screen. handleIntent expects a
 * bundle under "data" that holds JSON text under the same key. It resets the subscribed and update
 * flags on every path except a failed parse.
 */
package com.solranor.sophiaPadrao.schools;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solranor.sophia.beans.DadosNotificacao;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophiaPadrao.View.Login;

public class NotificationHandler {

    private Activity activity;

    public NotificationHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleIntent(Intent intent) {
        if (intent.getBundleExtra("data") != null) {
            String data = intent.getBundleExtra("data").getString("data");
            DadosNotificacao notification;
            try {
                // Cleared before parsing, so notices are dropped even when the payload then fails
                // to parse; in that case the method returns before the flag reset at the end.
                AppSession.getInstance().setAvisos(null);
                notification = new Gson().fromJson(data, new TypeToken<DadosNotificacao>() {}.getType());
            } catch (Exception e) {
                Log.v(AppConfig.getAppName(), e.getMessage());
                return;
            }
            // A payload or screen id that is missing, or an id of "0", means no target screen. In
            // that case only the reset below applies.
            if (notification != null && notification.getIdtela() != null && !notification.getIdtela().equals("0")) {
                AppSession.getInstance().setNotificationStudentId(Integer.parseInt(notification.getIdaluno()));
                AppSession.getInstance().setScreenType(Integer.parseInt(notification.getIdtela()));
                AppSession.getInstance().setNotificationId(Integer.parseInt(notification.getIdnotificacao()));
                // The first-run flag marks a pending notification;
                // LoginManager.resolveNotification and openHome read it to route to the notified
                // student and screen.
                AppSession.getInstance().setFirstRun(true);
            }
        }
        AppSession.getInstance().setSubscribed(false);
        AppSession.getInstance().setHasUpdate(false);
    }

    public void openLogin() {
        new LayoutManager().hasCachedLayout(activity);
        Intent loginScreen = new Intent(activity, Login.class);
        activity.startActivity(loginScreen);
        activity.finish();
        // Zero animation ids make the switch to the login screen appear without a transition.
        activity.overridePendingTransition(0, 0);
    }
}
