/*
 * Keeps a Google Cloud Messaging registration id for the device and hands it to AppSession as the
 * device token. register() reads a cached id from private preferences named after the registrar
 * class. getRegistrationId discards that id when the stored app version differs from the installed
 * versionCode or when its expiry time has passed. With no usable id, an AsyncTask registers with
 * the project id from resources, sets the token, and stores the id with the current version and an
 * expiry seven days ahead.
 */
package com.solranor.sophia.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.prima.colegioBrasilis.R;

import java.io.IOException;
import java.sql.Timestamp;

public class GcmRegistration {

    private GoogleCloudMessaging gcm;
    private final Context context;
    private final Class registrarClass;

    public GcmRegistration(Class registrarClass, Context context) {
        super();
        this.context = context;
        this.registrarClass = registrarClass;
    }

    public void register() {

        String regId = this.getRegistrationId();

        // An empty id means nothing usable is cached; the background task then sets the token
        // itself once registration returns, so the branch below only handles a valid cached id.
        if (regId.length() == 0) {
            registerInBackground();
        }

        gcm = GoogleCloudMessaging.getInstance(this.context);
        if (regId.length() > 0) {
            Log.i("Sophia", "Registering GCM: " + regId);
            AppSession.getInstance().setDeviceToken(regId);
        }
    }

    private void storeRegistrationId(String regId) {
        final SharedPreferences prefs = this.getPreferences();
        int appVersion = getAppVersion();
        Log.v("FSF", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(this.REG_ID, regId);
        editor.putInt(this.APP_VERSION, appVersion);
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in an int; it is added to a
        // long timestamp, so the sum cannot overflow.
        final int EXPIRATION_TIME_MS = 7 * 24 * 60 * 60 * 1000; // new reg id every 7 days;
        long expirationTime = System.currentTimeMillis() + EXPIRATION_TIME_MS;

        Log.v("FSF", "Setting registration expiry time to " + new Timestamp(expirationTime));
        editor.putLong("onServerExpirationTimeMs", expirationTime);
        editor.commit();
    }

    private int getAppVersion() {
        try {

            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Don't get the app version: " + e);
        }
    }

    /**
     * Reads and writes both go through this file, so the registrar class given to the constructor
     * decides which cached id is shared.
     */
    private SharedPreferences getPreferences() {
        return this.context.getSharedPreferences(this.registrarClass
                .getSimpleName(), Context.MODE_PRIVATE);
    }

    private boolean isRegistrationExpired() {
        final SharedPreferences prefs = getPreferences();
        // With no expiry stored, the default -1 makes any current time count as expired, so a
        // missing key forces a new registration.
        long expirationTime = prefs.getLong("onServerExpirationTimeMs", -1);
        return System.currentTimeMillis() > expirationTime;
    }

    private void registerInBackground() {
        new AsyncTask() {
            @Override
            protected String doInBackground(Object... params) {
                String msg = "";
                try {
                    // gcm may still be null here because register() assigns it only after starting
                    // this task.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    String regId = gcm
                            .register(context.getString(R.string.idProjetoGoogle));
                    msg = "Device registered, id=" + regId;
                    Log.v("Sophia", msg);
                    AppSession.getInstance().setDeviceToken(regId);
                    // Persist the regID - no need to register again.
                    storeRegistrationId(regId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.execute(null, null, null);

    }

    private String getRegistrationId() {
        SharedPreferences preferences = this.getPreferences();
        String registrationId = preferences.getString(this.REG_ID, "");
        if (registrationId != null && registrationId.length() == 0) {
            Log.v("FSF", "RegId not found.");
            return "";
        }
        // A missing version key reads as Integer.MIN_VALUE, so it fails the comparison with the
        // installed versionCode and the id is treated as stale.
        final int registeredVersion = preferences.getInt(this.APP_VERSION, Integer.MIN_VALUE);
        if (registeredVersion != getAppVersion() || isRegistrationExpired()) {
            // Versao ou data expirou
            Log.v("FSF",
                    "The app version was changed or the register was expired.");
            return "";
        }

        return registrationId;
    }

    /**
     * These preference keys are shared by storeRegistrationId and getRegistrationId; renaming
     * either leaves ids that were already saved unreadable.
     */
    private final String REG_ID = "registration_id";
    private final String APP_VERSION = "appVersion";


}
