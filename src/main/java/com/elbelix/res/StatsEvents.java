/*
 * Holds analytics event IDs and sends a fixed set of install and download events through
 * MobclickAgent. Each event sent here carries the app's package name as its value.
 */
package com.elbelix.res;

import com.dotools.utils.AppContext;
import com.umeng.analytics.MobclickAgent;

public final class StatsEvents {
	public static final String EVENT_LAUNCH_INFO = "theme_launch_info";
	public static final String EVENT_FIRST_LAUNCH = "theme_first_launch";
	public static final String EVENT_FIRST_LAUNCH_INFO = "theme_first_launch_info";
	public static final String EVENT_FIRST_DOWNLOAD_CLICK = "theme_first_download_click";
	public static final String EVENT_DOWNLOAD_CLICK = "theme_download_click";
	public static final String EVENT_DOWNLOAD_CLICK_INFO = "theme_download_click_info";
	public static final String EVENT_DOWNLOAD_CANCEL = "theme_download_cancel";
	public static final String EVENT_THEME_CENTER_CLICK = "theme_center_click";
	public static final String themeApplyEvent = "theme_apply";

	public static void onInstallClick() {
		onEvent("theme_install_click");
	}

	public static void onDownloadStart() {
		onEvent("theme_download_start");
	}

	public static void onDownloadSuccess() {
		onEvent("theme_download_success");
	}

	public static void onDownloadFailure() {
		onEvent("theme_download_failure");
	}

	/**
	 * Both arguments come from AppContext, so this relies on ThemeApplication.onCreate having set
	 * it.
	 */
	private static void onEvent(String eventId) {
		MobclickAgent.onEvent(AppContext.getContext(), eventId, AppContext.getContext().getPackageName());
	}
}
