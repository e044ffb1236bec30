/*
 * Holds the width and height that ImageResizer passes in; they are set once in the constructor and
 * only read afterwards.
 */
package com.base.bitmapfun;

/**
 * The size the images of the cache are kept at.
 */
public class ImageCache {

	private int mImageCacheWidth;
	private int mImageCacheHeight;

	public ImageCache(int imageCacheWidth, int imageCacheHeight) {
		mImageCacheWidth = imageCacheWidth;
		mImageCacheHeight = imageCacheHeight;
	}

	public int getImageCacheWidth() {
		return mImageCacheWidth;
	}

	public int getImageCacheHeight() {
		return mImageCacheHeight;
	}
}
