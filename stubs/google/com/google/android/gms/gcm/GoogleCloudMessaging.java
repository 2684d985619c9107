// Stand-in for Google Cloud Messaging's GoogleCloudMessaging (play-services-gcm, a discontinued
// service not rebuilt here): register() makes a registration id for this app install from the app's
// package and the sender ids, keeps it in SharedPreferences and returns the same id on every later
// call. No network is used.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREFS = "gcm_stand_in";
    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /**
     * Answers at once on any thread, while the real register makes a blocking network call.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String senders = TextUtils.join(",", senderIds);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString("regId:" + senders, null);
        if (regId == null) {
            // Per install: a random part makes two installs of the same app differ.
            String seed = context.getPackageName() + "|" + senders + "|" + UUID.randomUUID();
            regId = UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString();
            prefs.edit().putString("regId:" + senders, regId).commit();
        }
        return regId;
    }
}
