// Stand-in for Google Cloud Messaging's GcmListenerService (play-services-gcm, a discontinued
// service not rebuilt here): a plain Service whose onMessageReceived a subclass overrides; a test or
// host delivers a push message by calling onMessageReceived on it.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {

    public GcmListenerService() {
        super();
    }

    /** Called with the sender id and the message's data; the base does nothing with them. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
