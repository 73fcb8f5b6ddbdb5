// Stand-in for com.dotools (the lock-screen maker's library, not published): dp and px on this screen.
package com.dotools.utils;

import android.util.DisplayMetrics;

public final class DensityUtils {
	static DisplayMetrics metrics() {
		return AppContext.getContext().getResources().getDisplayMetrics();
	}

	public static int dp(float dp) {
		return Math.round(dp * metrics().density);
	}

	public static int pxToDp(int px) {
		return Math.round(px / metrics().density);
	}

	public static int getScreenWidthPx() {
		return metrics().widthPixels;
	}
}
