/*
 * Reads and writes the app parameters in one private SharedPreferences file keyed by an enum
 * constant's name. Booleans, ints, floats and strings are stored as they are, JSONObjects as their
 * text, and other Serializable values as Base64 of their Java serialization. onCreate opens the
 * store and reads the first connection state before calling the subclass's initParameters. The
 * connection flag, the per-request cache times and the shared AndroidHttpClient are in-memory
 * state that other classes read and set.
 */
package android.support.v4.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.http.AndroidHttpClient;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base application: keeps the app parameters in a persistent store keyed by the name of an enum
 * constant, the internet connection flag, the cache times of the web service calls and the
 * shared http client.
 */
public abstract class BaseApplication extends Application {

	private static final String TAG = "BaseApplication";

	/**
	 * Name of the SharedPreferences file that holds the parameters
	 */
	private static final String PARAMETERS_NAME = "parameters";

	private static final String USER_AGENT = "Android";

	/**
	 * Shared by every request, created on first use
	 */
	private static AndroidHttpClient appClient;

	private SharedPreferences parameters;

	private boolean connectedToInternet;

	private boolean globalInternetNotificationEnabled = true;

	/**
	 * Cache time in seconds by request id, kept while the process lives
	 */
	private Hashtable<Integer, Integer> cacheTimes = new Hashtable<Integer, Integer>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Opened before initParameters runs, which relies on it; every parameter method needs
		// onCreate to have run.
		parameters = getSharedPreferences(PARAMETERS_NAME, Context.MODE_PRIVATE);
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Counts as connected whenever there is an active network, whether or not it is fully
		// connected; later changes come through setConnectedToInternet.
		connectedToInternet = connMgr.getActiveNetworkInfo() != null;
		initParameters();
	}

	/**
	 * Called at the end of onCreate, once the parameters can be read and written.
	 */
	protected abstract void initParameters();

	public boolean getBooleanParameter(Enum<?> key, boolean defaultValue) {
		// Keys are Enum.name() only, so constants with the same name in different enums share one
		// entry; reading a key stored with another type throws ClassCastException, as
		// SharedPreferences does.
		return parameters.getBoolean(key.name(), defaultValue);
	}

	public int getIntegerParameter(Enum<?> key, int defaultValue) {
		return parameters.getInt(key.name(), defaultValue);
	}

	public float getFloatParameter(Enum<?> key, float defaultValue) {
		return parameters.getFloat(key.name(), defaultValue);
	}

	public String getStringParameter(Enum<?> key, String defaultValue) {
		return parameters.getString(key.name(), defaultValue);
	}

	/**
	 * @return the stored JSONObject, or null when there is none
	 */
	public JSONObject getJSONObjectParameter(Enum<?> key) {
		String value = parameters.getString(key.name(), null);
		if (value == null) {
			return null;
		}
		try {
			// Text that does not parse is logged and gives null, the same as a missing key.
			return new JSONObject(value);
		} catch (JSONException e) {
			Log.e(TAG, "Could not read " + key.name(), e);
			return null;
		}
	}

	/**
	 * @return a new copy of the stored object, or null when there is none
	 */
	public Serializable getSerializableParameter(Enum<?> key) {
		String value = parameters.getString(key.name(), null);
		if (value == null) {
			return null;
		}
		try {
			// Reverses setParameter(Enum, Serializable): Base64 text back to bytes, then Java
			// deserialization; bad Base64, a changed class or a value stored as plain text all end
			// in the catch and give null.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
			Serializable object = (Serializable) in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			Log.e(TAG, "Could not read " + key.name(), e);
			return null;
		}
	}

	public void setParameter(Enum<?> key, boolean value) {
		// commit writes to disk synchronously on the calling thread, and its boolean result is
		// ignored.
		parameters.edit().putBoolean(key.name(), value).commit();
	}

	public void setParameter(Enum<?> key, int value) {
		parameters.edit().putInt(key.name(), value).commit();
	}

	public void setParameter(Enum<?> key, float value) {
		parameters.edit().putFloat(key.name(), value).commit();
	}

	/**
	 * A String argument always lands here, not in the Serializable overload, because String is the
	 * more specific type; it is stored as plain text, so getSerializableParameter cannot read it
	 * back.
	 */
	public void setParameter(Enum<?> key, String value) {
		parameters.edit().putString(key.name(), value).commit();
	}

	/**
	 * Stored as its text
	 */
	public void setParameter(Enum<?> key, JSONObject value) {
		setParameter(key, value.toString());
	}

	/**
	 * Stored serialized, as Base64 text
	 */
	public void setParameter(Enum<?> key, Serializable value) {
		// On an IOException, such as a value holding a non-serializable field, nothing is written
		// and the old value stays.
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			setParameter(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
		} catch (IOException e) {
			Log.e(TAG, "Could not store " + key.name(), e);
		}
	}

	public void removeParameter(Enum<?> key) {
		// Removing a missing key is no error; the getters then return their defaults or null.
		parameters.edit().remove(key.name()).commit();
	}

	public boolean isConnectedToInternet() {
		return connectedToInternet;
	}

	public void setConnectedToInternet(boolean connectedToInternet) {
		this.connectedToInternet = connectedToInternet;
	}

	/**
	 * @return true when the no internet message is shown as soon as the connection is lost
	 */
	public boolean isGlobalInternetNotificationEnabled() {
		return globalInternetNotificationEnabled;
	}

	public void showNoInternetMessage(Context context) {
		Toast.makeText(context, Values.MESSAGE_NO_INTERNET_CONECTION, Toast.LENGTH_LONG).show();
	}

	/**
	 * @param requestId
	 * @return the cache time in seconds of the request, -1 when it has not been set
	 */
	public int getCacheTime(int requestId) {
		// Example: after setCacheTime(7, 300), getCacheTime(7) is 300 and an id never set gives
		// -1; the synchronized Hashtable starts empty in every process.
		Integer cacheTime = cacheTimes.get(requestId);
		return cacheTime == null ? -1 : cacheTime;
	}

	public void setCacheTime(int requestId, int cacheTime) {
		cacheTimes.put(requestId, cacheTime);
	}

	/**
	 * @return the http client shared by every web service call
	 */
	public static synchronized AndroidHttpClient getAppClient() {
		// Static and synchronized, so the first call from any thread builds one client and every
		// later call gets that same client for the life of the process.
		if (appClient == null) {
			appClient = AndroidHttpClient.newInstance(USER_AGENT);
		}
		return appClient;
	}

}
