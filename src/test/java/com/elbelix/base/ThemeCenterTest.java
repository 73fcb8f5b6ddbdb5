/*
 * Drives the ThemeCenter activity under Robolectric and acts as its web page through WebView
 * shadows. Tests call the bridge registered as android_theme_itfc, fire WebViewClient and
 * WebChromeClient callbacks, and check the last URL each WebView loaded. ThemeWebViewController is
 * a singleton that outlives each activity, so its flags are reset before every test. Bridge calls
 * that post or download finish on other threads, so tests poll with waitFor, and downloads are
 * served by ApiServer from the bytes it is given.
 */
package com.elbelix.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.cydemex.flashlockscreen.theme.haizei.R;
import com.dotools.files.DirConfig;
import com.dotools.fls.ApiServer;
import com.dotools.fls.LockScreenApp;
import com.elbelix.TestSupport;
import com.elbelix.res.FilePaths;
import com.elbelix.utils.ThemeToolkit;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemeCenterTest extends TestSupport {
	/**
	 * A theme package other than PKG, the app's own.
	 */
	private static final String THEME = "com.example.theme";
	private ActivityController<ThemeCenter> controller;
	private ThemeCenter center;
	private WebView page;
	private ThemeCenterInterface bridge;

	@Before
	public void open() {
		ThemeWebViewController state = ThemeWebViewController.getInstance();
		// The singleton keeps these across activities, so each test starts with no open window,
		// error, download or recorded theme.
		state.isChildOpen = state.isError = state.isDownloading = false;
		state.mThemeUseId = state.mThemeUsePkg = null;
		controller = Robolectric.buildActivity(ThemeCenter.class).setup();
		center = controller.get();
		page = center.findViewById(R.id.theme_webview);
		bridge = (ThemeCenterInterface) shadowOf(page).getJavascriptInterface("android_theme_itfc");
	}

	private String loaded(WebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	@Test
	public void opensTheThemesPageWithItsBridges() throws Exception {
		assertEquals("Lock-screen themes", text(center, R.id.theme_title_text));
		// The query carries an empty SIM country because no SIM is set.
		assertEquals("https://server.example:16070/themes?simCIso=&localC=US&market=googleplay", loaded(page));
		assertEquals(center, shadowOf(page).getJavascriptInterface("errorPage"));
		bridge.setTitle("Pirates");
		waitFor(() -> "Pirates".equals(text(center, R.id.theme_title_text)));
		center.findViewById(R.id.theme_title_back).performClick();
		assertTrue(center.isFinishing());
	}

	@Test
	public void aPageErrorShowsTheErrorPage() throws Exception {
		// A failed load replaces the page with the bundled error page.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", loaded(page));
		assertEquals("file:///android_asset/errorPage.html?deviceLang=en", loaded(page));
		center.getAssets().open("errorPage.html").close();
		// reload returns the URL it loads: the themes address without the query of the first load.
		assertEquals("https://server.example:16070/themes", center.reload());
		china();
		// After a cn SIM is set, the same error gives the error page in zh.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", loaded(page));
		assertEquals("file:///android_asset/errorPage.html?deviceLang=zh", loaded(page));
		center.findViewById(R.id.theme_title_back).performClick();
		assertTrue(center.isFinishing());
	}

	/** Lets the page open a window at url, and returns the root's last view. */
	private View openWindow(String url) {
		// onCreateWindow hands the new WebView back through the transport in message.obj, where
		// the test reads it.
		Message message = Message.obtain(new Handler(Looper.getMainLooper()));
		message.obj = page.new WebViewTransport();
		shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, message);
		WebView opened = ((WebView.WebViewTransport) message.obj).getWebView();
		shadowOf(opened).getWebViewClient().onPageStarted(opened, url, null);
		ViewGroup root = center.findViewById(R.id.root);
		// If the window was not added, the last child is the main page itself.
		return root.getChildAt(root.getChildCount() - 1);
	}

	@Test
	public void otherSitesOpenInTheBrowserAwayFromTheBridges() throws Exception {
		String url = loaded(page);
		// A link off the server goes to the browser as a view intent and returns true, so the page
		// stays where it was.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/"));
		assertEquals(url, loaded(page));
		assertEquals(Uri.parse("https://other.example/"), nextActivity().getData());
		// A window on the server over http is not kept: the page stays last in the root, no child
		// counts as open, and the URL goes to the browser.
		assertEquals(page, openWindow("http://server.example:16070/ad"));
		assertFalse(ThemeWebViewController.getInstance().isChildOpen);
		assertEquals(Uri.parse("http://server.example:16070/ad"), nextActivity().getData());
		// An https link on the server loads in the page itself.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://server.example:16070/detail");
		assertEquals("https://server.example:16070/detail", loaded(page));
	}

	@Test
	public void aWindowLeftOpenIsForgottenWhenTheThemeCenterCloses() throws Exception {
		openWindow("https://server.example:16070/detail");
		controller.pause().stop().destroy();
		LockScreenApp.install(10, THEME);
		LockScreenApp.usedTheme("com.example.other");
		// The recorded theme, id 7, is no longer in use, so focus sets its button back to use even
		// after the earlier activity was destroyed with a window open.
		ThemeWebViewController.getInstance().mThemeUseId = "7";
		ThemeWebViewController.getInstance().mThemeUsePkg = THEME;
		ThemeCenter again = Robolectric.buildActivity(ThemeCenter.class).setup().get();
		again.onWindowFocusChanged(true);
		assertEquals("javascript:setButton('7','use','theme')", loaded(again.findViewById(R.id.theme_webview)));
	}

	@Test
	public void aWindowThatThePageOpensIsShownUnderTheTitle() throws Exception {
		WebView child = (WebView) openWindow("https://server.example:16070/detail");
		ViewGroup root = center.findViewById(R.id.root);
		assertEquals("https://server.example:16070/detail", loaded(child));
		// With a window open, reload returns that window's URL.
		assertEquals("https://server.example:16070/detail", center.reload());
		center.findViewById(R.id.theme_title_back).performClick();
		// Back with a window open asks the window to close itself instead of finishing the
		// activity.
		assertEquals("javascript:window.close()", loaded(child));
		// A blank load first lets the key press's window.close show as a fresh load.
		child.loadUrl("about:blank");
		center.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:window.close()", loaded(child));
		// Once the window closes it leaves the root, the page refreshes its status and the default
		// title returns.
		shadowOf(child).getWebChromeClient().onCloseWindow(child);
		assertEquals(-1, root.indexOfChild(child));
		assertEquals("javascript:flushStatus()", loaded(page));
		assertEquals("Lock-screen themes", text(center, R.id.theme_title_text));
		try (ApiServer server = new ApiServer(apk(), 100)) {
			bridge.download("https://server.example:16070/t.apk", THEME, "7", "1", "theme");
			waitFor(() -> ThemeWebViewController.getInstance().isDownloading);
			// Back while a download runs finishes the activity; the download then ends without
			// opening the installer.
			center.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			waitFor(() -> center.isFinishing() && !ThemeWebViewController.getInstance().isDownloading);
			assertNull(nextActivity());
		}
	}

	@Test
	public void useThemeAppliesItOrAsksForTheLockScreenApp() throws Exception {
		// With this version, use brings up the update dialog instead of applying the theme.
		LockScreenApp.install(2009, "");
		bridge.useTheme(THEME, "7");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Update the lock-screen app to use this theme.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A current app with the theme gets a start-service request naming the theme package.
		LockScreenApp.install(10, THEME);
		bridge.useTheme(THEME, "7");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		assertEquals(THEME, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("theme_pkg"));
		// Once another theme is in use, focus sets the recorded theme's button back to use.
		LockScreenApp.usedTheme("com.example.other");
		center.onWindowFocusChanged(true);
		assertEquals("javascript:setButton('7','use','theme')", loaded(page));
	}

	@Test
	public void downloadFetchesAThemeAndInstallsIt() throws Exception {
		try (ApiServer server = new ApiServer(apk(), 50)) {
			bridge.download("https://server.example:16070/t.apk", THEME, "7", "1", "theme");
			// Waits until the download has a progress entry and the shared flag is set.
			waitFor(() -> bridge.getProgress("theme", THEME) >= 0 && ThemeWebViewController.getInstance().isDownloading);
			String path = ThemeToolkit.getApkPath(THEME);
			// Success opens the installer on the downloaded file, clears the flag and drops the
			// progress entry, so polling returns -1.
			assertEquals(Uri.fromFile(new File(path)), waitForActivity().getData());
			assertArrayEquals(apk(), Files.readAllBytes(new File(path).toPath()));
			assertFalse(ThemeWebViewController.getInstance().isDownloading);
			assertEquals(-1, bridge.getProgress("theme", THEME));
		}
	}

	@Test
	public void requestJsonTellsTheDeviceAndThemeState() throws Exception {
		// With no lock-screen app the used theme is reported as default.
		assertEquals("default", JSONObject.parseObject(bridge.getRequestJson()).getString("usedTheme"));
		new File(DirConfig.themeDir).mkdirs();
		// An empty file named after the package in the theme folder is enough to list it in
		// packageNames.
		new File(DirConfig.themeDir, THEME + ".apk").createNewFile();
		LockScreenApp.install(10, THEME);
		JSONObject json = JSONObject.parseObject(bridge.getRequestJson());
		assertEquals("[\"" + THEME + "\"]", json.getString("packageNames"));
		assertEquals(THEME, json.getString("usedTheme"));
		assertEquals("480p", json.getString("screenSize"));
		assertEquals("en", json.getString("deviceLang"));
		assertEquals("googleplay", json.getString("market"));
	}

	/** Asks to use the theme with no lock-screen app, and answers the dialog with the button. */
	private AlertDialog answer(int button) throws InterruptedException {
		// Reset so the wait below sees only the dialog this call opens.
		ShadowAlertDialog.reset();
		bridge.useTheme(THEME, "7");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void theInstallDialogInstallsOrDownloadsTheLockScreenApp() throws Exception {
		assertFalse(answer(AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertNull(nextActivity());
		AlertDialog dialog = answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Install the lock-screen app to use this theme.", shadowOf(dialog).getMessage().toString());
		// Outside China the positive button opens an https store page.
		assertEquals("https", nextActivity().getData().getScheme());
		china();
		// In China the app is downloaded; bytes that are not an APK still log success but open no
		// installer.
		try (ApiServer server = new ApiServer("not an apk".getBytes(), 0)) {
			answer(AlertDialog.BUTTON_POSITIVE);
			waitFor(() -> logged("theme_download_success"));
			assertNull(nextActivity());
		}
		try (ApiServer server = new ApiServer(apk(), 0)) {
			answer(AlertDialog.BUTTON_POSITIVE);
			assertEquals(Uri.fromFile(new File(FilePaths.themeFilePath)), waitForActivity().getData());
		}
		// With the APK already on storage, the installer opens at once, with no server running.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.fromFile(new File(FilePaths.themeFilePath)), nextActivity().getData());
	}
}
