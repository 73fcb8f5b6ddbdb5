package com.elbelix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.dotools.config.StorageConfig;
import com.dotools.utils.FileUtils;
import com.elbelix.res.FilePaths;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The tests' base: each starts with empty shared storage; the app keeps its folders in static fields. */
public abstract class TestSupport {
	public static final String PKG = "com.cydemex.flashlockscreen.theme.haizei";

	@Before
	public void emptyStorage() {
		// basePath is static and shared, so files from an earlier test would leak into the next.
		FileUtils.deleteRecursively(new File(StorageConfig.basePath));
	}

	/** A real APK: the one the build packs for this app. */
	public static byte[] apk() throws IOException {
		// Read from the build's output, so the build must have packed it before the tests run.
		return Files.readAllBytes(Paths.get("target/resources.ap_"));
	}

	/** Puts a downloaded lock-screen APK in its place. */
	public static void placeApk() throws IOException {
		File file = new File(FilePaths.themeFilePath);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), apk());
	}

	public static void china() {
		Context context = RuntimeEnvironment.getApplication();
		// With this SIM country LocaleUtils.isChina is true, whatever the locale.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("cn");
	}

	/** Runs the main thread's work until done holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The 10 ms sleeps let background downloads progress between checks.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Runs posted work, such as the bridge's Runnables, which would otherwise never run.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static Intent nextActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static Intent waitForActivity() throws InterruptedException {
		// getNextStartedActivity takes the intent it returns, so the one seen inside the lambda is
		// kept here.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextActivity()) != null);
		return next[0];
	}

	public static boolean logged(String event) {
		// Matches on a substring: "theme_download_click" also matches "theme_download_click_info".
		return ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.contains(event));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
