/*
 * Backs Volley's ImageLoader with an LruCache keyed by URL, which evicts the least recently used
 * bitmaps once the total size goes over the limit.
 */
package com.android.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Memory cache of the images loaded by Volley's ImageLoader, sized in kilobytes to an eighth of
 * the memory the app may use.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageCache {

	public BitmapLruCache() {
		super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Limit and sizes are both in kilobytes; e.g. a 64 MB heap limit gives 8192 KB, and a
		// 400x300 ARGB_8888 bitmap counts 468 KB.
		return value.getByteCount() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
