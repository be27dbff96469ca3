/*
 * Downloads an update APK to the public Downloads folder with the system DownloadManager and opens
 * the installer for it. getInstance keeps one shared manager and hands it the caller's version
 * each time. startDown installs an existing file with the same version code right away. It refuses
 * while the recorded task is paused, pending or running, and otherwise enqueues a download, stores
 * its id under "download_task_id" through App and registers two receivers. DownloadReceiver
 * installs when that task succeeds, and NotificationClickReceiver opens the downloads screen.
 * unInit unregisters both, so it belongs after a startDown that registered them.
 */
package cn.com.syrabex.tripbus.manager.upgrade;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import cn.com.syrabex.common.widget.CustomToast;
import cn.com.syrabex.tripbus.App;
import cn.com.syrabex.tripbus.bean.VersionInfo;

import java.io.File;

/**
 * 应用升级管理器，通过系统下载管理器下载并安装APK
 */
public class AppUpgradeManager {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile AppUpgradeManager sAppUpgradeManager;

    private DownloadManager downloader;
    private NotificationClickReceiver mNotificationClickReceiver;
    private DownloadReceiver mDownloaderReceiver;
    /**
     * Replaced on every getInstance call, so startDown uses the version from the latest caller.
     */
    private VersionInfo latestVersion;
    /**
     * Fixed name, so every download targets the same Downloads/bus.apk path.
     */
    private String apkName = "bus.apk";
    /**
     * Set only by startDown; installApk shows a toast and stops while it is empty.
     */
    private String downloadApkPath;
    private Context appContext;

    private AppUpgradeManager(Context context, VersionInfo versionInfo) {
        // Application context, so the long-lived singleton holds no Activity.
        appContext = context.getApplicationContext();
        latestVersion = versionInfo;
        mDownloaderReceiver = new DownloadReceiver();
        mNotificationClickReceiver = new NotificationClickReceiver();
    }

    public static AppUpgradeManager getInstance(Context context, VersionInfo latestVersion) {
        if (sAppUpgradeManager == null) {
            synchronized (AppUpgradeManager.class) {
                if (sAppUpgradeManager == null) {
                    sAppUpgradeManager = new AppUpgradeManager(context, latestVersion);
                }
            }
        }
        // An existing instance also takes the new version, e.g. a second call with code 12
        // replaces 11 before the next startDown.
        sAppUpgradeManager.latestVersion = latestVersion;
        return sAppUpgradeManager;
    }

    /**
     * 安装应用程序
     */
    private void installApk() {
        if (TextUtils.isEmpty(downloadApkPath)) {
            CustomToast.info(appContext, "APP安装文件不存在或已损坏");
            return;
        }
        File file = new File(Uri.parse(downloadApkPath).getPath());
        if (!file.exists()) {
            CustomToast.info(appContext, "APP安装文件不存在或已损坏");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 7.0以上
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(appContext, "cn.com.syrabex.tripbus.provider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // On older versions the raw file URI is enough, and NEW_TASK is needed to start from
            // the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        appContext.startActivity(intent);
    }

    /**
     * 启动下载
     */
    public void startDown() {
        String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        if (!downloadPath.endsWith(File.separator)) {
            downloadPath += File.separator;
        }
        downloadApkPath = downloadPath + apkName;
        File downloadFile = new File(downloadApkPath);
        // 如果本地已存在APK且版本与最新版本相同，直接安装
        if (downloadFile.exists()) {
            // getPackageArchiveInfo returns null for a file that is not a readable APK, such as a
            // partial download, so that file is deleted and fetched again.
            PackageInfo packageInfo = appContext.getPackageManager().getPackageArchiveInfo(downloadApkPath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                String locVersionCode = String.valueOf(packageInfo.versionCode);
                String latestVersionCode = String.valueOf(latestVersion.getVersionCode());
                // Codes are compared as strings, e.g. archive code 12 and latest code 12 both
                // become "12" and match.
                if (latestVersionCode.equals(locVersionCode)) {
                    // 已下载最新版本，进行安装
                    installApk();
                    return;
                }
            }
        }
        // 删除重名的旧本地安装文件
        if (downloadFile.exists()) {
            // This deletes any existing file that was not installed above, whether its version
            // differs or it could not be read.
            downloadFile.delete();
        }
        // 获取下载管理器
        if (downloader == null) {
            downloader = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        DownloadManager.Query query = new DownloadManager.Query();
        // Looks up the last enqueued task by the id saved in App, with 0 as the default.
        query.setFilterById(App.get("download_task_id", 0L));
        Cursor c = downloader.query(query);
        // Only paused, pending or running tasks block a new download; finished, failed or missing
        // tasks fall through.
        if (c.moveToFirst()) {
            @SuppressLint("Range") int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    c.close();
                    CustomToast.info(appContext, "更新任务已在后台进行中，无需重复更新");
                    return;
            }
        }
        c.close();

        // 创建下载请求
        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(latestVersion.getVersionUrl()));
        down.setTitle("最新版本:" + latestVersion.getVersionName());
        down.setDescription(latestVersion.getVersionDesc());
        down.setVisibleInDownloadsUi(true);
        down.setMimeType("application/vnd.android.package-archive");
        down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // DIRECTORY_DOWNLOADS表示默认的下载地址
            down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    apkName);
        }

        // Both receivers compare broadcasts against this stored id to ignore other downloads.
        App.set("download_task_id", downloader.enqueue(down));
        // 注册下载任务的广播事件
        appContext.registerReceiver(mDownloaderReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // 注册通知栏的广播监听
        appContext.registerReceiver(mNotificationClickReceiver, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
    }

    public void unInit() {
        // 注销下载任务的广播事件
        appContext.unregisterReceiver(mDownloaderReceiver);
        // 注销通知栏的广播监听
        appContext.unregisterReceiver(mNotificationClickReceiver);
    }

    /**
     * 注册监听器，监听APK下载事件
     */
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // downloader is only created in startDown, so a broadcast before any startDown is
            // ignored.
            if (downloader == null) {
                return;
            }
            long downLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            long currDownLoadId = App.get("download_task_id", 0L);
            // Completions of other or earlier downloads carry a different id and are dropped here.
            if (downLoadId != currDownLoadId) {
                return;
            }
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(currDownLoadId);
            Cursor c = downloader.query(query);
            if (!c.moveToFirst()) {
                c.close();
                return;
            }
            @SuppressLint("Range") int downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Check if the download succeeded
            switch (downloadStatus) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    // 下载成功，进行安装
                    installApk();
                    break;
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                // Every status other than success is reported with the same failure toast.
                case DownloadManager.STATUS_FAILED:
                    CustomToast.error(appContext, "下载App最新版本失败!");
                    break;
            }
            // The id is cleared after any handled status, so the next startDown does not treat
            // this task as still in progress.
            App.remove("download_task_id");
            c.close();
        }
    }

    /**
     * 监听通知栏点击事件，点击通知栏时，跳转到下载管理器页面
     */
    public class NotificationClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            long downLoadId = App.get("download_task_id", 0L);
            // With no ids in the broadcast the downloads page opens anyway; with ids, it opens
            // only if one equals the stored task id.
            if (ids != null && ids.length > 0) {
                // 查找当前下载任务
                for (long id : ids) {
                    // 跳转到下载页面
                    if (id == downLoadId) {
                        openDownloadsPage(appContext);
                        break;
                    }
                }
            } else {
                openDownloadsPage(appContext);
            }
        }

        /**
         * 跳转到下载管理界面，无前台Activity时，需要添加启动标识
         *
         * @param context 上下文
         */
        private void openDownloadsPage(Context context) {
            Intent pageView = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // NEW_TASK is required because the application context, not an activity, starts the
            // page.
            pageView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(pageView);
        }
    }
}
