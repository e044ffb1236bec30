/*
 * Runs one web-service request for a subclass and hands the response to its doParse. A caller sets
 * the URL through setUrl, along with parameters, headers and options, then calls execute. execute
 * picks between a cached response and a live RestClient call, based on cacheEnabled, cache
 * validity and connectivity. Successful live responses are written back to the CacheFileManager,
 * keyed by the URL's hashCode. Results land in resultMap, which each execute path clears before
 * filling.
 */
package com.base.webservices;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.BaseApplication;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WSCommand {

	protected Context context;

	/**
	 * Starts empty, so headers come from this list; only after setHeaders(null) are the
	 * parameterMap entries sent as headers instead.
	 */
	private ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
	private ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();

	private boolean httpCookiesEnabled = false;

	/**
	 * Values are sent with toString(), so a null value throws NullPointerException while the
	 * request is built.
	 */
	protected HashMap<String, Object> parameterMap = new HashMap<String, Object>();
	/**
	 * Holds "_response" and "_save" plus whatever doParse stores; getResult() with no key reads
	 * the entry stored under TAG.
	 */
	protected HashMap<String, Object> resultMap = new HashMap<String, Object>();
	private CacheFileManager cfm;
	private boolean cacheEnabled = true;
	private boolean autoUpdateCacheEnabled = true;
	private boolean isSkipCertificatesAllowed = false;
	/**
	 * TAG is replaced with the runtime class name in the constructor and serves as both the log
	 * tag and the default result key.
	 */
	protected String url = "", TAG = "";
	/**
	 * The body is attached to one live request and then reset to null, so it must be set again
	 * before each execute that needs it.
	 */
	private String statusString, httpPutBody = null;
	private String httpRequestMethod = "GET";

	private String encodingType = "UTF-8";

	public boolean isSkipCertificatesAllowed() {
		return isSkipCertificatesAllowed;
	}

	public void setSkipCertificatesAllowed(boolean isSkipCertificatesAllowed) {
		this.isSkipCertificatesAllowed = isSkipCertificatesAllowed;
	}

	public String getEncodingType() {
		return encodingType;
	}

	public void setEncodingType(String encodingType) {
		this.encodingType = encodingType;
	}

	public boolean isAutoUpdateCacheEnabled() {
		return autoUpdateCacheEnabled;
	}

	public void setAutoUpdateCacheEnabled(boolean autoUpdateCacheEnabled) {
		this.autoUpdateCacheEnabled = autoUpdateCacheEnabled;
	}

	protected CacheFileManager getCfm() {
		return cfm;
	}

	protected void setCfm(CacheFileManager cfm) {
		this.cfm = cfm;
	}

	public WSCommand(Context context) {
		TAG = this.getClass().getName();
		this.context = context;
		this.cfm = new CacheFileManager(context);
	}

	/**
	 * Empty hook; subclasses that build their URL from a Bundle override it.
	 */
	protected void setUrl(Bundle parameters) throws JSONException {

	}

	protected String getURL() {
		return this.url;
	}

	/**
	 * Implement the parsing of the webservice response.
	 * 
	 * @param client
	 *            - The RestClient object from where the response can be extracted.
	 */
	protected abstract void doParse(RestClient client);

	public void setParameter(String key, Object value) {
		parameterMap.put(key, value);
	}

	public Object getResult(String key) {
		return resultMap.get(key);
	}

	public Object getResult() {
		return resultMap.get(TAG);
	}

	public String status() {
		return this.statusString;
	}

	/**
	 * With caching on, the cache path is always tried first; with it off, the network is used when
	 * online and the cache path only when offline. The encoding goes to RestClient through a
	 * static call before either path runs.
	 */
	public boolean execute() throws Exception {
		RestClient.setEncodingType(getEncodingType());
		if (cacheEnabled) {
			return executeWithCache();
		} else {
			if (((BaseApplication) context.getApplicationContext()).isConnectedToInternet()) {
				return executeWithoutCache();
			} else {
				return executeWithCache();
			}
		}
	}

	private boolean executeWithCache() throws Exception {

		// Cleared so results from an earlier execute never mix with this one.
		resultMap.clear();
		boolean returnParse = true;
		// The cached copy is used when it is still valid or when there is no connection. The key
		// is the URL's hashCode, so getURL must already return the final URL here.
		if (cfm.isCacheValid(getURL().hashCode()) || (!((BaseApplication) context.getApplicationContext()).isConnectedToInternet())) {

			String response = cfm.getFromCache(getURL().hashCode());
			if (response != null) {
				resultMap.put("_response", response);
				resultMap.put("_save", true);
				Log.i(TAG, "Returning from Cache");
				RestClient client = new RestClient(getURL(), response);
				client.setCookiesEnabled(isHttpCookiesEnabled());
				doParse(client);
				returnParse = true;
			} else {
				// A missing entry falls through to a live request even when offline; the return
				// value then comes from that request.
				Log.i(TAG, "Cache empty, trying with internet one more time...");
				returnParse = executeWithoutCache();
			}
		} else {
			Log.i(TAG, "Not Returning from Cache");
			returnParse = executeWithoutCache();
		}
		return returnParse;

	}

	private boolean executeWithoutCache() throws Exception {

		resultMap.clear();

		RestClient client = new RestClient(getURL());
		client.setCookiesEnabled(isHttpCookiesEnabled());
		client.setSkipCertificates(isSkipCertificatesAllowed());
		if (httpPutBody != null) {
			client.setBody(httpPutBody);
			httpPutBody = null;
		}
		// parameterMap entries are added to the client before the paramList entries.
		ArrayList<NameValuePair> tempParams = getParams();
		if (parameterMap != null) {
			for (Map.Entry<String, Object> entry : parameterMap.entrySet()) {
				NameValuePair loParam = getParam(entry.getKey(), entry.getValue());
				client.addParam(loParam.getName(), loParam.getValue());
			}
		}
		if (tempParams != null) {
			for (NameValuePair loParam : tempParams) {
				client.addParam(loParam.getName(), loParam.getValue());
			}
		}
		ArrayList<NameValuePair> tempHeaders = getHeaders();

		if (tempHeaders == null) {
			for (Map.Entry<String, Object> entry : parameterMap.entrySet()) {
				NameValuePair loHeader = getHeader(entry.getKey(), entry.getValue());
				client.addHeader(loHeader.getName(), loHeader.getValue());
			}
		} else {
			for (NameValuePair loHeader : tempHeaders) {
				client.addHeader(loHeader.getName(), loHeader.getValue());
			}
		}

		// The verb comes from httpRequestMethod ("GET" unless set), not from getMethod.
		client.execute(getHttpRequestMethod());
		Log.d("Client Response:", client.getResponse());

		// Captured before the status check, so status() reports the client's error message after
		// success and failure alike.
		this.statusString = client.getErrorMessage();

		boolean returnParse = false;

		// Codes 200, 301 and 302 count as success: the response is stored, cached if
		// autoUpdateCacheEnabled is set, parsed, and execute returns true.
		if (this.returnStatus(client)) {
			String jsonResponse = client.getResponse();
			resultMap.put("_response", jsonResponse);
			resultMap.put("_save", true);

			if (autoUpdateCacheEnabled) {
				cfm.updateCache(getURL().hashCode(), jsonResponse, client.getH());
			}

			doParse(client);
			returnParse = true;
		} else {
			// On other codes doParse still runs so subclasses can read the error body, but execute
			// returns false; anything doParse throws here is logged, not propagated.
			try {
				Log.w("***RESP ERROR>", "The response wasnt OK, or redirected, i got: " + client.getResponseCode() + ", returning false on execute Method");
				doParse(client);
			} catch (Exception ex) {
				Log.w("***RESP ERROR>", "Couldn't even show response code, maybe no internet connection/wrong server url?", ex);
			}

		}
		return returnParse;
	}

	/**
	 * Subclasses can override this to change which response codes count as success.
	 */
	protected boolean returnStatus(RestClient client) {
		return (client.getResponseCode() == 200) || (client.getResponseCode() == 301) || (client.getResponseCode() == 302);
	}

	public String getHttpRequestMethod() {
		return httpRequestMethod;
	}

	public void setHttpRequestMethod(String httpRequestMethod) {
		this.httpRequestMethod = httpRequestMethod;
	}

	@Deprecated
	protected String getMethod() {
		return "GET";
	}

	protected void setParamList(ArrayList<NameValuePair> paramList) {
		this.paramList = paramList;
	}

	public ArrayList<NameValuePair> getParams() {
		return paramList;
	}

	/**
	 * Converts with toString only; subclasses override it to change how parameterMap values become
	 * request parameters.
	 */
	protected NameValuePair getParam(String param, Object value) {

		return new BasicNameValuePair(param, value.toString());
	}

	public void setHeaders(ArrayList<NameValuePair> headers) {
		this.headers = headers;
	}

	public ArrayList<NameValuePair> getHeaders() {
		return headers;
	}

	protected NameValuePair getHeader(String param, Object value) {
		return new BasicNameValuePair(param, value.toString());
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	public String getHttpPutBody() {
		return httpPutBody;
	}

	public void setHttpPutBody(String httpPutBody) {
		this.httpPutBody = httpPutBody;
	}

	public Context getContext() {
		return context;
	}

	public boolean isHttpCookiesEnabled() {
		return httpCookiesEnabled;
	}

	public void setHttpCookiesEnabled(boolean httpCookiesEnabled) {
		this.httpCookiesEnabled = httpCookiesEnabled;
	}

	/**
	 * Subclasses build and store url here; execute reads it through getURL and uses its hashCode
	 * as the cache key.
	 */
	public abstract void setUrl(JSONObject parameters) throws JSONException;
}
