/*
 * Keeps one first-run flag in the private theme_prefs preferences; it reads true until setFirstRun
 * stores another value.
 */
package com.elbelix.res;

import android.content.Context;
import android.content.SharedPreferences;

import com.dotools.utils.AppContext;

public final class PrefsHelper {
	private static final String KEY_FIRST_RUN = "first_run";

	private static SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences("theme_prefs", Context.MODE_PRIVATE);
	}

	public static boolean isFirstRun() {
		return prefs().getBoolean(KEY_FIRST_RUN, true);
	}

	public static void setFirstRun(boolean firstRun) {
		// apply saves in the background, so the call returns at once.
		prefs().edit().putBoolean(KEY_FIRST_RUN, firstRun).apply();
	}
}
