/*
 * Checks whether the activity may write to external storage and, when it may not, starts a
 * permission request, either directly or after an explanatory dialog. The method returns at once;
 * the user's answer arrives later through the activity's own permission-result callback, which it
 * matches against writeRequestCode.
 */
package com.solranor.sophia.e.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.solranor.sophia.core.AppConfig;
import com.prima.colegioBrasilis.R;

public class PermissionChecker {

	private Activity activity;
	/**
	 * A static mutable field, so it is shared by every instance. It is the request code passed to
	 * requestPermissions, and the activity compares it in onRequestPermissionsResult.
	 */
	public static int writeRequestCode = 1;
	
	public PermissionChecker(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Checking for permission to write
	 * Set <b>writeRequestCode</b> to your request code onRequestPermissionsResult
	 * 
	 * @return
	 * True if permission is granted | False to denied
	 * 
	 * */
	public boolean checkWritePermission() {
		// This stays false whenever permission is currently denied, even if a request is started,
		// because the grant only arrives later.
		boolean returnValue = false;
		
		Log.v(AppConfig.getAppName(), "Step 1");
		if( ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ) {
			Log.v(AppConfig.getAppName(), "Permission Not OK - Start to ASK");
			

		    // True when the user has already denied once. In that case the request is sent only if
		    // the user taps the positive button of the dialog.
		    if(android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				Log.v(AppConfig.getAppName(),"User deny WRITE");
		        // Explain to the user why write access is needed
		    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    	builder.setMessage(activity.getString(R.string.alert_allowpermission));
		    	builder.setPositiveButton(activity.getString(R.string.bt_allowPermission), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
				        android.support.v4.app.ActivityCompat.requestPermissions(activity,
				        		new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				                writeRequestCode);
					}
				});
		    	// Cancelling does nothing more: no request is made, and the method has already
		    	// reported false.
		    	builder.setNegativeButton(activity.getString(R.string.bt_downloadOwnApp_cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
		        
		    }  else {
		    	Log.v(AppConfig.getAppName(), "Start Request Permission");
		        // No explanation needed, request the permission.
		        android.support.v4.app.ActivityCompat.requestPermissions(activity,
		                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
		                writeRequestCode);
		    }
			
		} else {
			Log.v(AppConfig.getAppName(), "Permission is granted");
			returnValue = true;
		}
		
		Log.v(AppConfig.getAppName(), "Finalize APP");
		return returnValue;
		
	}
	
}
