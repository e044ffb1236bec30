/*
 * Performs one GET, POST or PUT request per execute call through the application's shared
 * AndroidHttpClient and keeps the results on the instance. Callers set url parameters, headers, an
 * optional body and cookie and certificate options, then call execute. Afterwards they read the
 * response text, status code, reason phrase and response headers. execute builds the request and
 * passes it to executeRequest, which runs it, follows 301 and 302 redirects by updating the url
 * and calling execute again, and stores the results. Any other method name sends nothing and
 * leaves earlier results unchanged.
 */
package com.base.webservices;

import android.net.SSLCertificateSocketFactory;
import android.net.http.AndroidHttpClient;
import android.support.v4.app.BaseApplication;
import android.util.Log;
import android.webkit.URLUtil;

import com.base.webservices.SSLcertificates.EasySSLSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class RestClient {

	/**
	 * Request response
	 */
	private String response;

	/**
	 * Response http code
	 */
	private int responseCode;

	/**
	 * Error message from response
	 */
	private String message;

	/**
	 * Request url
	 */
	private String url;

	/**
	 * Contains the url parameters
	 */
	private ArrayList<NameValuePair> params;

	/**
	 * Request headers
	 */
	private ArrayList<NameValuePair> headers;

	/**
	 * Request body
	 */
	private String body = null;

	/**
	 * Response headers
	 */
	private Header h[];

	/**
	 * Url encoding type
	 */
	private static String encodingType = "UTF-8";

	/**
	 * will allow to download and to set urls with not certificate trusted
	 */
	private boolean isSkipCertificatesAllowed = false;

	/**
	 * Cookies
	 */
	private boolean cookiesEnabled = false;

	/**
	 * Cookie store kept across requests
	 */
	private BasicCookieStore cookieStore;

	/***
	 * Constructor of this class
	 * 
	 * @param url
	 */

	public RestClient(final String url) {
		this.url = url;
		params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
	}

	/***
	 * Constructor of this class
	 * 
	 * @param url
	 * @param response
	 */
	public RestClient(final String url, final String response) {
		this.url = url;
		params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
		// Pre-set response, returned by getResponse until an execute call replaces it.
		this.response = response;
	}

	public void setCookiesEnabled(boolean cookiesEnabled) {
		this.cookiesEnabled = cookiesEnabled;
	}

	public boolean areCookiesEnabled() {
		return cookiesEnabled;
	}

	/***
	 * Returns the response
	 * 
	 * @return Request response
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * Returns the String error message
	 * 
	 * @return
	 */
	public String getErrorMessage() {
		return message;
	}

	/**
	 * Returns the request response code
	 * 
	 * @return
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Add url parameters
	 * 
	 * @param name
	 * @param value
	 */
	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Add request headers
	 * 
	 * @param name
	 * @param value
	 */

	// add headers to request...
	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	/***
	 * Execute a GET, POST or PUT request
	 */
	public void execute(final String method) throws Exception {

		// Method names are compared case-sensitively, so "get" sends nothing.
		if (method.equals("GET")) {
			// add parameters
			String combinedParams = "";
			// Example: params a=1 and b="x y" give "?a=1&b=x+y". After the lone "?" the length is
			// 1, so only later pairs get an "&". Values are encoded with the shared static
			// encoding; names are not.
			if (!params.isEmpty()) {
				combinedParams += "?";
				for (NameValuePair p : params) {
					String paramString = p.getName() + "="
							+ URLEncoder.encode(p.getValue(), getEncodingType());
					if (combinedParams.length() > 1) {
						combinedParams += "&" + paramString;
					} else {
						combinedParams += paramString;
					}
				}
			}
			HttpGet request = new HttpGet(url + combinedParams);
			Log.d("***GET>", url + combinedParams);
			// add headers
			for (NameValuePair h : headers) {
				request.addHeader(h.getName(), h.getValue());
			}
			// Log Headers
			logHeaders(request.getAllHeaders());
			// Execute
			executeRequest(request, url);
		} else if (method.equals("POST")) {
			HttpPost request = new HttpPost(url);
			Log.d("***POST>", url);
			// add headers
			for (NameValuePair h : headers) {
				request.addHeader(h.getName(), h.getValue());
			}
			// Form parameters take precedence: when any are present the body string is not sent.
			if (!params.isEmpty()) {
				request.setEntity(new UrlEncodedFormEntity(params,
						getEncodingType()));
			} else if (body != null) {
				StringEntity se = new StringEntity(body, getEncodingType());
				request.setEntity(se);
			}
			// Log Headers
			logHeaders(request.getAllHeaders());
			// Execute
			executeRequest(request, url);

		} else if (method.equals("PUT")) {

			// add parameters
			String combinedParams = "";
			// PUT sends parameters in the query string like GET, and sends the body separately.
			if (!params.isEmpty()) {
				combinedParams += "?";
				for (NameValuePair p : params) {
					String paramString = p.getName() + "="
							+ URLEncoder.encode(p.getValue(), getEncodingType());
					if (combinedParams.length() > 1) {
						combinedParams += "&" + paramString;
					} else {
						combinedParams += paramString;
					}
				}
			}
			HttpPut request = new HttpPut(url + combinedParams);
			Log.d("***PUT>", url + combinedParams);

			if (body != null) {
				StringEntity se = new StringEntity(body, getEncodingType());
				request.setEntity(se);
			}
			// add headers
			for (NameValuePair h : headers) {
				request.addHeader(h.getName(), h.getValue());
			}
			// Log Headers
			logHeaders(request.getAllHeaders());

			// Execute
			executeRequest(request, url);
			// Only PUT clears the body afterwards, so a later PUT on this instance sends none
			// unless setBody is called again.
			body = null;
		}
	}

	/**
	 * Returns null when cookies are disabled, so the client's default context is used. Otherwise
	 * each call builds a new context bound to one cookie store, which is created lazily and reused
	 * for this instance's later requests and redirects.
	 */
	private HttpContext getHttpLocalContext() {

		HttpContext localContext = null;
		if (areCookiesEnabled()) {
			if (cookieStore == null) {
				cookieStore = new BasicCookieStore();
			}
			// Create local HTTP context
			localContext = new BasicHttpContext();
			// Bind custom cookie store to the local context
			localContext.setAttribute("http.cookie-store", cookieStore);
		}
		return localContext;
	}

	/**
	 * Executes the request
	 * 
	 * @param request
	 * @param url
	 * @throws Exception
	 */
	private void executeRequest(HttpUriRequest request, final String url)
			throws Exception {

		// The client is shared, so the https scheme registered below replaces any earlier one of
		// that name for all later requests through it.
		AndroidHttpClient client = BaseApplication.getAppClient();
		AndroidHttpClient.modifyRequestToAcceptGzipResponse(request);

		client.getConnectionManager().getSchemeRegistry().register(
				isSkipCertificatesAllowed ? new Scheme("https",
						new EasySSLSocketFactory(), 443) : new Scheme("https",
						SSLCertificateSocketFactory.getHttpSocketFactory(30000, null), 443));

		HttpResponse httpResponse;
		// The check and the call each build a context; only the second is used, and both share the
		// cookie store.
		if (getHttpLocalContext() != null) {
			httpResponse = client.execute(request, getHttpLocalContext());
		} else {
			httpResponse = client.execute(request);
		}

		responseCode = httpResponse.getStatusLine().getStatusCode();

		// Follow 301/302 redirects manually
		if (responseCode == 301
				|| responseCode == 302) {
			Header locationHeader = httpResponse.getFirstHeader("Location");

			// Releases the redirect's body before the next request is issued.
			httpResponse.getEntity().consumeContent();

			if (locationHeader != null) {

				String location = locationHeader.getValue();

				this.url = URLUtil.guessUrl(location).replace(" ", "%20");
				// When the new url already carries a query, params are dropped so GET or PUT do
				// not append them twice; POST keeps them because it sends them as a form body.
				if (this.url.contains("?") && !request.getMethod().equals("POST")) {
					params.clear();
				}
				
				Log.d("RestClient", this.url);
				execute(request.getMethod());
				return;
			}
		}

		this.message = httpResponse.getStatusLine().getReasonPhrase();

		HttpEntity entity = httpResponse.getEntity();

		if (entity != null) {

			// Undoes the gzip encoding requested above when the server used it.
			InputStream instream = AndroidHttpClient
					.getUngzippedContent(entity);

			this.response = convertStreamToString(instream);

			// Closing the input stream will trigger connection release
			instream.close();

			// Releases resources used by the entity
			entity.consumeContent();
		} else
			this.response = "";

		setH(httpResponse.getAllHeaders());
		Log.d("***FINISH REQUEST>", url);
	}

	/**
	 * Converts the InputStream to String
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	private static String convertStreamToString(final InputStream is)
			throws IOException {
		String s = "";
		try {
			Scanner scanner = new Scanner(is, getEncodingType());
			// The \A delimiter matches only at input start, so next returns the whole stream as
			// one token; an empty stream throws NoSuchElementException and yields "". The Scanner
			// is left open; executeRequest closes the stream.
			s = scanner.useDelimiter("\\A").next();
		} catch (NoSuchElementException e) {
		}

		return s;
	}

	/**
	 * Set up the response headers
	 * 
	 * @param h
	 */
	public void setH(final Header[] h) {
		this.h = h;
	}

	/**
	 * Return the response headers
	 * 
	 * 
	 * @return
	 */
	public Header[] getH() {
		return h;
	}

	/**
	 * Get encoding type
	 * 
	 * @return
	 */
	public static String getEncodingType() {
		return encodingType;
	}

	/**
	 * Set encoding type
	 * 
	 * @param encodingType
	 */
	public static void setEncodingType(String encodingType) {
		// Static: a change affects every RestClient instance, including ones already configured.
		RestClient.encodingType = encodingType;
	}

	public String getBody() {
		return body;
	}

	public void setBody(final String body) {
		this.body = body;
	}

	/**
	 * Read in executeRequest, where it selects the socket factory registered for https on port
	 * 443.
	 */
	public void setSkipCertificates(final boolean isSkipCertificatesAllowed) {
		this.isSkipCertificatesAllowed = isSkipCertificatesAllowed;
	}

	/**
	 * Log the headers
	 * 
	 * @param headers
	 */
	public void logHeaders(final Header[] headers) {
		// Joins every header's text between marker strings into one debug log line.
		StringBuffer s = new StringBuffer();
		s.append("*******");
		for (Header h : headers) {
			s.append("" + h.toString());
		}
		s.append("*******");
		Log.d("***Headers >", s.toString());
	}

}
