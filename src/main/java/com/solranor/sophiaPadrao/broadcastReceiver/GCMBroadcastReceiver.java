/*
 * Handles incoming GCM push messages and turns each one with a "message" extra into feedback that
 * depends on the app's state. onMessageReceived stores the service's base context in a field,
 * tells the static listener, and then calls showNotification, which relies on that field already
 * being set. When the app is not in the foreground, it posts a notification that opens Splash with
 * the original bundle and finishes every activity in the session stack. In the foreground with the
 * screen off, it only posts a notification; with the screen on, it sends a package-scoped
 * broadcast instead.
 */
package com.solranor.sophiaPadrao.broadcastReceiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.ForegroundChecker;
import com.solranor.sophiaPadrao.View.Splash;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;
import java.util.Random;

public class GCMBroadcastReceiver extends GcmListenerService {

	public interface OnMessageListener {
        public void onMessage(boolean b);
    }
	
	/**
	 * Static, so it is shared by every instance of the service; when non-null it receives true for
	 * each accepted message, before any notification work.
	 */
	private static OnMessageListener listener;
	private Context context;
	
	@Override
	public void onMessageReceived(String from, Bundle info) {
		super.onMessageReceived(from, info);
		Log.i("Sophia", "Chegou no Broadcast");
        this.context = getBaseContext();
        String message = info.getString("message");
		
        // Pushes without a "message" string are ignored completely: no listener call and no
        // notification.
        if (message != null) {
        	if (listener != null)
                listener.onMessage(true);
        	
            showNotification(message, info);
        }
	}	
	
	private void showNotification(String msg, Bundle info)
	{
		// This foreground check picks between the background branch and the foreground branches
		// below.
		boolean inForeground = new ForegroundChecker().isAppInForeground(context.getPackageName(), context);

        if(!inForeground) {
        	
        	Log.v(AppConfig.getAppName(), "Entrou Background Notification 1.5");
            Intent gcmIntent = new Intent(context, Splash.class);
            gcmIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            gcmIntent.putExtra("data", info);     
            // A per-intent action built from the current time makes each PendingIntent distinct
            // even though the request code is always 1, so FLAG_UPDATE_CURRENT doesn't overwrite
            // the "data" extras of earlier, still-visible notifications.
            gcmIntent.setAction(Long.toString(System.currentTimeMillis()));
            
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // A random id from 1 to 200000 lets notifications stack rather than replace each
            // other; an id that repeats replaces the earlier notification.
            int code = new Random().nextInt(200000) + 1;
            
            // Build notification
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				// Devices at KitKat or below get the compat builder with the launcher icon as the
				// small icon.
				Notification noti=new NotificationCompat.Builder(this)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(msg) 
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setOngoing(false)
				.setContentIntent(PendingIntent.getActivity(context, 1, gcmIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build();
				mNotificationManager.notify(code, noti);
			}
            else
            {
				// Newer devices use the platform builder with a separate small icon, the launcher
				// bitmap as the large icon, default sound, vibration and lights, and high
				// priority.
				Notification.Builder builder = new Notification.Builder(context);
				
				builder.setSmallIcon(R.drawable.icone_sophia);
				
				Bitmap picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
				builder.setLargeIcon(picture);
				
				builder.setContentTitle(context.getString(R.string.app_name));
				builder.setContentText(msg);
				builder.setDefaults(Notification.DEFAULT_ALL);

				builder.setOngoing(false);
				builder.setAutoCancel(true);
				builder.setPriority(Notification.PRIORITY_HIGH);

				builder.setContentIntent(PendingIntent.getActivity(context, 1, gcmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
				mNotificationManager.notify(code, builder.build());
            }

			//Campo para fechar as telas
			try {
				// The stack is copied first, so finishing activities, which may change the stack,
				// does not disturb the loop over it.
				ArrayList<Activity> aux = new ArrayList<Activity>();

				for (Activity activity : AppSession.getInstance().getActivityStack()) {
					aux.add(activity);
				}

				for (Activity activity : aux) {
					activity.finish();
				}
			} catch (Exception e) {
				// A failure here is only logged; the notification has already been posted.
				Log.v(AppConfig.getAppName()," Erro fechando activity = "+e.toString());
			}
			/*Final campo para fechar as telas*/

        } else
        {
        	
        	Log.v(AppConfig.getAppName(), "Entrou Nao Background");
			boolean screenOn;
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            
            // isInteractive exists from API 20, and older devices fall back to isScreenOn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
    			screenOn = pm.isInteractive();
    		else
    			screenOn = pm.isScreenOn();
    		
    		// The app is in the foreground but the user can't see it, so a plain notification is
    		// posted.
    		if (!screenOn)
    		{

            	Log.v(AppConfig.getAppName(), "Entrou Result False");
        		Intent gcmIntent;
        		
                NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                int code = new Random().nextInt(200000) + 1;
                
                gcmIntent = new Intent(context, Splash.class);
				gcmIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				gcmIntent.putExtra("data", info);     
				gcmIntent.setAction(Long.toString(System.currentTimeMillis()));
				
				NotificationCompat.Builder noti = new NotificationCompat.Builder(this)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(msg).setAutoCancel(true).setOngoing(false)
				.setContentIntent(PendingIntent.getActivity(context, 1, gcmIntent,PendingIntent.FLAG_UPDATE_CURRENT));
				
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					noti.setSmallIcon(R.drawable.icone_sophia);
	            }else{
	            	noti.setSmallIcon(R.drawable.ic_launcher);
	            }
				
				mNotificationManager.notify(code, noti.build());
    		} else {
    			
            	Log.v(AppConfig.getAppName(), "Broadcast Receiver");
    			// With the app visible, no notification is shown; receivers in this package get
    			// the text as "msg" and the whole bundle as "data".
    			Intent broadcastIntent = new Intent("RECEIVE_NOTIFICATION");
    			broadcastIntent.setPackage(context.getPackageName());
    			broadcastIntent.putExtra("msg", msg);
    			broadcastIntent.putExtra("data", info);
    			context.sendBroadcast(broadcastIntent);
    		}
        }
	}

}
