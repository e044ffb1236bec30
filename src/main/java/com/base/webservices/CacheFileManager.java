/*
 * Stores web-service responses as files in the app's cache directory, one file per request id, and
 * decides whether a stored copy is still fresh. updateCache first records a lifetime in seconds
 * for the id on the BaseApplication, taken from a forced custom time, the Cache-Control max-age
 * and Age headers, or the default, and then writes the body. isCacheValid compares the file's age
 * with that recorded lifetime, and getFromCache reads the body back as UTF-8 text.
 */
package com.base.webservices;

import android.content.Context;
import android.support.v4.app.BaseApplication;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.Header;

public class CacheFileManager {

	Context context;

	private static final String TAG = "CacheFileManager";
	
	public CacheFileManager(Context context) {
		this.context = context;
	}
	private int defaultCacheTime = 60; //seconds
	/**
	 * -1 means no forced time; any value of 0 or more replaces header parsing.
	 */
	private int customeCacheTime = -1;

	
	/**
	 * When a custom cache time is set, it will use that value instead of
	 * retrieving it from the webservice headers.
	 * 
	 * @return
	 */
	public int getCustomeCacheTime() {
		return customeCacheTime;
	}
	
	
	/**
	 * Set the cache time to not use the one from the web service.
	 * @param customeCacheTime
	 */
	public void forceCacheTimeTo(int customeCacheTime) {
		this.customeCacheTime = customeCacheTime;
	}
	
	public int getDefaultCacheTime() {
		return defaultCacheTime;
	}

	public void setDefaultCacheTime(int defaultCacheTime) {
		this.defaultCacheTime = defaultCacheTime;
	}

	public boolean isCacheValid(int requestId) {

		File fileDir = context.getCacheDir();
		File file = new File(fileDir, "" + requestId);

		if (System.currentTimeMillis() - file.lastModified() < 0) {
			// dangerous... it should not be...
			return false;
		} else {
			// Age is truncated to whole seconds: a file written 59,999 ms ago is 59 s old and,
			// with a 60 s lifetime, still valid. A missing file reports lastModified 0, so its age
			// is huge and it counts as stale.
			return (((System.currentTimeMillis() - file.lastModified()) / 1000) <((BaseApplication) context.getApplicationContext()).getCacheTime(requestId));

		}
	}

	/**
	 * Returns null when the file is missing or unreadable; freshness is not checked here.
	 */
	public String getFromCache(int requestId) {
		InputStream iStream = null;

		try {
			File fileDir = context.getCacheDir();

			File f = new File(fileDir, "" + requestId);

			iStream = new FileInputStream(f);

			char[] buffer = new char[4096];
			Writer writer = new StringWriter();
			Reader reader = new BufferedReader(new InputStreamReader(iStream,
					"UTF-8"));

			int n;
			String result = "";
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
			result = writer.toString();

			reader.close();
			writer.close();
			return result;

		} catch (Exception e) {
			Log.d(TAG,
					"Error reading the file: " + e.getMessage()
							, e);
		} finally {
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	public void updateCache(int requestId, String response,
			Header[] headers) {
		// The lifetime is recorded before writing, so it is stored even if the write fails.
		checkCacheTime(headers, requestId);
		OutputStream oStream = null;
		FileOutputStream out = null;
		try {

			File fileDir = context.getCacheDir();
			File f = new File(fileDir, "" + requestId);

			out = new FileOutputStream(f);

			out.write(response.getBytes());
		} catch (Exception e) {

			Log.e("Error saving On Cache :", " " + e.getMessage(), e);

		} finally {

			if (out != null) {
				try {
					out.flush();
					out.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (oStream != null) {
				try {
					oStream.flush();
					oStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void checkCacheTime(Header[] headers, int requestId) {
		if (headers != null) {

			String cacheControlHeader = "";
			String cacheTimeHeader = "";
			for (Header h : headers) {
				if (h.getName().toLowerCase().equals("cache-control")) {
					cacheControlHeader = h.getValue();
				}
				if (h.getName().toLowerCase().equals("age")) {
					cacheTimeHeader = h.getValue();
				}
			}

			// A forced time nulls the header so control reaches the fallback branch, which stores
			// the default just set to the forced value; forceCacheTimeTo(30) stores 30 s.
			if (getCustomeCacheTime() > -1) {
				cacheControlHeader = null;
				setDefaultCacheTime(getCustomeCacheTime());
			}

			if (null != cacheControlHeader) {
				try {
					if(cacheControlHeader.contains("max-age=")){
					// Example: "max-age=300, must-revalidate" with Age "20" puts the start just
					// past "max-age=" and the end at ", ", so "300" minus 20 gives 280 seconds.
					int cacheControlStartIndex = cacheControlHeader
							.indexOf("max-age=") + 8;
					int cacheControlLastIndex = cacheControlHeader.indexOf(", ",
							cacheControlHeader.indexOf("max-age=") + 8);

				

					int cacheTimeInSeconds = defaultCacheTime;

					try {
						// With no ", " after max-age the end index is -1 and subSequence throws,
						// leading to the fallback below; a missing Age makes parseInt throw
						// instead, and the outer catch stores the default.
						cacheTimeInSeconds = (Integer
								.parseInt(""
										+ cacheControlHeader.subSequence(
												cacheControlStartIndex,
												cacheControlLastIndex)) - Integer
								.parseInt(cacheTimeHeader));
					} catch (StringIndexOutOfBoundsException e) {
						Log.d(TAG, "Looks like just have the max age: "
								+ cacheControlHeader);
						// Takes everything after "max-age=", so "public, max-age=120" gives 120;
						// Age is ignored on this path.
						cacheTimeInSeconds = Integer.parseInt(cacheControlHeader
								.substring(cacheControlHeader.indexOf("max-age=") + 8));
					}




					// A negative result, where Age exceeds max-age, stores the default; zero is
					// kept and makes the entry stale at once.
					if (cacheTimeInSeconds > -1) {
						((BaseApplication) context.getApplicationContext())
								.setCacheTime(requestId, cacheTimeInSeconds);
					} else {
						((BaseApplication) context.getApplicationContext())
								.setCacheTime(requestId, defaultCacheTime);
					}
					}else{
						// Without max-age nothing is stored, so any earlier lifetime for this id
						// stays.
						Log.d(TAG, "Cache controls are not presents: "
								+ cacheControlHeader);
						
					}
				} catch (Exception e) {
					Log.w(TAG,
							"Exception while retrieving the time from the cache controls: "
									+ cacheControlHeader, e);
					((BaseApplication) context.getApplicationContext())
							.setCacheTime(requestId, defaultCacheTime);
				}
			} else {
				Log.d(TAG,
						"Header not found, displaying list of current headers: ");
				for (Header h : headers) {
					Log.d(TAG, "Name: " + h.getName());
					Log.d(TAG, "Value: " + h.getValue());

				}
				((BaseApplication) context.getApplicationContext())
						.setCacheTime(requestId, defaultCacheTime);
			}

		} else {
			// With null headers an existing lifetime is kept; the code treats -1 as none recorded
			// yet.
			if (((BaseApplication) context.getApplicationContext())
					.getCacheTime(requestId) != -1) {
				Log.w(TAG, "returning from cache, and i have cache time");

			} else {
				Log.w(TAG, "Headers were nulls, or no data from cachetime, setting default value: "+ defaultCacheTime);
				((BaseApplication) context.getApplicationContext())
						.setCacheTime(requestId, defaultCacheTime);
			}
		}
	}



}
