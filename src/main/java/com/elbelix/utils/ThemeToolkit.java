/*
 * Helpers around a lock-screen theme package: checking and installing APK files, checking whether
 * the lock-screen app is installed and new enough, building the request JSON and download URL for
 * the theme server, and applying a theme by starting a service in that app. showInstallDialog ties
 * them together. On confirm it either installs the theme file already on disk, or builds a URL
 * with getDownloadUrl and passes it to DownloadManager. The download callback installs the result
 * if it parses as an APK and otherwise copies one from assets. getTheme parses assets/theme.xml
 * once into the static cachedTheme, which isLockScreenUpToDate reads for the required version.
 */
package com.elbelix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydemex.flashlockscreen.theme.haizei.R;
import com.dotools.files.DirConfig;
import com.dotools.config.StorageConfig;
import com.dotools.utils.AppContext;
import com.dotools.utils.DensityUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.elbelix.base.BaseRequestCallBack;
import com.elbelix.bean.ThemeBean;
import com.elbelix.res.FilePaths;
import com.elbelix.res.StatsEvents;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ThemeToolkit {
    /**
     * Base of every theme-server request; DownloadManager also uses it to recognise theme URLs.
     */
    public static final String PREFIX = "https://lockscreen-api.example:16070/getLockScreen?";
    /**
     * Set only by a successful getTheme parse; after a failure it stays null, so the next call
     * tries again.
     */
    public static ThemeBean cachedTheme;

    /**
     * Hands the file URI to the system package installer. NEW_TASK is needed because callers here
     * pass the application context, not an Activity.
     */
    public static void installApk(Context ctx, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(apkPath));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * True only when the file exists and PackageManager can read package info from the archive; a
     * partial or corrupt download yields null info and so false.
     */
    public static boolean isApkValid(String apkPath) {
        if (new File(apkPath).exists()) {
            PackageManager pm = AppContext.getContext().getPackageManager();
            PackageInfo info = null;
            String apkPackageName = null;
            if (new File(apkPath).exists() && (info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES)) != null) {
                apkPackageName = info.packageName;
            }
            return apkPackageName != null;
        } else {
            return false;
        }
    }

    /**
     * getPackageInfo throws for an unknown package, and any exception is treated as not installed.
     */
    public static boolean isPackageInstalled(String packageName) {
        final PackageManager pm = AppContext.getContext().getPackageManager();
        boolean installed = true;
        try {
            pm.getPackageInfo(packageName
                    ,
                    PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Returns -1 when the package is not installed.
     */
    private static int getInstalledVersionCode(String packageName) {
        PackageManager pm = AppContext.getContext().getPackageManager();
        PackageInfo info = null;
        int ver = -1;
        try {
            info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            ver = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ver;
    }

    /**
     * No separator is inserted, e.g. package "pkg" gives downloadPath + "pkg.apk".
     */
    public static String getApkPath(String packageName) {
        return StorageConfig.downloadPath
                + packageName
                + ".apk";
    }

    /**
     * Builds the device description the theme server expects: screen class, language, market,
     * installed theme names, current theme, width in dp and own version code.
     */
    public static String buildRequestJson(Context ctx) {
        int px = ctx.getResources().getDisplayMetrics().widthPixels;
        String screenSize = "480p";
        // Buckets the width in pixels: 480 gives "480p", 720 gives "720p", 1080 gives "1080p";
        // exactly 500 is still "480p".
        if (px <= 500) {
            screenSize = "480p";
        } else if (px <= 740) {
            screenSize = "720p";
        } else {
            screenSize = "1080p";
        }

        String lang = "en";
        Locale local = AppContext.getContext().getResources().getConfiguration().locale;
        // Only Chinese is sent as its own code; every other language is reported as "en".
        if (local.getLanguage().equals("zh")) {
            lang = local.getLanguage();
        }

        JSONObject object = new JSONObject();
        JSONArray packageNames = new JSONArray();
        String market = LocaleUtils.isChina(
                AppContext.getContext()) ? "china" : DownloadManager.GOOGLEPLAY;
        String usedTheme = "default";

        List<String> names = new ArrayList<String>();
        File themefiles = new File(DirConfig.themeDir);
        if (!themefiles.exists()) {
            packageNames = new JSONArray();
        } else {
            // Each non-directory file name loses its last extension and duplicates are dropped,
            // e.g. "a.b.apk" and "a.b.tmp" both give "a.b".
            for (File file : themefiles.listFiles()) {
                if (!file.isDirectory()) {
                    String name = file.getName();
                    String packageName = name.contains(".") ? name.substring(0,
                            name.lastIndexOf(".")) : name;
                    if (!names.contains(packageName)) {
                        names.add(packageName);
                    }
                }
            }

            // Round-trips the list through a JSON string to get a fastjson JSONArray.
            packageNames = JSON.parseArray(JSON.toJSONString(names));

            if (packageNames == null) {
                packageNames = new JSONArray();
            }
        }
        object.put("packageNames", packageNames);

        // The lock-screen app's content provider returns the current theme package as the MIME
        // type of this URI; a null or empty answer is sent as "default".
        Uri uri = Uri.parse("content://com.dotools.flashlockscreen/used_theme");
        String usedPackage = AppContext.getContext().getContentResolver().getType(uri);

        if (usedPackage == null) {
            object.put("usedTheme", usedTheme);
        } else {
            object.put("usedTheme", usedPackage.equals("") ? "default" : usedPackage);
        }

        // fake
        JSONArray wallpapers = new JSONArray();
        object.put("wallpapers", wallpapers);
        object.put("usedWallpaper", "default");
        object.put("screenSize", screenSize);
        object.put("deviceLang", lang);
        object.put("market", market);
        // Screen width converted to dp and sent as a string.
        object.put("screenDP", "" + DensityUtils.pxToDp(DensityUtils.getScreenWidthPx()));
        // Sent as -1 if the own package lookup fails.
        object.put("versionCode", getAppVersionCode());
        return object.toJSONString();
    }

    private static int getAppVersionCode() {
        PackageManager pm = AppContext.getContext()
                .getPackageManager();
        PackageInfo info = null;
        int ver = -1;
        try {
            info = pm.getPackageInfo(AppContext.getContext()
                    .getPackageName(), 0);
            ver = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ver;
    }

    /**
     * type "install" or "update" picks the message; any other value leaves the dialog without one.
     * download set to true means the theme APK is already on disk, so confirming only launches the
     * installer; false logs an apply event and starts a download.
     */
    public static void showInstallDialog(final String type,
                                         final boolean download, Activity ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(AppContext.getContext().getString(R.string.theme_dialog_title));

        if ("install".equals(type)) {
            builder.setMessage(AppContext.getContext().getString(R.string.theme_active_lockscreen));
        } else if ("update".equals(type)) {
            builder.setMessage(AppContext.getContext().getString(R.string.theme_update_lockscreen));
        }

        builder.setPositiveButton(AppContext.getContext().getString(R.string.theme_dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The outer catch ensures dismiss still runs if a step throws.
                        try {
                            if (download) {
                                try {
                                    ThemeToolkit.installApk(AppContext.getContext(),
                                            FilePaths.themeFilePath);
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            } else {
                                MobclickAgent.onEvent(AppContext.getContext(),
                                        StatsEvents.themeApplyEvent, AppContext.getContext()
                                                .getPackageName());
                                DownloadManager manager = DownloadManager.getInstance();
                                // ensures theme.xml is loaded and cached
                                getTheme();
                                String downloadUrl = getDownloadUrl();
                                // autoRename is false, so the file lands exactly at themeFilePath,
                                // which the callback validates and installs. Because the URL
                                // starts with PREFIX, DownloadManager either redirects it or
                                // cancels the earlier request and deletes the old theme file
                                // first.
                                manager.download(
                                        downloadUrl, FilePaths.themeFilePath, true,
                                        false,
                                        new BaseRequestCallBack(downloadUrl) {
                                            @Override
                                            public void onStart() {
                                                super.onStart();
                                                StatsEvents.onDownloadStart();
                                            }

                                            @Override
                                            public void onSuccess(
                                                    ResponseInfo<File> responseInfo) {
                                                super.onSuccess(responseInfo);
                                                StatsEvents.onDownloadSuccess();
                                                // A valid APK is installed and the method returns.
                                                // If the file is invalid or the installer throws, it
                                                // falls back to copying the bundled APK from assets
                                                // to the same path.
                                                if (isApkValid(FilePaths.themeFilePath)) {
                                                    try {
                                                        installApk(AppContext.getContext(),
                                                                FilePaths.themeFilePath);
                                                        return;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();

                                                    }
                                                }
                                                AssetUtils.copyApkFromAssets(FilePaths.themeFilePath);
                                            }

                                            @Override
                                            public void onFailure(HttpException error, String msg) {
                                                super.onFailure(error, msg);
                                                StatsEvents.onDownloadFailure();
                                            }
                                        });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(AppContext.getContext().getString(R.string.theme_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Outside China this yields PREFIX + "publishType=googleplay&packageName=" + the encoded own
     * package name, which DownloadManager.download treats as a redirect.
     */
    public static String getDownloadUrl() {
        String downloadUrl = null;
        String publishType = "";
        if (LocaleUtils.isChina(
                AppContext.getContext())) {
            publishType = "china";
        } else {
            publishType = DownloadManager.GOOGLEPLAY;
        }
        String packageName = AppContext.getContext().getPackageName();

        try {
            // UTF-8 is always supported, so the catch only logs and never changes the result in
            // practice.
            publishType = URLEncoder.encode(publishType, "utf-8");
            packageName = URLEncoder.encode(packageName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        downloadUrl = PREFIX + "publishType=" + publishType
               + "&packageName=" + packageName;

        return downloadUrl;
    }

    /**
     * Loads theme.xml from the assets once and caches the result.
     */
    public static ThemeBean getTheme() {
        // The file is parsed only while no theme is cached; convert() runs before the result is
        // cached, so callers never see an unconverted bean.
        if (cachedTheme == null) {
            try (InputStream is = AppContext.getContext().getAssets()
                        .open("theme.xml")) {
                XStream xstream = new XStream(new DomDriver());
                xstream.processAnnotations(ThemeBean.class);
                // XStream's type permissions reject every class except ThemeBean while reading the
                // XML.
                xstream.allowTypes(new Class[] {ThemeBean.class});
                ThemeBean theme = (ThemeBean) xstream.fromXML(is);
                theme.convert();
                cachedTheme = theme;
            } catch (Exception e) {
                // A missing asset or parse error is only logged, and null is returned.
                e.printStackTrace();
            }
        }

        return cachedTheme;
    }

    /**
     * Starts a service by explicit component in the lock-screen app, passing invoke_type "theme"
     * and the package to apply. A failure to start it is only logged.
     */
    public static void applyLockScreenTheme(String packageName) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(
                    "com.dotools.flashlockscreen",
                    "com.dotools.fls.BootInvoker"));
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("invoke_type",
                    "theme");
            intent.putExtra("theme_pkg", packageName);
            AppContext.getContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs both an answer from the lock-screen app's version provider and a parsed theme. The
     * installed versionCode is reduced modulo 1000, e.g. 20105 becomes 105, which meets a required
     * lockscreenVersion of "104". A missing app gives -1, which is below any non-negative
     * requirement.
     */
    public static boolean isLockScreenUpToDate() {
        boolean uptodate = true;
        Uri uri = Uri.parse("content://com.dotools.flashlockscreen/version");
        String versionAvail = AppContext.getContext().getContentResolver().getType(uri);
        int versionOfPackage =
                getInstalledVersionCode("com.dotools.flashlockscreen") % 1000;
        ThemeBean theme = getTheme();
        // A missing or non-numeric lockscreenVersion makes parseInt throw, and the exception
        // reaches the caller.
        int versionWeNeed = theme == null ? 0
                : Integer.parseInt(theme.mVersions.get("lockscreenVersion"));

        if (versionAvail == null || theme == null) {
            uptodate = false;
        } else if (versionOfPackage >= versionWeNeed) {
            uptodate = true;
        } else {
            uptodate = false;
        }

        return uptodate;
    }

    public static void openMarket(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName));
        final PackageManager pm = AppContext.getContext().getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        boolean appfound = false;
        for (ResolveInfo info : apps) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activity = info.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(name);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(intent);
                appfound = true;
                break;
            }
        }
        // With no Play Store handler, the same details page opens over https in whatever app
        // handles it.
        if (!appfound) {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(i);
        }
    }

    /**
     * Only a regular file is deleted; a directory at that path is left alone and the delete result
     * is ignored.
     */
    public static void deleteThemeFile() {
        File apkFile = new File(FilePaths.themeFilePath);
        if (apkFile.exists() && apkFile.isFile()) {
            apkFile.delete();
        }
    }



}
