package me.myfont.note.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;

/**
 * Size and clearing of Glide's image cache; the Glide twin of ImageCacheManager.
 */
public class GlideCacheManager {

	private static final String TAG = GlideCacheManager.class.getSimpleName();

	private static GlideCacheManager instance;

	/**
	 * 获得缓存管理对象
	 */
	public static GlideCacheManager getInstance() {
		Logger.info(TAG, "getInstance|");

		if (instance == null) {
			instance = new GlideCacheManager();
		}
		return instance;
	}

	/**
	 * 清空所有缓存: the memory cache on the main thread, the disk cache on a worker thread, as
	 * Glide requires.
	 */
	public void clearAllCache(Context context) {
		Logger.info(TAG, "clearAllCache|");

		final Context appContext = context.getApplicationContext();
		Runnable clearMemory = new Runnable() {
			@Override
			public void run() {
				Glide.get(appContext).clearMemory();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			clearMemory.run();
		} else {
			new Handler(Looper.getMainLooper()).post(clearMemory);
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Glide.get(appContext).clearDiskCache();
				}
			}, "GlideCacheClear").start();
		} else {
			Glide.get(appContext).clearDiskCache();
		}
	}

	/**
	 * 获得缓存目录大小, in bytes.
	 */
	public long getCacheSize(Context context) {
		Logger.info(TAG, "getCacheSize|");

		return getFolderSize(new File(getCacheDirPath(context)));
	}

	/**
	 * 获得缓存目录路径: Glide's default disk cache folder in the app's cache directory.
	 */
	private String getCacheDirPath(Context context) {
		return context.getApplicationContext().getCacheDir() + "/" + DiskCache.Factory.DEFAULT_DISK_CACHE_DIR;
	}

	/**
	 * 获得文件夹大小; 0 for a missing folder.
	 */
	private long getFolderSize(File file) {
		long size = 0;
		File[] fileList = file.listFiles();
		if (fileList == null) {
			return 0;
		}
		for (File fileItem : fileList) {
			if (fileItem.isDirectory()) {
				size += getFolderSize(fileItem);
			} else {
				size += fileItem.length();
			}
		}
		return size;
	}
}
