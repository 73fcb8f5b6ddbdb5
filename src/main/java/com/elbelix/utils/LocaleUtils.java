/*
 * Reports the device's country from the SIM and from the configured locale, and decides whether
 * the device counts as in China.
 */
package com.elbelix.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dotools.utils.AppContext;

import java.util.Locale;

public final class LocaleUtils {
	private static String simCountryIso(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
	}

	public static String getSimCountryIso() {
		return simCountryIso(AppContext.getContext());
	}

	public static Locale getCurrentLocale() {
		return AppContext.getContext().getResources().getConfiguration().locale;
	}

	public static String getLocalCountry() {
		return getCurrentLocale().getCountry();
	}

	/** China: the SIM's country is "cn", or, with no SIM, the locale's country is CN. */
	public static boolean isChina(Context context) {
		String sim = simCountryIso(context);
		// A SIM country wins over the locale, so a "us" SIM with a zh-CN locale is not China; only
		// with an empty SIM ISO is the locale's country used.
		if (!TextUtils.isEmpty(sim)) {
			return "cn".equalsIgnoreCase(sim);
		}
		return "CN".equalsIgnoreCase(context.getResources().getConfiguration().locale.getCountry());
	}
}
