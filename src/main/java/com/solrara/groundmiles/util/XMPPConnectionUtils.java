/*
 * Builds a logged-in XMPP connection over TLS from server settings and credentials kept in string
 * resources, and formats message times into short hour and day labels. makeConnection returns a
 * connection that has connected, logged in and sent an available presence, or null when the
 * BOOL_IS_SAMSUMG_FLAG app parameter is false or login fails. The three formatters share two
 * static SimpleDateFormat instances, so their output follows the device's default locale and time
 * zone.
 */
package com.solrara.groundmiles.util;

import android.content.Context;
import android.util.Log;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.util.mtm.MemorizingTrustManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.net.ssl.SSLContext;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class XMPPConnectionUtils {

	private static String TAG = XMPPConnectionUtils.class.getSimpleName();
	
	/**
	 * Leading separator, 12-hour time and AM/PM marker; callers lowercase the result, so 14:05 in
	 * an English locale becomes " - 02:05 pm".
	 */
	private static SimpleDateFormat sDFHours = new SimpleDateFormat(" - hh:mm aa");
	/**
	 * Unpadded day and short month, e.g. "3 Mar" in an English locale.
	 */
	private static SimpleDateFormat sDFDay = new SimpleDateFormat("d MMM");

	public static XMPPConnection makeConnection(Context context,String userName) {

		String host = context.getString(R.string.xmpp_host);
		String port = context.getString(R.string.xmpp_port);
		String service = context.getString(R.string.xmpp_service);
		String password = context.getString(R.string.xmpp_key);
		Util.updateSideBar(context);

		// The port is kept as a string resource, so a non-numeric value throws
		// NumberFormatException here.
		ConnectionConfiguration connConfig = new ConnectionConfiguration(host, Integer.parseInt(port), service);
		connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);

		SSLContext sc;
		try {
			sc = SSLContext.getInstance("TLS");
			// Server certificates are judged by the trust managers from
			// MemorizingTrustManager.getInstanceList.
			sc.init(null, MemorizingTrustManager.getInstanceList(context),
					new java.security.SecureRandom());
			connConfig.setCustomSSLContext(sc);
		} catch (java.security.NoSuchAlgorithmException e) {
			// Unchecked, so an SSL setup failure reaches the caller as an exception rather than as
			// the null returned for login failures.
			throw new IllegalStateException(e);
		} catch (KeyManagementException e) {
			throw new IllegalStateException(e);
		}
		XMPPConnection connection = new XMPPTCPConnection(connConfig);

		// Connecting and login happen only when this parameter is true (default false); otherwise
		// null is returned without any network work.
		if(( (BupaGroundMilesApp) context.getApplicationContext()).getBooleanParameter(BupaGroundMilesApp.PARAMETERS.BOOL_IS_SAMSUMG_FLAG, false)) {

			// Connect to the server
			try {
				connection.connect();
				Log.d(TAG, "[SettingsDialog] Connected to server");
			} catch (XMPPException ex) {
				Log.e(TAG, "[SettingsDialog] Failed to connect to Host");
				Log.d(TAG, ex.toString(), ex);
				return null;
			} catch (SmackException e) {
				Log.e(TAG, "[SettingsDialog] Failed to connect to Host Smack");

				Log.d(TAG, e.toString(), e);
				return null;
			} catch (IOException e) {
				Log.e(TAG, "[SettingsDialog] Failed to connect to Host IO");

				Log.d(TAG, e.toString(), e);
				e.printStackTrace();
			}

			try {
				connection.login(userName, password);
				Log.d(TAG, "Logged in ");

				// Set the status to available
				Presence presence = new Presence(Presence.Type.available);
				connection.sendPacket(presence);

			} catch (XMPPException ex) {
				Log.e(TAG, "[SettingsDialog] Failed to log in ");
				Log.d(TAG, ex.toString());
				// Any login failure drops the reference, so the caller gets null.
				connection = null;
			} catch (SaslException e) {
				Log.e(TAG, "[SettingsDialog] Failed to log in Sasl");
				Log.d(TAG, e.toString());
				connection = null;
			} catch (SmackException e) {
				Log.e(TAG, "[SettingsDialog] Failed to log in Smack");
				Log.d(TAG, e.toString());
				connection = null;
			} catch (IOException e) {
				Log.e(TAG, "[SettingsDialog] Failed to log in IO");
				Log.d(TAG, e.toString());
				connection = null;
			}
		} else {
			connection = null;
		}
		return connection;
	}
	
	public static String getCurrentHour() {
		Calendar calendar = Calendar.getInstance();
		return sDFHours.format(calendar.getTime()).toLowerCase();
	}
	
	public static String getHourFromDate(Date dateOfMessage) {
		return sDFHours.format(dateOfMessage).toLowerCase();
	}
	
	/**
	 * A null date counts as today. Otherwise year and day-of-year are compared in the default time
	 * zone, so a message from 23:59 yesterday gets its date label, not "TODAY".
	 */
	public static String getDayFromDate(Date dateOfMessage) {
		String dayText = "TODAY";
		if (dateOfMessage == null) {
			dayText ="TODAY";
		} else {
			Calendar messageCalendar = Calendar.getInstance();
			messageCalendar.setTime(dateOfMessage);
			Calendar todayCalendar = Calendar.getInstance();
			if (messageCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)
					&& messageCalendar.get(Calendar.DAY_OF_YEAR) == todayCalendar.get(Calendar.DAY_OF_YEAR)) {
				dayText ="TODAY";
			} else {
				dayText =sDFDay.format(dateOfMessage);
			}
		}
		return dayText;
	}
}
