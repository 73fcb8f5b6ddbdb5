// Stand-in for the lock-screen app com.dotools.flashlockscreen (a separate program), for the tests: its
// installed package and its provider, which tells the theme in use and the app's version.
package com.dotools.fls;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LockScreenApp extends ContentProvider {
	public static final String PKG = "com.dotools.flashlockscreen";
	private static String usedTheme;
	private static int version;

	/** Installs the app at versionCode with usedTheme ("" for none) in use. */
	public static void install(int versionCode, String theme) {
		PackageInfo info = new PackageInfo();
		info.packageName = PKG;
		info.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		version = versionCode;
		usedTheme(theme);
		Robolectric.setupContentProvider(LockScreenApp.class, PKG);
	}

	public static void usedTheme(String theme) {
		usedTheme = theme;
	}

	@Override
	public String getType(Uri uri) {
		switch (uri.getLastPathSegment()) {
		case "used_theme":
			return usedTheme;
		case "version":
			return String.valueOf(version);
		default:
			return null;
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
