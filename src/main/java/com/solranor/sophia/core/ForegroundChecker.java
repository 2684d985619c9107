package com.solranor.sophia.core;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Classe responsavel por validar os aplicativos rodando em Segundo Plano
 *
 */
public class ForegroundChecker {

	private ActivityManager activityManager;
	private List<ActivityManager.RunningTaskInfo> runningTasks;
	private boolean inForeground;

	/**
	 * Metodo responsavel por verificar se o aplicativo está em Primeiro Plano.
	 * 
	 */
	public boolean isAppInForeground(String pName, Context context) {

		inForeground = false;

		activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		runningTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

		if (runningTasks != null) {

			if (runningTasks.size() > 0) {

				// Only the first task is checked. The match is a substring of "ComponentInfo{" +
				// pName, so any package whose name starts with pName also counts.
				if (runningTasks.get(0).topActivity
						.toString()
						.contains(
								"ComponentInfo{" + pName)) {

					inForeground = true;

				}
			}
		}

		Log.v("Sophia", "Sophia in Foreground? " + inForeground);

		return inForeground;
	}

}
