/*
 * Sets up process-wide services when the app starts: preferences, Smack, Parse push, and a daily
 * 8:00 reminder alarm that is scheduled or cancelled according to the stored `DAILY_REMINDERS`
 * flag. The overridden `initParameters` hook records whether Play services and Google Maps are
 * present, fills in default distance units and language from the device locale, and then applies
 * the language. `onCreate` stores the instance in a static field, which `getInstance` and the map
 * listener read. The reminder alarm broadcasts to an inner receiver that posts a notification only
 * while `isAppRunning` is false; the action receivers dismiss it or switch reminders off. The
 * `PARAMETERS` enum supplies the keys for the inherited get/set parameter calls.
 */
package com.solrara.groundmiles.main;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.BaseApplication;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.constants.Constants.DISTANCE_UNITS_TYPE;
import com.solrara.groundmiles.constants.Constants.LANGUAGE_SELECTED;
import com.solrara.groundmiles.db.DBSQLiteHelper;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.Preferences;
import com.solrara.groundmiles.util.Util;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.parse.Parse;
import com.parse.ParsePush;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;

import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class BupaGroundMilesApp extends BaseApplication {

	private  static final String PARSE_APP_ID = "YOUR_PARSE_APP_ID"; 
	private  static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
	
	/**
	 * "SHA" is the standard Java alias for SHA-1; `getAppKeyHash` uses it to hash the signing
	 * certificate.
	 */
	public static final String FACEBOOK_KEY_HASH_ALGORITHM = "SHA";
	/**
	 * This action is used both for the receiver's `IntentFilter` and for the alarm's broadcast
	 * `Intent`, so the two always match. `disableMorningReminder` rebuilds the same `Intent` with
	 * request code 0, so `AlarmManager.cancel` finds the scheduled alarm.
	 */
	private static final String DAILY_REMINDER = "daily_reminder";
	/**
	 * The same id is used to post the reminder and to cancel it, so a new reminder replaces the
	 * previous one instead of stacking.
	 */
	private static final int DAILY_REMINDER_NOTIFICATION_ID = 1;
	private static BupaGroundMilesApp mInstance = null;
	private DBSQLiteHelper sqlHelper;
	private DailyReminderReceiver reminderReceiver;
	private DailyReminderActionDissmiss reminderNotificationDissmissReceiver;
	private DailyReminderActionOk reminderNotificationOkReceiver;
	private DailyReminderActionStop reminderNotificationStopReceiver;
	private XMPPConnection connection;
	private MultiUserChat mUC;
	
	/**
	 * `DailyReminderReceiver` reads this; while it is true, no reminder notification is posted.
	 */
	private boolean isAppRunning = false;
	
	public boolean isAppRunning() {
        return isAppRunning;
    }

    public void setAppRunning(boolean isAppRunning) {
        this.isAppRunning = isAppRunning;
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		Preferences.INSTANCE.init(this);
		SmackAndroid.init(this);
		// `getInstance` returns null until this assignment runs.
		mInstance = this;
		
		// The default of true means a fresh install, with nothing stored, schedules the reminder.
		if(getBooleanParameter(PARAMETERS.DAILY_REMINDERS, true)) {
			setMorningReminder(getApplicationContext());
		} else {
			disableMorningReminder(getApplicationContext());
		}
		
		Parse.initialize(this, PARSE_APP_ID, PARSE_CLIENT_KEY);
		ParsePush.subscribeInBackground("");
		
		Log.i("DEBUG HASH: ", getAppKeyHash());
		
	}

	/**
	 * Created lazily by `initEngineManager`. `m_bKeyRight` stays true until `MyGeneralListener`
	 * reports a nonzero permission error.
	 */
	public BMapManager mBMapManager = null;
	public boolean m_bKeyRight = true;
	
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		// `init` is called on every call to this method, even when the manager already exists.
		if (!mBMapManager.init(getString(R.string.baidu_map_key),new MyGeneralListener())) {
			
		}
	}
	
	public static BupaGroundMilesApp getInstance() {
		return mInstance;
	}

	/**
	 * Detects the app by asking `PackageManager` for its info; `NameNotFoundException` means it is
	 * not installed.
	 */
	public boolean isGoogleMapsInstalled() {
		try {
			getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void initParameters() {
		
		// Check that the Google Play Service is enabled
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		
		// Only these three statuses count as unavailable. Any other status, including one asking
		// for an update, goes on to the Maps check, so the flag ends up true only when Play
		// services pass and Google Maps is installed.
		if(status == ConnectionResult.SERVICE_MISSING  ||
		status == ConnectionResult.SERVICE_DISABLED ||
		status == ConnectionResult.SERVICE_INVALID){
			setParameter(PARAMETERS.BOOL_HAS_GOOGLE_PLAY_SERVICE, false);
			Log.d("detected the google play service", "DONE"+false);
		} else {
			Log.d("detected the google play service", "DONE"+true);
			
			if(isGoogleMapsInstalled()) {
				Log.d("detected the google maps api", "DONE"+true);
				setParameter(PARAMETERS.BOOL_HAS_GOOGLE_PLAY_SERVICE, true);
			} else {
				Log.d("detected the google maps api", "DONE"+false);
				
				setParameter(PARAMETERS.BOOL_HAS_GOOGLE_PLAY_SERVICE, false);
			}
			
		}
		
		GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));

		// Runs first so that `LANGUAGE_SELECTED` is normally set already; the null check below is
		// a fallback.
		this.initLocaleDefault();
		
		LANGUAGE_SELECTED currentLanguage = (Constants.LANGUAGE_SELECTED) getSerializableParameter(PARAMETERS.LANGUAGE_SELECTED);
		
        if (currentLanguage == null) {
        	currentLanguage = Constants.LANGUAGE_SELECTED.English;
        	setParameter(PARAMETERS.LANGUAGE_SELECTED, currentLanguage);
        }
        
        String language;
        // Maps the stored enum to a language code. For example, Polish gives "pl", Chinese gives
        // `Locale.CHINESE` ("zh"), and anything else gives "en".
        switch (currentLanguage) {
		
			case Espanhol:
				language = "es";
				break;
			case Polish:
				language = "pl";
				break;
			case Chinese:
				language = Locale.CHINESE.toString();
				break;
			default:
				language = Locale.ENGLISH.toString();
				break;
			}
        
        Util.setLanguage(this, language);
	}

	public DBSQLiteHelper getDBHelper() {
		if (sqlHelper == null) {
			sqlHelper = OpenHelperManager.getHelper(getApplicationContext(), DBSQLiteHelper.class);
		}
		return sqlHelper;
	}

	private void initLocaleDefault() {
		// Units are chosen only when none are stored, so a user's choice is never overwritten. A
		// locale of en_GB or en_US gives MILES, and de_DE gives KILOMETERS.
		if ((DISTANCE_UNITS_TYPE) this.getSerializableParameter(PARAMETERS.METRIC_TYPE) == null) {
			String localeCountry = Locale.getDefault().getCountry();
			if (localeCountry.equalsIgnoreCase("US") || localeCountry.equalsIgnoreCase("UK") || localeCountry.equalsIgnoreCase("GB")) {
				setParameter(PARAMETERS.METRIC_TYPE, DISTANCE_UNITS_TYPE.MILES);
			} else {
				setParameter(PARAMETERS.METRIC_TYPE, DISTANCE_UNITS_TYPE.KILOMETERS);
			}
		}
		
		if ((LANGUAGE_SELECTED) this.getSerializableParameter(PARAMETERS.LANGUAGE_SELECTED) == null) {
			// Only the language part is compared, so zh_CN and zh_TW both select Chinese.
			String locale = Locale.getDefault().getLanguage();
			if (locale.equalsIgnoreCase("es")) {
				setParameter(PARAMETERS.LANGUAGE_SELECTED, LANGUAGE_SELECTED.Espanhol);
			} else if (locale.equalsIgnoreCase("pl")){
				setParameter(PARAMETERS.LANGUAGE_SELECTED, LANGUAGE_SELECTED.Polish);
			} else if (locale.equalsIgnoreCase("zh")){
				setParameter(PARAMETERS.LANGUAGE_SELECTED, LANGUAGE_SELECTED.Chinese);
			} else {
				setParameter(PARAMETERS.LANGUAGE_SELECTED, LANGUAGE_SELECTED.English);
			}
		}
	}

	/**
	 * Registers the receiver dynamically, so reminders are delivered only while this process is
	 * alive. The first firing is today's 8:00:00 if it has not passed yet, otherwise tomorrow's,
	 * then every `INTERVAL_DAY`. For example, a call at 07:30 fires at 08:00 today; a call at
	 * 09:15 first fires at 08:00 tomorrow.
	 */
	public void setMorningReminder(Context ctx) {
		reminderReceiver = new DailyReminderReceiver();
		registerReceiver(reminderReceiver, new IntentFilter(DAILY_REMINDER));
		AlarmManager am = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
		Calendar firingCal = Calendar.getInstance();
		Calendar currentCal = Calendar.getInstance();
		firingCal.set(Calendar.HOUR_OF_DAY, 8); 
		firingCal.set(Calendar.MINUTE, 0); // At minute
		firingCal.set(Calendar.SECOND, 0);
		long intendedTime = firingCal.getTimeInMillis();
		long currentTime = currentCal.getTimeInMillis();
		

		Intent notificationIntent = new Intent(DAILY_REMINDER);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, notificationIntent, 0);
		
		// The millisecond field is not cleared, but both calendars share the current milliseconds,
		// so the comparison still holds.
		if (intendedTime >= currentTime) { 
		    // set from today
		    am.setRepeating(AlarmManager.RTC_WAKEUP,  intendedTime, AlarmManager.INTERVAL_DAY, pendingIntent);
		} else {
		    // set from next day
		    firingCal.add(Calendar.DAY_OF_MONTH, 1); // add 1 day to first occurrence date
		    intendedTime = firingCal.getTimeInMillis();
		    am.setRepeating(AlarmManager.RTC_WAKEUP,  intendedTime,AlarmManager.INTERVAL_DAY, pendingIntent);
		}
	}

	/**
	 * The cancel matches on the `Intent` action and request code 0 used in `setMorningReminder`.
	 * The receiver is unregistered only if this instance registered one.
	 */
	public void disableMorningReminder(Context ctx) {
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(DAILY_REMINDER);
		PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		try {
			alarmManager.cancel(pendingUpdateIntent);
		} catch (Exception e) {
			Log.d("Cancel", "AlarmManager update was not canceled. " + e.toString());
		}
		if (reminderReceiver != null) {
			unregisterReceiver(reminderReceiver);
		}
	}

	public class DailyReminderReceiver extends BroadcastReceiver {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// `setWhen(0)` and priority 2, which is `NotificationCompat.PRIORITY_MAX`, are applied
			// only on this not-running path.
			if(!isAppRunning()){
				NotificationCompat.BigTextStyle bigTextStyle = new  NotificationCompat.BigTextStyle();
				bigTextStyle.bigText(context.getString(R.string.daily_reminder_notification_message));
	
				android.support.v4.app.NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).
				        setSmallIcon(R.drawable.ic_launcher)
				        .setContentTitle(context.getString(R.string.app_name))
				        .setStyle(bigTextStyle);
		   
				NotificationManager mNotificationManager = (NotificationManager) BupaGroundMilesApp.this.getSystemService(Context.NOTIFICATION_SERVICE);
	
			    mBuilder.setAutoCancel(true);
			    mBuilder.setWhen(0);
			    mBuilder.setPriority(2);
			    
			    Intent toLaunch = new Intent(BupaGroundMilesApp.this.getApplicationContext(), InitActivity.class);
			    toLaunch.setAction(Intent.ACTION_MAIN);
			    toLaunch.addCategory(Intent.CATEGORY_LAUNCHER);
			    // `FLAG_UPDATE_CURRENT` reuses any existing `PendingIntent` for request code 0 and
			    // replaces its extras.
			    PendingIntent resultPendingIntent =
			        PendingIntent.getActivity(BupaGroundMilesApp.this, 0, toLaunch,
			        PendingIntent.FLAG_UPDATE_CURRENT);
			 
			    mBuilder.setContentIntent(resultPendingIntent);
			    mNotificationManager.notify(DAILY_REMINDER_NOTIFICATION_ID, mBuilder.build());
			    
			    // The sound is played separately, and any failure is swallowed so the notification
			    // stays posted.
			    try {
					Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
					r.play();
			    } catch(Exception e){}
		   
		   
			}
		}
	}

	/**
	 * Unregisters whichever action receivers are set, then cancels the reminder by its shared id.
	 */
	private void dissmissNotification() {
		if (this.reminderNotificationDissmissReceiver != null) {
			unregisterReceiver(reminderNotificationDissmissReceiver);
		}
		if (this.reminderNotificationStopReceiver != null) {
			unregisterReceiver(reminderNotificationStopReceiver);
		}
		if (this.reminderNotificationOkReceiver != null) {
			unregisterReceiver(reminderNotificationOkReceiver);
		}
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(DAILY_REMINDER_NOTIFICATION_ID);
	}

	public class DailyReminderActionDissmiss extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			dissmissNotification();
		}
	}

	public class DailyReminderActionStop extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Persists the flag, so the next `onCreate` calls `disableMorningReminder` instead of
			// scheduling the alarm again.
			setParameter(PARAMETERS.DAILY_REMINDERS, false);
			disableMorningReminder(context);
			dissmissNotification();
		}
	}

	public class DailyReminderActionOk extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			dissmissNotification();

			Intent notificationIntent = new Intent(context, InitActivity.class);
			// `FLAG_ACTIVITY_NEW_TASK` is needed because the activity is started from a receiver
			// context, not from an activity.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notificationIntent);
		}
	}

	/**
	 * These are the keys passed to the inherited `getBooleanParameter`, `getSerializableParameter`
	 * and `setParameter` calls.
	 */
	public enum PARAMETERS {
		BOOL_IS_SAMSUMG_TUTORIAL_DONE,
		BOOL_IS_SAMSUMG_FLAG, 
		BOOL_SAMSUMG_CHECK_FLAG, 
		INT_SAMSUNG_GROUP_ID, 
		METRIC_TYPE, 
		METRIC_WEIGHT, 
		METRIC_HEIGHT, 
		METRIC_STEP, 
		TOTALS_INFO, 
		BOOL_CHOOSE_BACKGROUND_ENABLED, 
		BOOL_PUSH_NOTIFICATIONS_ENABLED, 
		BOOL_BEEP_ENABLED, 
		LANGUAGE_SELECTED, 
		USER, 
		FRIEND_LIST_WITHOUT_APP, 
		GCM_TOKEN, 
		FRIEND_LIST_WITH_APP, 
		USER_BACKGROUND_URI, 
		USER_BADGE_NOTIFICATION, 
		LOCATION_DIALOG, 
		USER_LATITUD, 
		USER_LONGITUD,
		BOOL_CORPORATIVE_CARD_TUTORIAL_SHOW,
		BOOL_SHOWED_AGREE_DIALOG,
		BOOL_PUSH_NOTIFICATION_POPUP_SHOWED,
		BOOL_CHECK_GOAL,
		BOOL_DAILY_CHECK,
		BOOL_SHOW_GOAL,
		BOOL_USE_FIRST_TIME,
		BOOL_DIALOG_DISMISS,
		BOOL_HAS_GOOGLE_PLAY_SERVICE,
		LAST_DAY_COUNTER,
		LAST_PARK_VISITED,
		DAILY_REMINDERS,
		ST_XMPP_USER,
		HT_LAST_MESSAGE_SEEN_ID,
		SIDE_BAR_INFO,
		HEART_AGE,
		HEART_AGE_OBJECT,
		;
	}
	
	/**
	 * Badges name
	 *
	 */
	public enum BADGES{
		WELCOME,
		EARLY_BIRD,
		HEALTH_HEART,
		BUPA_HEART,
		FACEBOOK_INVITE,
		GROUP_LEADER,
		SUPER_USER,
		SUPERUSER_PRO,
		PARK_RANGER,
		DAILY_5K,
		DAILY_10K,
		DAILY_15K,
		DAILY_20K,
		CALORY_BURNER,
		WALK_WORLD1,
		WALK_WORLD2,
		WALK_WORLD3,
		WALK_WORLD4,
		WALK_WORLD5,
		GLOBAL_CHALLENGE,
		CHAD_STRIDER,
		GROUP_CHALLENGE,
		CORPORATIVE,
		;
	}
	
	public enum LAST_STRING_UPDATE{
		LAST_UPDATE("");
		
		private final String name; 
		LAST_STRING_UPDATE(String s) { name = s;}

		/**
		 * Returns the string given to the constructor instead of the constant's name.
		 */
		public String toString(){
			return name;
		}
	}
	
	public enum MY_ACTIVITY_LOW_LEVEL{
		CHANGE_GOAL,
		MAP_GOAL;
	}



	/**
	 * These hold an XMPP connection and chat room set elsewhere; both are null until the matching
	 * setter runs.
	 */
	public XMPPConnection getConnection() {
		return connection;
	}

	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
	}

	public MultiUserChat getMultiUserChat() {
		return mUC;
	}

	public void setMultiUserChat(MultiUserChat mUC) {
		this.mUC = mUC;
	}

    /**
     * Hashes the first signing certificate with SHA and Base64-encodes the digest with flags 0
     * (DEFAULT, which ends in a newline). Returns null when there is no signature or when any
     * exception occurs.
     */
    private String getAppKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if( signatures.length == 0 ) {
                return null;
            }
            Signature signature     = signatures[0];
            MessageDigest md        = MessageDigest.getInstance( FACEBOOK_KEY_HASH_ALGORITHM );
            md.update(signature.toByteArray());
            return new String(Base64.encode(md.digest(), 0));
        } catch (NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        } catch (Exception e) {
        	
        }
        return null;
    }
    
	/**
	 * Reports the map key check through the singleton, so `onCreate` must have run before a
	 * callback arrives. A nonzero `iError` clears `m_bKeyRight`, and zero sets it.
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {

		}
		@Override
		public void onGetPermissionState(int iError) {
			if (iError != 0) {
				BupaGroundMilesApp.getInstance().m_bKeyRight = false;
			} else {
				BupaGroundMilesApp.getInstance().m_bKeyRight = true;
			}
		}
	}
    

}
