/*
 * Reacts to a DownloadManager broadcast and checks whether the finished download is the one whose
 * id was stored under "AUTO_INSTALL". If so, it finds the local file through a DownloadManager
 * query and launches the system package installer on it. isSignedAsThisApp gates that launch. The
 * archive must declare this app's package name and carry exactly the same signing certificates as
 * the installed app.
 */
package com.telmera.homework.base;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.telmera.homework.utils.SpUtils;

import java.util.Arrays;
import java.util.HashSet;

public class DownLoadBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Without the id extra the value is -1, which matches only if -1 was stored under
        // AUTO_INSTALL.
        long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);//参数二，为默认值，找不到，返回的值
        //如果要下载的下载ID是之前我们存入sp文件中的那个id，那么表明是我们之前APP更新下载的那个
        //才会打开手机的页面
        long autoInstallId = SpUtils.getLong(context, "AUTO_INSTALL");
        if (autoInstallId == downloadID) {
            //表明自动更新已经下载成功，可以打开页面
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadID);
            // The cursor is closed on both exit paths. An empty result means no download record
            // exists for the id, so nothing is installed.
            Cursor cursor = downloadManager.query(query);
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }
            //下载文件的本地路径
            String localFilename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            Log.d("DownLoadBroadcast", localFilename);
            Log.d("DownLoadBroadcast", "Uri.parse(localFilename):" + Uri.parse("file://" + localFilename));

            cursor.close();

            //只安装与当前应用包名和签名一致的安装包
            if (!isSignedAsThisApp(context, localFilename)) {
                Log.w("DownLoadBroadcast", "package signature does not match");
                return;
            }

            Intent install = new Intent();
            install.setDataAndType(Uri.parse("file://" + localFilename), "application/vnd.android.package-archive");
            install.setAction(Intent.ACTION_VIEW);//Intent是要跳转到系统页面，所以要加上
            // A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required for
            // startActivity to work from here.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }

    }

    private static boolean isSignedAsThisApp(Context context, String apkPath) {
        if (apkPath == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        // An unreadable archive, missing signatures or a different package name each return false
        // before the installed app's info is read.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            // The signatures are compared as sets, so order is ignored but the certificates must
            // be identical. For example, an archive holding the app's one certificate plus an
            // extra one fails.
            return new HashSet<Signature>(Arrays.asList(own.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package info cannot be found, the install is refused.
            return false;
        }
    }
}
