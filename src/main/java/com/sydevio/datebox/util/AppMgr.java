/*
 * Static registry of live activities. BaseActivity and BaseActionBarActivity add themselves on
 * create and remove themselves on destroy, and exit calls finish on every registered activity.
 */
package com.sydevio.datebox.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AppMgr {

	private static final List<Activity> sActivities = new ArrayList<Activity>();

	private AppMgr() {
	}

	public static void add(Activity activity) {
		sActivities.add(activity);
	}

	public static void remove(Activity activity) {
		sActivities.remove(activity);
	}

	public static void exit(Activity activity) {
		// Iterates over a copy, so removals triggered while activities finish cannot disturb the
		// loop.
		for (Activity a : new ArrayList<Activity>(sActivities)) {
			a.finish();
		}
	}

}
