/*
 * File-backed cache in a subfolder of the app cache directory, with one file per key. Strings are
 * stored as UTF-8 bytes and other values through Java serialization. Each put overwrites the
 * earlier file for its key, and I/O errors are printed and swallowed, so reads of a missing or
 * unreadable entry return null.
 */
package com.telmera.homework.manager;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 文件缓存：每个 key 一个文件，放在应用的缓存目录里，重启后仍在
 */
public class CacheManager {

    private final File mCacheDir;

    public CacheManager(Context context) {
        mCacheDir = new File(context.getCacheDir(), "homework_cache");
        // The result is ignored; it is also false when the folder already exists, and writes fail
        // with an IOException if the folder could not be made.
        mCacheDir.mkdirs();
    }

    public void put(String key, String value) {
        try {
            // Truncates any existing file, replacing the old value entirely.
            FileOutputStream out = new FileOutputStream(file(key));
            try {
                out.write(value.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Serializable value) {
        try {
            // The whole object graph must be Serializable; otherwise writeObject throws
            // NotSerializableException, an IOException that is swallowed below.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
            try {
                out.writeObject(value);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有缓存时返回 null
     */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                // The int cast assumes the file is smaller than 2 GB.
                byte[] data = new byte[(int) file.length()];
                int n = 0;
                while (n < data.length) {
                    int r = in.read(data, n, data.length - n);
                    // A file shorter than its reported length ends the loop early, and only the n
                    // bytes actually read are decoded.
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                // Both forms share one key space, so reading a serialized entry here decodes its
                // raw bytes rather than the object.
                return new String(data, 0, n, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 没有缓存(或读不出)时返回 null
     */
    public Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                // Callers cast the result. An entry written as a string has no stream header, so
                // it fails in the constructor above and yields null.
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private File file(String key) {
        // The key becomes a file name; a key containing "/" points into a subfolder that is never
        // created.
        return new File(mCacheDir, key);
    }
}
