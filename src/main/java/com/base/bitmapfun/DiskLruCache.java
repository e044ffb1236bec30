/*
 * Trims a directory of cache files to a byte limit when it is opened and names the files for keys;
 * it reads no file itself. openCache creates the directory, deletes the oldest files by
 * modification time while the total is over the limit, and returns the cache. createFilePath and
 * containsKey then map keys to files under the prefix.
 */
package com.base.bitmapfun;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Cache of image files in a directory. The files are written by the caller at createFilePath;
 * when the cache is opened the least recently modified files are deleted until the directory
 * fits in its maximum size.
 */
public class DiskLruCache {

	private static final String CACHE_FILENAME_PREFIX = "cache_";

	private final File mCacheDir;

	private DiskLruCache(File cacheDir) {
		mCacheDir = cacheDir;
	}

	/**
	 * @return the directory uniqueName inside the app's cache directory
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		return new File(context.getCacheDir(), uniqueName);
	}

	/**
	 * Opens the cache in the directory, creating it when needed. The images are kept as they are
	 * written; the image width and height are not used here.
	 *
	 * @return the cache, or null when the directory cannot be written
	 */
	public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize, int imageCacheWidth, int imageCacheHeight) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		if (!cacheDir.isDirectory() || !cacheDir.canWrite()) {
			return null;
		}
		// Example: limit 10 MB with files of 3, 4 and 5 MB, oldest first; the 3 MB file goes, the
		// 9 MB left fits and the loop stops. Trimming happens only here, not on later writes.
		File[] files = cacheDir.listFiles();
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		if (size > maxByteSize) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					return Long.valueOf(lhs.lastModified()).compareTo(rhs.lastModified());
				}
			});
			for (int i = 0; i < files.length && size > maxByteSize; i++) {
				size -= files[i].length();
				files[i].delete();
			}
		}
		return new DiskLruCache(cacheDir);
	}

	/**
	 * @return the path of the cache file for the key
	 */
	public String createFilePath(String key) {
		try {
			// The key is URL-encoded so any text makes a single file name, e.g. "a b/c" becomes
			// cache_a+b%2Fc.
			return mCacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX + URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Files are named after the key itself or after its hashCode, as ImageWorker.mDisableHashCode
	 * says.
	 *
	 * @return true when the cache has the file of the key
	 */
	public boolean containsKey(String key) {
		// The file must have been written under the same choice of name, key or hashCode, or the
		// lookup misses.
		String name = ImageWorker.mDisableHashCode ? key : String.valueOf(key.hashCode());
		return new File(createFilePath(name)).exists();
	}
}
