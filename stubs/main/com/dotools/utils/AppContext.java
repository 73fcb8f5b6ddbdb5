// Stand-in for com.dotools (the lock-screen maker's library, not published): the application's context.
package com.dotools.utils;

import android.content.Context;

public final class AppContext {
	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}
}
