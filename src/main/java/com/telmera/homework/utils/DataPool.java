/*
 * Shared static download state: two queues of in-progress entries and a check for finished files
 * in the app's external Download folder. getDownloadingMusic searches the answer queue before the
 * hearing queue and returns the first entry whose file name matches.
 */
package com.telmera.homework.utils;

import com.telmera.homework.manager.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载队列及下载状态（答案、听力共用）
 */
public class DataPool {
    //正在下载的答案，队首为当前下载
    public static List<MyStoreMusic> downloadingAnswerInfos = new ArrayList<>();
    //正在下载的听力，队首为当前下载
    public static List<MyStoreMusic> downloadingHearingInfos = new ArrayList<>();
    public static List<MyStoreMusic> musicInfoList = new ArrayList<>();

    /**
     * Inner and not static, so creating one needs an outer instance, as in new DataPool().new
     * MyStoreMusic().
     */
    public class MyStoreMusic {
        public String fileName;
        public String percent;//下载进度，整数字符串
        public boolean downloading;
        public boolean downloaded;
        public String downloadUrl;
        public String strId;
        public String filePath;
        public int type;//0 答案, 1 听力
    }

    /**
     * 文件是否已下载完成（在应用的Download目录中）
     */
    public static boolean getMystoreMusic(String fileName) {
        // Reads MyApplication.instance, so this check works only after the application's onCreate
        // has run.
        File filesDir = MyApplication.instance.getExternalFilesDir("Download");
        return new File(filesDir + File.separator + fileName).exists();
    }

    /**
     * 下载队列中的该文件，不在队列中返回null
     */
    public static MyStoreMusic getDownloadingMusic(String fileName) {
        // Every queued entry needs a non-null fileName, since equals is called on it; a name found
        // in both queues returns the answer entry.
        for (MyStoreMusic f : downloadingAnswerInfos) {
            if (f.fileName.equals(fileName)) {
                return f;
            }
        }
        for (MyStoreMusic f : downloadingHearingInfos) {
            if (f.fileName.equals(fileName)) {
                return f;
            }
        }
        return null;
    }
}
