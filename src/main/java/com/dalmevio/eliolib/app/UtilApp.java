/*
 * Returns the package name of the base activity in the first task from getRunningTasks, or an
 * empty string when no task comes back.
 */
package com.dalmevio.eliolib.app;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class UtilApp {

	public static String getForegroundApp(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(99999);
		if (tasks.size() > 0) {
			return tasks.get(0).baseActivity.getPackageName();
		}
		return "";

	}
	
	

}
