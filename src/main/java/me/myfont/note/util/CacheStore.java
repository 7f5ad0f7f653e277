package me.myfont.note.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A file-backed object cache: each key's Serializable value is kept in its own file in a folder
 * of the app's cache directory. get/getInstance and getAsObject/get are the same calls under two
 * names.
 */
public class CacheStore {

    private static final String TAG = "CacheStore";
    private static final String DIR_NAME = "CacheStore";

    private static final Map<String, CacheStore> STORES = new HashMap<>();

    private final File cacheDir;

    private CacheStore(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** The store of the app's cache directory (one per folder). */
    public static CacheStore get(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), DIR_NAME);
        synchronized (STORES) {
            CacheStore store = STORES.get(dir.getAbsolutePath());
            if (store == null) {
                store = new CacheStore(dir);
                STORES.put(dir.getAbsolutePath(), store);
            }
            return store;
        }
    }

    public static CacheStore getInstance(Context context) {
        return get(context);
    }

    /** Stores the value under the key, replacing what was there; a null value removes the key. */
    public synchronized void put(String key, Serializable value) {
        File file = fileOf(key);
        if (value == null) {
            file.delete();
            return;
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File temp = new File(cacheDir, file.getName() + ".tmp");
        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;
        try {
            fileOut = new FileOutputStream(temp);
            out = new ObjectOutputStream(fileOut);
            out.writeObject(value);
            out.flush();
            out.close();
            out = null;
            if (!temp.renameTo(file)) {
                file.delete();
                temp.renameTo(file);
            }
        } catch (IOException e) {
            Logger.error(TAG, "put " + key + " failed:" + e.getMessage());
            temp.delete();
        } finally {
            closeQuietly(out);
            closeQuietly(fileOut);
        }
    }

    /** The value stored under the key, or null if there is none or it cannot be read. */
    public synchronized Object getAsObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            return in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Logger.error(TAG, "get " + key + " failed:" + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(fileIn);
        }
    }

    public Object get(String key) {
        return getAsObject(key);
    }

    /** One file per key; the name is the key's hash so any key text is a valid file name. */
    private File fileOf(String key) {
        return new File(cacheDir, DeviceInfo.md5(String.valueOf(key)));
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
