/*
 * Tests the theme's main screen, opened through Launcher, as a user sees it: texts and previews
 * from theme.xml in English and Chinese, and a button whose label follows the lock-screen app's
 * state. Clicking it uses the theme, installs a downloaded APK, opens the store outside China, or
 * in China downloads the app with progress, cancel and error toasts. Each case sets the app and
 * SIM through LockScreenApp and china() first.
 */
package com.elbelix.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cydemex.flashlockscreen.theme.haizei.R;
import com.dotools.config.StorageConfig;
import com.dotools.fls.ApiServer;
import com.dotools.fls.LockScreenApp;
import com.elbelix.TestSupport;
import com.elbelix.res.FilePaths;
import com.elbelix.res.PrefsHelper;

import java.io.File;
import java.nio.file.Files;

import host.Launcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeMainTest extends TestSupport {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void opensWithTheThemeOfThemeXml() throws Exception {
		Activity main = Launcher.launch();
		assertEquals("Pirate", text(main, R.id.theme_title_text));
		assertTrue(text(main, R.id.theme_brief_detail).startsWith("Pirate theme:"));
		assertEquals("Brief", text(main, R.id.theme_brief));
		assertEquals(3, ((LinearLayout) main.findViewById(R.id.theme_imgs_container)).getChildCount());
		// With no lock-screen app and no downloaded APK, the button offers a download.
		assertEquals("Download", text(main, R.id.theme_pb_text));
		// First launch copies the package's assets to storage and clears the first-run flag off
		// the main thread, so the test waits for both.
		waitFor(() -> new File(StorageConfig.basePath + PKG + "/assets/theme.xml").exists() && !PrefsHelper.isFirstRun());
		// First launch logs both the launch event and its first-launch variant.
		assertTrue(logged("theme_first_launch_info") && logged("theme_launch_info"));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void showsTheChineseTextsInAZhLocale() throws Exception {
		Activity main = Launcher.launch();
		assertEquals("海贼", text(main, R.id.theme_title_text));
		assertTrue(text(main, R.id.theme_brief_detail).startsWith("海贼主题"));
	}

	@Test
	public void buttonFollowsTheLockScreenApp() throws Exception {
		placeApk();
		Activity main = Launcher.launch();
		// A downloaded APK on storage turns the button into Install.
		assertEquals("Install", text(main, R.id.theme_pb_text));
		LockScreenApp.install(1010, "");
		main.onWindowFocusChanged(true);
		assertEquals("Use", text(main, R.id.theme_pb_text));
		// Once the app is installed, focus turns the button into Use and deletes the downloaded
		// APK.
		assertFalse(new File(FilePaths.themeFilePath).exists());
		LockScreenApp.usedTheme(PKG);
		main.onWindowFocusChanged(true);
		// When the lock-screen app uses this package's theme, the button reads Used and the used
		// mark shows.
		assertEquals("Used", text(main, R.id.theme_pb_text));
		assertEquals(View.VISIBLE, main.findViewById(R.id.used_img).getVisibility());
	}

	@Test
	public void anOlderLockScreenAppIsNotUsed() throws Exception {
		LockScreenApp.install(2009, "");
		// This version is not accepted, so the button still offers a download.
		assertEquals("Download", text(Launcher.launch(), R.id.theme_pb_text));
	}

	@Test
	public void useAppliesTheThemeInTheLockScreenApp() throws Exception {
		LockScreenApp.install(10, "");
		Launcher.launch().findViewById(R.id.theme_pb_container).performClick();
		// Use starts the app's BootInvoker service with invoke type theme and this package's name.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(new ComponentName(LockScreenApp.PKG, "com.dotools.fls.BootInvoker"), service.getComponent());
		assertEquals("theme", service.getStringExtra("invoke_type"));
		assertEquals(PKG, service.getStringExtra("theme_pkg"));
	}

	@Test
	public void installOpensThePackageInstaller() throws Exception {
		placeApk();
		Launcher.launch().findViewById(R.id.theme_pb_container).performClick();
		Intent install = nextActivity();
		assertEquals(Uri.fromFile(new File(FilePaths.themeFilePath)), install.getData());
		// The install intent pairs the APK's file URI with the package-archive MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void downloadOnGooglePlayOpensTheStore() throws Exception {
		try (ApiServer server = new ApiServer(apk(), 0)) {
			Activity main = Launcher.launch();
			main.findViewById(R.id.theme_pb_container).performClick();
			// Outside China, download opens the store's web page while nothing resolves the market
			// scheme.
			assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.dotools.flashlockscreen"),
					nextActivity().getData());
			ResolveInfo store = new ResolveInfo();
			store.activityInfo = new ActivityInfo();
			store.activityInfo.name = "Store";
			store.activityInfo.applicationInfo = new ApplicationInfo();
			store.activityInfo.applicationInfo.packageName = "com.android.vending";
			// Once an app answers market links, the click goes to that app instead.
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dotools.flashlockscreen")), store);
			main.findViewById(R.id.theme_pb_container).performClick();
			assertEquals(new ComponentName("com.android.vending", "Store"), nextActivity().getComponent());
			// The store path never contacts the download server.
			assertEquals(0, server.requests.get());
		}
	}

	@Test
	public void downloadInChinaFetchesAndInstallsTheLockScreenApp() throws Exception {
		china();
		try (ApiServer server = new ApiServer(apk(), 0)) {
			Activity main = Launcher.launch();
			main.findViewById(R.id.theme_pb_container).performClick();
			// Cancel shows while the download runs and hides after it ends.
			assertEquals(View.VISIBLE, main.findViewById(R.id.theme_bt_cancel).getVisibility());
			Intent install = waitForActivity();
			assertEquals(Uri.fromFile(new File(FilePaths.themeFilePath)), install.getData());
			assertArrayEquals(apk(), Files.readAllBytes(new File(FilePaths.themeFilePath).toPath()));
			assertEquals(View.INVISIBLE, main.findViewById(R.id.theme_bt_cancel).getVisibility());
			assertTrue(logged("theme_download_start") && logged("theme_download_success"));
		}
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		china();
		try (ApiServer server = new ApiServer(apk(), 100)) {
			Activity main = Launcher.launch();
			View button = main.findViewById(R.id.theme_pb_container);
			View cancel = main.findViewById(R.id.theme_bt_cancel);
			button.performClick();
			// Waits for progress above zero so cancel hits a download under way.
			waitFor(() -> ((ProgressBar) main.findViewById(R.id.theme_pb)).getProgress() > 0);
			cancel.performClick();
			assertEquals(View.INVISIBLE, cancel.getVisibility());
			waitFor(() -> logged("theme_download_cancel"));
			// A cancelled download leaves no file, and the next click starts over and installs.
			assertFalse(new File(FilePaths.themeFilePath).exists());
			button.performClick();
			assertEquals(View.VISIBLE, cancel.getVisibility());
			assertEquals(Uri.fromFile(new File(FilePaths.themeFilePath)), waitForActivity().getData());
		}
	}

	@Test
	public void downloadErrorsAreToldInAToast() throws Exception {
		china();
		try (ApiServer server = new ApiServer(null, 0)) {
			Activity main = Launcher.launch();
			main.findViewById(R.id.theme_pb_container).performClick();
			// A server given null bytes fails the download, which shows a toast.
			waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			main.findViewById(R.id.theme_pb_container).performClick();
			// With no active network the click shows a toast at once and sends no second request.
			assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
			assertEquals(1, server.requests.get());
		}
	}

	@Test
	public void theThemeCenterIconOpensTheThemeCenter() throws Exception {
		Launcher.launch().findViewById(R.id.theme_title_icon).performClick();
		// The title icon starts ThemeCenter.
		assertEquals(ThemeCenter.class.getName(), nextActivity().getComponent().getClassName());
	}
}
