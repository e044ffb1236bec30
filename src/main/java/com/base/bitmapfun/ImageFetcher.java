package com.base.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * A simple subclass of {@link ImageResizer} that fetches and resizes images fetched from a URL.
 */
public class ImageFetcher extends ImageResizer {
	private static final String TAG = "ImageFetcher";
	public static final String HTTP_CACHE_DIR = "http";
	/**
	 * Byte limit passed to DiskLruCache.openCache for the "http" cache directory. 10 * 1024 * 1024
	 * = 10,485,760 bytes.
	 */
	private static final int HTTP_CACHE_SIZE = 10 * 1024 * 1024; // 10MB

	/**
	 * Initialize providing a target image width and height for the processing images.
	 *
	 * @param context
	 * @param imageWidth
	 * @param imageHeight
	 */
	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
		// The connection check only logs and may show a toast. Construction still completes when
		// there is no network.
		init(context);

	}

	/**
	 * Initialize providing a single target image size (used for both width and height);
	 *
	 * @param context
	 * @param imageSize
	 */
	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
		init(context);
	}

	private void init(Context context) {
		checkConnection(context);
	}

	/**
	 * Simple network connection check.
	 *
	 * @param context
	 */
	private void checkConnection(Context context) {
		final ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// A missing active network comes back as null, so both null and a network that is not
		// connecting count as offline.
		if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
			if(isShowMessageNoInternet())
				Toast.makeText(context, "No network connection found.", Toast.LENGTH_LONG).show();
			Log.e(TAG, "checkConnection - no connection found");
		}
	}

	/**
	 * Takes the data from the processing as the url and sends the given headers.
	 * The main process method, which will be called by the ImageWorker in the AsyncTask background
	 * thread.
	 *
	 * @param data The data to load the bitmap, in this case, a regular http URL
	 * @return The downloaded and resized bitmap
	 */
	private Bitmap processBitmap(String data, ArrayList<NameValuePair> headers) {
		Log.d(TAG, "processBitmap - " + data);

		Bitmap bitmap = null;
		// The download uses the cache's width and height, while the decode below samples to this
		// fetcher's own size. A null file means the download failed, and null is returned.
		final File f = downloadBitmap(mContext, data, getImageCache().getImageCacheWidth(), getImageCache().getImageCacheHeight(), headers);

		if (f != null) {
			// Return a sampled down version
			bitmap = decodeSampledBitmapFromFile(f.toString(), mImageWidth, mImageHeight);
		}

		return bitmap;
	}

	/**
	 * Takes the data from the processing as the url and delegates to the String overload.
	 * The main process method, which will be called by the ImageWorker in the AsyncTask background
	 * thread.
	 *
	 * @param data The data to load the bitmap, in this case, a regular http URL
	 * @return The downloaded and resized bitmap
	 */
	@Override
	protected Bitmap processBitmap(Object data, ArrayList<NameValuePair> headers) {
		// String.valueOf turns a null argument into the text "null", which is then used as the
		// URL.
		return this.processBitmap(String.valueOf(data), headers);
	}

	/**
	 * Download a bitmap from a URL, sending the given headers, and write the content to the http cache
	 * for the given cache size.
	 *
	 * @param context
	 * @param urlString The URL to fetch
	 * @return the cache file if successful, null otherwise
	 */
	public static File downloadBitmap(Context context, final String urlString, final int imageCacheWidth, final int imageCacheHeight, ArrayList<NameValuePair>headers) {
    	final File cacheDir = DiskLruCache.getDiskCacheDir(context, HTTP_CACHE_DIR);
		final DiskLruCache cache = DiskLruCache.openCache(context, cacheDir, HTTP_CACHE_SIZE, imageCacheWidth, imageCacheHeight);
		// The file name is either the URL itself or its hashCode as text, depending on
		// mDisableHashCode. The lookup below always uses the full URL as the key.
		File cacheFile = new File(mDisableHashCode ? cache.createFilePath(urlString) : cache.createFilePath(String.valueOf(urlString.hashCode())));
		final String key = urlString;

		if(cache.containsKey(key)) // Existe data cache (imagen tamaño lógico, redimensionado)
			Log.d(TAG, "downloadBitmap - found in http cache - " + urlString);
		else{

			Log.d(TAG, "downloadBitmap - downloading - " + urlString);

			// This runs before any connection is opened, so it can affect the connection created
			// below.
			Utils.disableConnectionReuseIfNecessary();

			HttpURLConnection urlConnection = null;
			BufferedOutputStream out = null;
			BufferedInputStream in = null;

			try {
				final URL url = new URL(urlString);
				urlConnection = (HttpURLConnection) url.openConnection();
			    // headers must not be null. Each pair becomes a request property.
			    for(NameValuePair header: headers)
			    	urlConnection.setRequestProperty(header.getName(), header.getValue());

				in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
				out = new BufferedOutputStream(new FileOutputStream(cacheFile), 8192);

				int b;
				// Copies one byte at a time. The 8192-byte buffers on both streams keep this from
				// reaching the socket and the disk for every byte.
				while ((b = in.read()) != -1) {
					out.write(b);
				}
			} catch (final IOException e) {
				Log.e(TAG, "Error in downloadBitmap - " + e, e);
				// Any IOException, including a malformed URL, makes the method return null instead
				// of the file.
				cacheFile = null;
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (final IOException e) {
						Log.e(TAG, "Error in downloadBitmap - " + e);
					}
				}
			}
		}
		// On a cache hit this is the existing file, and no network access happens.
		return cacheFile;
	}
}
