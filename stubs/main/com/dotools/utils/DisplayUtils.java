// Stand-in for com.dotools (the lock-screen maker's library, not published): screen size.
package com.dotools.utils;

public final class DisplayUtils {
	public static int getScreenHeight() {
		return DensityUtils.metrics().heightPixels;
	}

	public static int dip2px(float dip) {
		return DensityUtils.dp(dip);
	}
}
