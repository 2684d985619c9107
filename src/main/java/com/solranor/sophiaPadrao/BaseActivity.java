/*
 * Base screen that registers itself with the shared AppSession when created and unregisters when
 * destroyed. While in the foreground it listens for "RECEIVE_NOTIFICATION" broadcasts and shows
 * each one as a dialog. Subclasses call setupActivity from onCreate in place of super.onCreate.
 */
package com.solranor.sophiaPadrao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.solranor.sophia.core.AppSession;

public class BaseActivity extends Activity {

	private Context hostContext;
	
	/**
	 * Registers the screen type with the session before the framework onCreate runs. hostContext
	 * is set here because the receiver needs it to show dialogs.
	 */
	protected void setupActivity(Bundle savedInstanceState, int screenType) {
		AppSession.getInstance().registerActivity(this, screenType);		
		hostContext = this;
		super.onCreate(savedInstanceState);		
		
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    IntentFilter filter = new IntentFilter("RECEIVE_NOTIFICATION");
	    // From Android 13 the receiver is registered as not exported, so broadcasts from other
	    // apps don't reach it.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	        registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	    } else {
	        registerReceiver(notificationReceiver, filter);
	    }
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    // Pairs with the registration in onResume, so the receiver is active only while the screen
	    // is in front.
	    unregisterReceiver(notificationReceiver);
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppSession.getInstance().unregisterActivity(this);		
	}
	
	BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
	    
		@Override
	    public void onReceive(Context context, Intent intent) {	        
			
	        Bundle bundle = intent.getBundleExtra("data");        
	        DialogBroadcast broadcast = new DialogBroadcast();
	        String dialogData = bundle.getString("data");
	        String msg = intent.getStringExtra("msg"); 
	        
	        broadcast.showDialog(hostContext, msg, dialogData);			
	    }
	};
	
}
