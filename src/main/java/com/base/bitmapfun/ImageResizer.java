/*
 * Builds its ImageCache with the same target size it keeps for decoding, and offers a two-pass
 * file decode that reads the size first and the pixels second, at a reduced sample rate.
 */
package com.base.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An ImageWorker that decodes its images sampled down to a target width and height. The image
 * cache keeps them at that same size.
 */
public abstract class ImageResizer extends ImageWorker {

	protected int mImageWidth;
	protected int mImageHeight;

	public ImageResizer(Context context, int imageWidth, int imageHeight) {
		super(context, new ImageCache(imageWidth, imageHeight));
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	/**
	 * Uses the same size for width and height
	 */
	public ImageResizer(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	/**
	 * Decodes the file sampled down by the largest power of 2 that keeps both sides at least as
	 * large as the requested ones.
	 *
	 * @return the bitmap, or null when the file cannot be decoded
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size into outWidth and outHeight, without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		int inSampleSize = 1;
		// Example: a 1000x800 file asked for 200x200 goes from 1 to 2 (500x400) to 4 (250x200) and
		// stops, since 8 would give 125x100.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}
}
