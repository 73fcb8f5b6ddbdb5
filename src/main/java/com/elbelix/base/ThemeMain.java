/*
 * Shows one lock-screen theme's detail screen and walks the user through downloading, installing
 * and applying the lock-screen app for it. onCreate binds the views and calls init, which starts a
 * shared background thread that copies the app's assets to external storage, fills the previews
 * and localized text from the theme metadata, and sends launch analytics off the UI thread. Each
 * time window focus changes, the lock-screen provider is asked which theme is applied, and
 * flashStatus recomputes the hasInstall and hasDownload flags and the button label. onClick
 * branches on those flags to apply, install or download, and the download callback updates the
 * same flags and the progress bar.
 */
package com.elbelix.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dotools.config.StorageConfig;
import com.dotools.files.PathHelper;
import com.dotools.utils.AppContext;
import com.dotools.utils.DensityUtils;
import com.dotools.utils.FileUtils;
import com.dotools.utils.NetworkUtils;
import com.dotools.thread.ThreadHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elbelix.bean.ThemeBean;
import com.elbelix.res.FilePaths;
import com.elbelix.res.PrefsHelper;
import com.elbelix.res.ResourceHandles;
import com.elbelix.res.StatsEvents;
import com.elbelix.utils.AssetUtils;
import com.elbelix.utils.DownloadManager;
import com.elbelix.utils.LocaleUtils;
import com.elbelix.utils.ThemeToolkit;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ThemeMain extends Activity implements View.OnClickListener {

	private LinearLayout mImgsContainer;
	private Button mCancelBtn;
	private FrameLayout mPbContainer;
	private ThemeBean mThemeBean;
	private TextView mTitleTv, mThemeBrief, mPbText, mDownLockScreen, mDlTips,
			mBrief;
	private ProgressBar mpb;
	/**
	 * hasInstall, hasDownload and isDownloading are the state onClick branches on: hasInstall
	 * means the lock-screen app is installed and current, hasDownload means a valid APK sits at
	 * FilePaths.themeFilePath, and isDownloading stops a second download from starting.
	 */
	private boolean hasInstall = false;
	private boolean hasDownload = false;
	private boolean isDownloading = false;
	/**
	 * Captured in init before the async task clears the stored first-run preference, and reported
	 * as "first" with each download click.
	 */
	private boolean isFirstLaunch = false;
	private ImageView mThemeUseImg;
	private ImageButton mThemeIcon;
	/**是否被应用上了*/
	private boolean mThemeUsed;
	@SuppressWarnings("unused")
	private ViewGroup mRoot;
	private RelativeLayout mThemeTitle;
	private View mLine;
	/**
	 * Keeps the first-download-click event to at most one per activity instance.
	 */
	private boolean hasClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHandles.layouts.theme_main_layout);
		mImgsContainer = (LinearLayout) findViewById(ResourceHandles.ids.theme_imgs_container);
		mpb = (ProgressBar) findViewById(ResourceHandles.ids.theme_pb);
		mPbText = (TextView) findViewById(ResourceHandles.ids.theme_pb_text);
		mCancelBtn = (Button) findViewById(ResourceHandles.ids.theme_bt_cancel);
		mPbContainer = (FrameLayout) findViewById(ResourceHandles.ids.theme_pb_container);
		mThemeIcon = (ImageButton)findViewById(ResourceHandles.ids.theme_title_icon);
		mDownLockScreen = (TextView)findViewById(ResourceHandles.ids.theme_download_lockscreen);
		mTitleTv = (TextView) findViewById(ResourceHandles.ids.theme_title_text);
		mThemeBrief = (TextView) findViewById(ResourceHandles.ids.theme_brief_detail);
		mBrief = (TextView) findViewById(ResourceHandles.ids.theme_brief);
		mRoot = (ViewGroup)findViewById(ResourceHandles.ids.root);
		mDlTips = (TextView)findViewById(ResourceHandles.ids.theme_download_lockscreen);
		mThemeTitle = (RelativeLayout)findViewById(ResourceHandles.ids.theme_title);
		mThemeUseImg = (ImageView)findViewById(ResourceHandles.ids.used_img);
		mLine = findViewById(ResourceHandles.ids.theme_line);
		mCancelBtn.setOnClickListener(this);
		mPbContainer.setOnClickListener(this);
		mThemeIcon.setOnClickListener(this);
		mDownLockScreen.setOnClickListener(this);
		init();
	}

	private void init() {
		if(PrefsHelper.isFirstRun()){
			//first enter the theme center
			isFirstLaunch = true;
		}
		// The thread and handler are static, so they are created once per process and reused by
		// later instances of this activity; the null check keeps a second thread from starting.
		if (mThread == null) {
			mThread = new HandlerThread("theme_main_thread");
			mThread.start();
			mWorker = new Handler(mThread.getLooper());

		}

		// Any copy still queued from an earlier instance is removed first, then the package
		// directory is deleted on the UI thread before the new copy is posted, so the worker never
		// starts before the deletion.
		cancelFileCopy();
		String packagePath = PathHelper.getPackagePath(getPackageName());
		if (!TextUtils.isEmpty(packagePath)) {
			File packageFile = new File(packagePath);
			FileUtils.deleteRecursively(packageFile);
		}
		doFileCopy();
		parseXml();

		// Analytics run off the UI thread. The first-run preference is read again and cleared
		// here, so later launches skip the first-launch events.
		ThreadHelper.runAsync(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("country", LocaleUtils.getCurrentLocale().getCountry());
				map.put("language", LocaleUtils.getCurrentLocale().getLanguage());
				map.put("pkg", AppContext.getContext().getPackageName());
				map.put("installLS", ThemeToolkit
						.isPackageInstalled("com.dotools.flashlockscreen") ? "y"
						: "n");
				MobclickAgent.onEvent(AppContext.getContext(),
						StatsEvents.EVENT_LAUNCH_INFO, map);
				if(PrefsHelper.isFirstRun()){
					PrefsHelper.setFirstRun(false);
					MobclickAgent.onEvent(AppContext.getContext(), StatsEvents.EVENT_FIRST_LAUNCH, AppContext.getContext().getPackageName());
					HashMap<String,String> onceThemeMap = new HashMap<String, String>();
					onceThemeMap.put("installLs", ThemeToolkit
							.isPackageInstalled("com.dotools.flashlockscreen") ? "y" : "n");
					onceThemeMap.put("pkg", AppContext.getContext().getPackageName());
					MobclickAgent.onEvent(AppContext.getContext(), StatsEvents.EVENT_FIRST_LAUNCH_INFO,onceThemeMap );
				}
			}
		});
	}

	private void cancelFileCopy() {
		mWorker.removeCallbacks(mCopyR);
	}

	private void doFileCopy() {
		mWorker.post(mCopyR);
	}

	private static HandlerThread mThread;
	private static Handler mWorker;

	/**
	 * Runs on mWorker. All top-level asset entries are copied only when the assets directory does
	 * not exist yet; an IOException is printed and the runnable still goes on to prepare and clear
	 * the package directory.
	 */
	private static Runnable mCopyR = new Runnable() {

		@Override
		public void run() {
			String pkgName = AppContext.getContext().getPackageName();
			String dstPath = StorageConfig.basePath + pkgName
					+ File.separator + "assets";
			Context ctx = AppContext.getContext();
			File f = new File(dstPath);
			if (!f.exists()) {
				f.mkdirs();
				AssetManager assets = ctx.getAssets();
				try {
					AssetUtils.copyAssets(assets, dstPath,
							assets.list(""));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			PathHelper.prepareDir(StorageConfig.basePath + pkgName,
					pkgName);
			FileUtils.clearDirectory(StorageConfig.basePath + pkgName);
		}
	};

	/**
	 * displayPreViews runs before any text is set, so a null bean still gets the placeholder
	 * previews; the NullPointerException that follows on themeDesc is caught by the catch-all
	 * below.
	 */
	private void parseXml() {
		try {
			mThemeBean = ThemeToolkit.getTheme();
			displayPreViews();
			mBrief.setText(getResources().getString(ResourceHandles.strings.theme_brief));
			// Only the language "zh" selects the "cn" entries; every other locale falls back to
			// "en".
			if (getResources().getConfiguration().locale.getLanguage()
					.equals("zh")) { // 国语
				mThemeBrief.setText(mThemeBean.themeDesc.get("cn"));
				mTitleTv.setText(mThemeBean.themeNames.get("cn"));
			} else {
				mThemeBrief.setText(mThemeBean.themeDesc.get("en"));
				mTitleTv.setText(mThemeBean.themeNames.get("en"));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing once the theme is applied. Otherwise it picks one of three states: lock screen
	 * ready (label "use", hasInstall), valid APK on disk (label "install", hasDownload), or
	 * neither (label "download", both flags false).
	 */
	private void flashStatus() {
		if (!mThemeUsed) {
			if (isLockScreenOk()) {
				mpb.setBackgroundResource(ResourceHandles.drawables.theme_detail_pb_use);
				mPbText.setText(getResources().getString(ResourceHandles.strings.theme_use));
				// Once the lock-screen app is ready, the downloaded APK is no longer needed, so it
				// is removed.
				File themePack = new File(FilePaths.themeFilePath);
				if (themePack.exists() && themePack.isFile()) {
					themePack.delete();
				}
				hasDownload = false;
				hasInstall = true;
			} else {
				if (ThemeToolkit.isApkValid(FilePaths.themeFilePath)) {
					mpb.setBackgroundResource(ResourceHandles.drawables.theme_pb_bg);
					mPbText.setText(getResources().getString(ResourceHandles.strings.theme_intall));
					hasInstall = false;
					hasDownload = true;
				} else {
					hasInstall = false;
					hasDownload = false;
					mPbText.setText(getResources().getString(ResourceHandles.strings.theme_download));
				}
			}
		}
	}

	/**
	 * An installed but outdated lock-screen app counts as not ready, so flashStatus falls through
	 * to the install or download path.
	 */
	private boolean isLockScreenOk() {
		return ThemeToolkit
				.isPackageInstalled("com.dotools.flashlockscreen")
				&& ThemeToolkit.isLockScreenUpToDate();
	}

	private void displayPreViews() {
		mImgsContainer.removeAllViews();
		// With no bean or no preview list, three failure placeholders are shown instead.
		if(mThemeBean == null || mThemeBean.previews == null || mThemeBean.previews.size()==0){
			//error
			for (int i = 0; i < 3; i++) {
				ImageView graph = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources()
						.getDimensionPixelOffset(ResourceHandles.dimens.theme_detail_img_width),
						getResources()
								.getDimensionPixelOffset(ResourceHandles.dimens.theme_detail_img_height));
				// Every item except the last gets a 17dp right gap; with three placeholders, items
				// 0 and 1 get it.
				if (i != 2) {
					lp.rightMargin = DensityUtils.dp(17);
				}
				graph.setLayoutParams(lp);
				graph.setImageResource(ResourceHandles.drawables.theme_failure_img);
				graph.setBackgroundResource(ResourceHandles.drawables.theme_failure_bg);
				mImgsContainer.addView(graph);
			}
		}else{
			for (int i = 0; i < mThemeBean.previews.size(); i++) {
				ImageView graph = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources()
						.getDimensionPixelOffset(ResourceHandles.dimens.theme_detail_img_width),
						getResources()
								.getDimensionPixelOffset(ResourceHandles.dimens.theme_detail_img_height));
				// With four previews, items 0 to 2 get the right margin and item 3 does not.
				if (i != mThemeBean.previews.size() - 1) {
					lp.rightMargin = DensityUtils.dp(17);
				}
				graph.setLayoutParams(lp);
				// Each preview path is opened from the APK's assets; an entry that fails to open
				// is skipped and never added to the container.
				try (InputStream in = getAssets().open(mThemeBean.previews.get(i))) {
					graph.setImageBitmap(BitmapFactory.decodeStream(in));
					graph.setScaleType(ImageView.ScaleType.FIT_XY);
					mImgsContainer.addView(graph);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// These views are made visible only after the preview row is built, for both the
		// placeholder and the normal path.
		mDlTips.setVisibility(View.VISIBLE);
		mPbContainer.setVisibility(View.VISIBLE);
		mLine.setVisibility(View.VISIBLE);
		mThemeTitle.setVisibility(View.VISIBLE);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The provider's getType result is read as the package name of the applied theme;
		// ContentResolver.getType returns null when no provider answers the URI, which leaves the
		// theme marked as unused.
		Uri uri = Uri.parse("content://com.dotools.flashlockscreen/used_theme");
		String usedTheme = getContentResolver().getType(uri);
		if (usedTheme != null && !"".equals(usedTheme)
				&& getPackageName().equals(usedTheme)) {
			mThemeUseImg.setVisibility(View.VISIBLE);
			mpb.setBackgroundResource(ResourceHandles.drawables.theme_pb_use_normal);
			mPbText.setText(getResources().getString(ResourceHandles.strings.theme_used));
			mThemeUsed = true;
		} else {
			mThemeUseImg.setVisibility(View.GONE);
			mThemeUsed = false;
		}
		// Called after mThemeUsed is updated, because flashStatus returns early when the theme is
		// already applied.
		flashStatus();
	}

	@Override
	public void onClick(View v) {
		// Taps on the progress area follow a fixed order: apply if installed, otherwise install if
		// downloaded, otherwise start a download unless one is running.
		if (v.getId() == ResourceHandles.ids.theme_pb_container) {
			if (!mThemeUsed) {
				if (hasInstall) {
					StatsEvents.onInstallClick();
					ThemeToolkit.applyLockScreenTheme(getPackageName());
				} else if (hasDownload) {
					ThemeToolkit.installApk(getApplicationContext(),
							FilePaths.themeFilePath);
				} else if (!isDownloading) {
					// The analytics events need a network connection, but the download below is
					// started either way.
					if(NetworkUtils.isNetworkAvailable(AppContext.getContext())){
						if (!hasClicked) {
							hasClicked = true;
							MobclickAgent.onEvent(AppContext.getContext(), StatsEvents.EVENT_FIRST_DOWNLOAD_CLICK,AppContext.getContext().getPackageName());
						}
						MobclickAgent.onEvent(AppContext.getContext(), StatsEvents.EVENT_DOWNLOAD_CLICK, AppContext.getContext().getPackageName());
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("first", isFirstLaunch ? "y" : "n");
						map.put("pkg", AppContext.getContext().getPackageName());
						MobclickAgent.onEvent(AppContext.getContext(), StatsEvents.EVENT_DOWNLOAD_CLICK_INFO, map);
					}

					DownloadManager.getInstance().download(
							ThemeToolkit.getDownloadUrl(),
							FilePaths.themeFilePath, true, false,
							downLoadCallBack);
					// The cancel button appears only for URLs without "googleplay" and only when a
					// network is available.
					if (!ThemeToolkit.getDownloadUrl().contains("googleplay")) {
						// with a network connection the cancel button is shown
						if(NetworkUtils.isNetworkAvailable(AppContext.getContext())){
							if (mCancelBtn.getVisibility() == View.INVISIBLE) {
								mCancelBtn.setVisibility(View.VISIBLE);
							}
						}
					}
				}

			}
		} else if (v.getId() == ResourceHandles.ids.theme_bt_cancel) {
			// Cancelling only acts while a download is running; the flag and progress bar are
			// reset in onCancelled.
			if (isDownloading) {
				DownloadManager.getInstance().cancel(
						ThemeToolkit.getDownloadUrl());
				if (mCancelBtn.getVisibility() == View.VISIBLE) {
					mCancelBtn.setVisibility(View.INVISIBLE);
				}
			}
		} else if(v.getId() == ResourceHandles.ids.theme_title_icon){
			MobclickAgent.onEvent(AppContext.getContext(), StatsEvents.EVENT_THEME_CENTER_CLICK, AppContext.getContext().getPackageName());
			startActivity(new Intent(this,ThemeCenter.class));
		}
	}

	/**
	 * Created when the activity is constructed, so the base callback receives the download URL as
	 * it is at that moment.
	 */
	RequestCallBack<File> downLoadCallBack = new BaseRequestCallBack(
			ThemeToolkit.getDownloadUrl()) {
		@Override
		public void onCancelled() {
			super.onCancelled();
			isDownloading = false;
			if (mCancelBtn.getVisibility() == View.VISIBLE) {
				mCancelBtn.setVisibility(View.INVISIBLE);
			}
			mpb.setBackgroundResource(ResourceHandles.drawables.theme_pb_bg);
			MobclickAgent.onEvent(AppContext.getContext(), StatsEvents.EVENT_DOWNLOAD_CANCEL,AppContext.getContext().getPackageName());
			ThemeToolkit.deleteThemeFile();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Progress is a percentage: total 2,000,000 and current 500,000 give 25. A total of 0
			// gives 0, avoiding division by zero. When current reaches total the bar is reset and
			// the cancel button hidden.
			mpb.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
			if (current == total) {
				mpb.setProgress(0);
				mpb.setBackgroundResource(ResourceHandles.drawables.theme_pb_bg);
				if (mCancelBtn.getVisibility() == View.VISIBLE) {
					mCancelBtn.setVisibility(View.INVISIBLE);
				}
			}
			super.onLoading(total, current, isUploading);
		}

		@Override
		public void onStart() {
			StatsEvents.onDownloadStart();
			super.onStart();
			// isDownloading is set here, when the download reports it has started, not when the
			// button is tapped.
			isDownloading = true;
			setRate(20);
			super.onStart();
			mpb.setBackgroundResource(ResourceHandles.drawables.theme_dl_pb_bg);
		};

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			StatsEvents.onDownloadSuccess();
			super.onSuccess(responseInfo);
			isDownloading = false;
			// hasDownload stays true, so if the installer is dismissed a later tap opens it again
			// without downloading.
			hasDownload = true;
			mpb.setBackgroundResource(ResourceHandles.drawables.theme_pb_bg);
			ThemeToolkit.installApk(getApplicationContext(),
					FilePaths.themeFilePath);
		};

		@Override
		public void onFailure(HttpException error, String msg) {
			// hasDownload is left unchanged, so after a failure the next tap starts a new
			// download.
			super.onFailure(error, msg);
			if (isDownloading) {
				isDownloading = false;
			}
			if (mCancelBtn.getVisibility() == View.VISIBLE) {
				mCancelBtn.setVisibility(View.INVISIBLE);
			}
			mpb.setBackgroundResource(ResourceHandles.drawables.theme_pb_bg);
			StatsEvents.onDownloadFailure();
		};
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is keyed by the package name; onPause ends the same page.
		MobclickAgent.onPageStart(this.getPackageName());
		MobclickAgent.onResume(this);
	}
	

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getPackageName());
		MobclickAgent.onPause(this);
	}


}
