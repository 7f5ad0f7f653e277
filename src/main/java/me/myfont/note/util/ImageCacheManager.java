/*
 * Measures and empties the picasso-cache folder inside the app's cache directory. A lazily created
 * shared instance serves every caller. getCacheLength reports the raw byte total of the folder,
 * and getCacheSize reports the same total as text such as "1.50KB". clearAllCache deletes the
 * contents depth-first, then the folder itself. Both measuring and clearing create the folder
 * first if it is missing.
 */
package me.myfont.note.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

public class ImageCacheManager {
	
	private static final String TAG = ImageCacheManager.class.getSimpleName();

	/**
	 * Created on the first getInstance call.
	 */
	private static ImageCacheManager instance;
	
	private static final String CACHE_DIR_NAME = "picasso-cache";

	/**
	 * 获得缓存管理对象
	 */
	public static ImageCacheManager getInstance() {
		Logger.info(TAG, "getInstance|");
		
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	/**
	 * 清空所有缓存
	 */
	public void clearAllCache(Context context) {
		Logger.info(TAG, "clearImageAllCache|");
		
		final String dir = getCacheDirPath(context);
		deleteFolderFiles(dir, true);
	}

	/**
	 * 获得缓存目录大小
	 */
	public String getCacheSize(Context context) {
		Logger.info(TAG, "getCacheSize|");
		
		try {
			// Any failure yields an empty string rather than a size.
			return formatSize(this.getFolderSize(new File(this.getCacheDirPath(context))));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public long getCacheLength(Context context) {
		Logger.info(TAG, "getCachelength|");
		
		try {
			return getFolderSize(new File(this.getCacheDirPath(context)));
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is reported as 0 bytes.
			return 0;
		}
	}

	/**
	 * 获得缓存目录路径
	 */
	private String getCacheDirPath(Context context) {
		Logger.info(TAG, "getCacheDirPath|"+ context.getCacheDir() + "/" + CACHE_DIR_NAME);
		
		// Uses the application context's cache directory, so the path is the same for any context
		// that is passed in.
		return context.getApplicationContext().getCacheDir() + "/" + CACHE_DIR_NAME;
	}

	/**
	 * 获得文件夹大小
	 */
	private long getFolderSize(File file) throws Exception {
		Logger.info(TAG, "getFolderSize|");
		
		long size = 0;

		// A missing folder is created, so measuring it gives 0 instead of failing.
		if (!file.exists()) {
			file.mkdirs();
		}

		Logger.info(TAG, "deleteFolderFile|file|" + file.getAbsolutePath());

		try {
			File[] fileList = file.listFiles();

			// Recurses into subfolders and adds up file lengths, so the total covers every nested
			// file.
			for (File fileItem : fileList) {
				// 如果下面还有文件
				if (fileItem.isDirectory()) {
					size += this.getFolderSize(fileItem);
				} else {
					size += fileItem.length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 清空文件夹下的所有文件
	 */
	private void deleteFolderFiles(String path, boolean isDelFile) {
		Logger.info(TAG, "deleteFolderFile|");
		
		if (TextUtils.isEmpty(path)) {
			return;
		}

		try {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}

			Logger.info(TAG, "deleteFolderFile|file|" + file.getAbsolutePath());
			
			if (file.isDirectory()) {
				File[] files = file.listFiles();

				// Children are handled first so that a folder is already empty when its own delete
				// is tried.
				for (File item : files) {
					deleteFolderFiles(item.getAbsolutePath(), true);
				}
			}
			
			if (isDelFile) {
				if (!file.isDirectory()) {
					Logger.info(TAG, "deleteFolderFile|!isDirectory|" + file.getAbsolutePath() + "|" + file.length());
					file.delete();
				} else if (file.listFiles().length == 0) {
					Logger.info(TAG, "deleteFolderFile|isDirectory|" + file.getAbsolutePath() + "|" + file.length());
					file.delete();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 格式化文件大小显示
	 */
	private static String formatSize(double size) {
		Logger.info(TAG, "getFormatSize|");

        double kb = size / 1024;

        // Any size below 1024 bytes gives "0KB".
        if (kb < 1) {
            return "0KB";
        }

        double m = kb / 1024;
        if (m < 1) {
            // Rounds half up to two places. For example, 1536 bytes gives kb = 1.5 and the result
            // "1.50KB", and 5,242,880 bytes gives "5.00MB".
            return new BigDecimal(Double.toString(kb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double g = m / 1024;
        if (g < 1) {
            return new BigDecimal(Double.toString(m)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        double t = g / 1024;
        if (t < 1) {
            return new BigDecimal(Double.toString(g)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }

		return new BigDecimal(t).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
	}
    
}
