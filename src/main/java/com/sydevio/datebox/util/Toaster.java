/*
 * Shows a short Toast from either a string resource id or literal text, one call per message.
 */
package com.sydevio.datebox.util;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

	private Toaster() {
	}

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

}
