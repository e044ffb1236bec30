/*
 * Holds the context and the ImageCache shared by a loader; subclasses supply processBitmap, which
 * turns the image data and request headers into a bitmap. mDisableHashCode is static and public,
 * so one setting applies to every worker and to DiskLruCache.containsKey; switching it after files
 * are written makes their lookups miss.
 */
package com.base.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Base of the image loaders: keeps the context and the image cache, and leaves to the
 * subclasses how a bitmap is obtained from its data.
 */
public abstract class ImageWorker {

	/**
	 * When true the cache files are named after the whole key instead of its hashCode
	 */
	public static boolean mDisableHashCode = false;

	protected Context mContext;
	private ImageCache mImageCache;
	/**
	 * Starts true, and nothing in this class changes it.
	 */
	private boolean mShowMessageNoInternet = true;

	protected ImageWorker(Context context, ImageCache imageCache) {
		mContext = context;
		mImageCache = imageCache;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	/**
	 * @return true when a message is shown if there is no connection
	 */
	public boolean isShowMessageNoInternet() {
		return mShowMessageNoInternet;
	}

	/**
	 * Obtains the bitmap for the given data, called from a background thread.
	 *
	 * @param data the data that identifies the image, e.g. its url
	 * @param headers sent with the request when the image is downloaded
	 * @return the bitmap, or null when it could not be obtained
	 */
	protected abstract Bitmap processBitmap(Object data, ArrayList<NameValuePair> headers);
}
