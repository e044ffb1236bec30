/*
 * Counts steps from the accelerometer in a long-running foreground service, sorts them into
 * stroll, walk and run buckets by the current movement state, keeps each day's totals in the local
 * database and uploads stored days to a web service. onCreate restores today's counters, registers
 * four permission-guarded broadcast receivers, posts the ongoing notification, and connects the
 * detector to two displayers whose listeners update the counters, the notification and the UI
 * broadcasts. onHandleIntent then polls every 50 seconds on the worker thread, rolling the
 * counters over when the date changes and uploading at configured hours. The counters and movement
 * state are read and written by the main thread, the worker loop and short-lived upload threads.
 * Each upload path first writes the in-memory counters into the current day's row and then sends
 * every stored day.
 */
package com.solrara.groundmiles.pedometer.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.BaseApplication;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.solrara.groundmiles.Manifest;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.db.DBAdapter;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.model.ActivityProgress;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.myactivity.data.WSActivityData;
import com.solrara.groundmiles.util.DateUtils;
import com.solrara.groundmiles.util.Util;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The polling loop in onHandleIntent holds the IntentService worker thread until
 * destroyProgramatically is set, so any later start intents queue behind the first one.
 */
public class StepService extends IntentService {

    private static final String TAG = StepService.class.getSimpleName();

    // the wake lock
    public static PowerManager.WakeLock WAKELOCK;

    // the wake lock key tag name
    public static final String WL_TAG = "serial_port_wl_tag";

    /**
     * Actions for the four receivers registered in onCreate; a sender must hold the app's
     * BROADCAST permission for its intent to be delivered.
     */
    public static final String USER_STOP_SERVICE_REQUEST = "USER_STOP_SERVICE";
    public static final String SET_PROGRESS_SERVICE_REQUEST = "SET_PROGRESS_SERVICE";
    public static final String UPDATE_PROGRESS_SERVICE_REQUEST = "UPDATE_PROGRESS_SERVICE";
    public static final String SAVE_AND_UPLOAD_PROGRESS_SERVICE_REQUEST = "SAVE_AND_UPLOAD_PROGRESS_SERVICE";

    private StepDetector mStepDetector;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private StepDisplayer mStepDisplayer;
    private MovementStateDisplayer mMovementStateDisplayer;

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNM;
    /**
     * Steps counted for currentDay in every movement state; steps taken while STOPPED raise only
     * this count, so it can be larger than the sum of the three buckets.
     */
    private int mStepsTotal;

    private int mStepsStroll;

    /**
     * stepsChanged adds steps here for FAST_WALKING, WALKING and any other state that is neither
     * STOPPED nor RUNNING.
     */
    private int mStepsWalk;

    /**
     * Its distance is weighted by 1.5 both in uploads and in the daily goal check.
     */
    private int mStepsRun;

    private SharedPreferences mState;
    private SharedPreferences.Editor mStateEditor;
    /**
     * Last state name reported by MovementStateDisplayer; stepsChanged reads it to choose the
     * bucket for each step.
     */
    private String mMovementState = StepDetector.MovementStates.STOPPED.name();

    /**
     * Volatile because the stop receiver and onDestroy set it on the main thread while the worker
     * loop in onHandleIntent reads it.
     */
    volatile boolean destroyProgramatically = false;
    /**
     * Consecutive steps counted between 01:00 and 08:59; reset outside those hours, after a badge
     * is sent, and at the day change.
     */
    private int earlyBirdBadgeCount = 0;

    private UserStopServiceReceiver stopServiceReceiver;
    private SaveAndUploadUserProgressReceiver saveAndUploadReceiver;
    private StepSeterReceiver stepSetterReceiver;
    private UpdateActivityRequestReceiver updateActivityRequest;

    /**
     * Date string that the counters belong to; every database read and write in this class is
     * keyed on it, and it is parsed with DateUtils.standarDateFormat in the polling loop.
     */
    private String currentDay;

    private int ID = -1;
    /**
     * Hours from hours_to_update that have already uploaded today; the worker loop replaces it
     * with an empty table after each day change.
     */
    private Hashtable<Integer, Boolean> hoursUpdated = new Hashtable<Integer, Boolean>();

    public StepService() {
        super("StepService");

    }

    @Override
    public void onCreate() {

        Log.e(TAG, "[SERVICE] onCreate");
        super.onCreate();

        // Runs first so that currentDay and the counters are loaded before the step displayer is
        // seeded with mStepsTotal below.
        initCachedValues();

        if (ID == -1)
            ID = (int) System.currentTimeMillis();

        stopServiceReceiver = new UserStopServiceReceiver();
        // Receivers run on the main thread; passing the BROADCAST permission limits delivery to
        // senders that hold it.
        registerReceiver(stopServiceReceiver, new IntentFilter(USER_STOP_SERVICE_REQUEST), Manifest.permission.BROADCAST, null);
        saveAndUploadReceiver = new SaveAndUploadUserProgressReceiver();
        registerReceiver(saveAndUploadReceiver, new IntentFilter(SAVE_AND_UPLOAD_PROGRESS_SERVICE_REQUEST), Manifest.permission.BROADCAST, null);
        stepSetterReceiver = new StepSeterReceiver();
        registerReceiver(stepSetterReceiver, new IntentFilter(SET_PROGRESS_SERVICE_REQUEST), Manifest.permission.BROADCAST, null);
        updateActivityRequest = new UpdateActivityRequestReceiver();
        registerReceiver(updateActivityRequest, new IntentFilter(UPDATE_PROGRESS_SERVICE_REQUEST), Manifest.permission.BROADCAST, null);

        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creates mBuilder and enters the foreground before the detector is registered, so the
        // step and state listeners, which both use mBuilder, find it already built.
        showNotification();

        // Preferences file in which onDestroy saves the total step count.
        mState = getSharedPreferences("state", 0);

        mStepDetector = new StepDetector(Environment.getExternalStorageDirectory());

        mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        // Accelerometer events go to mStepDetector; steps and movement changes reach this service
        // through the displayers added to it below.
        registerDetector();

        mStepDisplayer = new StepDisplayer();
        // Seeds the displayer with the restored total so counting continues from the stored day
        // instead of zero.
        mStepDisplayer.setSteps(mStepsTotal);
        mStepDisplayer.addListener(mStepListener);
        mStepDetector.addStepListener(mStepDisplayer);

        mMovementStateDisplayer = new MovementStateDisplayer();
        // Starts in STOPPED, matching the initial value of mMovementState.
        mMovementStateDisplayer.setState(StepDetector.MovementStates.STOPPED.name());
        mMovementStateDisplayer.addListener(mMovemenStateListener);
        mStepDetector.addMovementStateListener(mMovementStateDisplayer);

        reloadSettings();

    }

    /**
     * Sets currentDay before the lookup because getActivityFromDay is keyed on it. If the lookup
     * throws, including on a null row, the counters keep their previous values, which are zero
     * when the service is first created.
     */
    private void initCachedValues() {
        UpdateServiceDay();

        ActivityProgress current;
        try {
            current = DBAdapter.getActivityFromDay(((BupaGroundMilesApp) getApplication()).getDBHelper(), this,
                    getCurrentServiceDay());
            mStepsTotal = current.getStep_current_progress();

            mStepsStroll = current.getStep_active_progress();

            mStepsWalk = current.getStep_walk_progress();

            mStepsRun = current.getStep_run_progress();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the upload payload from the in-memory counters instead of the database, so it
     * includes steps not yet saved. Distances are in metres, and run distance is the converted run
     * steps times 1.5: if 1000 run steps convert to 700 m, 1050 is sent.
     */
    private JSONObject getCurrentDayProgressDataToUpload(Context ctx) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("user_id", User.getActiveUser(ctx).getId());
        params.put("steps_stroll", mStepsStroll);
        params.put("steps_walk", mStepsWalk);
        params.put("steps_run", mStepsRun);
        params.put("total_steps", mStepsTotal);
        params.put(
                "distance_stroll",
                Util.convertStepsToDistance(this, mStepsStroll, Constants.DISTANCE_UNITS_TYPE.METERS));
        params.put("distance_walk",
                Util.convertStepsToDistance(this, mStepsWalk, Constants.DISTANCE_UNITS_TYPE.METERS));
        // running steps count one and a half times
        params.put(
                "distance_run",
                1.5 * Util.convertStepsToDistance(this, mStepsRun, Constants.DISTANCE_UNITS_TYPE.METERS));

        return params;
    }

    /**
     * Recomputes the three distance fields in place from a stored day's step fields, replacing any
     * distances already in the object and applying the same 1.5 weight to running as the live
     * payload.
     */
    private void setCalculatedDataToUpload(JSONObject data, Context ctx) throws JSONException {

        data.put("distance_stroll",
                Util.convertStepsToDistance(this,data.getInt("steps_stroll"), Constants.DISTANCE_UNITS_TYPE.METERS));
        data.put("distance_walk",
                Util.convertStepsToDistance(this, data.getInt("steps_walk"), Constants.DISTANCE_UNITS_TYPE.METERS));
        data.put(
                "distance_run",
                1.5 * Util.convertStepsToDistance(this,	data.getInt("steps_run"), Constants.DISTANCE_UNITS_TYPE.METERS));

    }

    /**
     * Closes the previous day and opens a new one. It first sets BOOL_DAILY_CHECK so
     * checkDailyGoal runs again. Order matters: the counters are written to the row for currentDay
     * before UpdateServiceDay moves currentDay to today, otherwise yesterday's totals would land
     * in today's row. Only after that are the counters zeroed and a fresh row inserted with the
     * user's current daily goal.
     */
    public void MidnightProcess() {
        Log.e("Step Service","Starting Midnight process ...");

        ((BaseApplication) getApplicationContext()).setParameter(BupaGroundMilesApp.PARAMETERS.BOOL_DAILY_CHECK, true);
        try {

            // The payload comes from the in-memory counters and is merged into the stored row for
            // the old day through setDataFromJson before that row is saved.
            JSONObject params = getCurrentDayProgressDataToUpload(this);
            ActivityProgress current = DBAdapter.getActivityFromDay(((BupaGroundMilesApp) getApplication())
                    .getDBHelper(), this, getCurrentServiceDay());
            current.setDataFromJson(params, this);

            DBAdapter.updateCurrentDayActivityProgress(((BupaGroundMilesApp) getApplication()).getDBHelper(), current);

            Log.e("Step Service",
                    "Updating User Current Daily Activity Data to:" + current.getJsonObjectData().toString());

            UpdateServiceDay();
            // Zeroes the counters, the early bird count and the detector's own count; it has to
            // come after the save above.
            restartServiceValues();

            ActivityProgress newDayProgress = new ActivityProgress(DateUtils.getTodaysDate(), User.getActiveUser(this)
                    .getCurrent_daily_goal_raw(this));
            DBAdapter.addActivityProgressDay(((BupaGroundMilesApp) getApplication()).getDBHelper(), newDayProgress);
            Log.e("StepService",
                    "Midnight process New day data added " + newDayProgress.getJsonObjectData().toString());

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            // When offline nothing is sent and clearCacheProgress is not called, but the UI is
            // still asked to refresh so it shows the new day.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                sendBroadcast(new Intent("ServiceNotifiesRefreshActivity"));
            } else {

                // Running the upload on its own thread lets MidnightProcess return to the polling
                // loop without waiting for the network.
                Thread t = new Thread() {

                    @Override
                    public void run() {

                        try {
                            // Sends every stored day, stamping each with the active user's id and
                            // recomputing its distances before sending.
                            JSONArray daysData = DBAdapter.getAllDaysActivityProgress(((BupaGroundMilesApp) getApplication()).getDBHelper(), StepService.this);
                            for (int i = 0; i < daysData.length(); i++) {
                                daysData.getJSONObject(i).put("user_id",
                                        User.getActiveUser(StepService.this).getId());
                                setCalculatedDataToUpload(daysData.getJSONObject(i), StepService.this);
                                Log.e("StepService",
                                        "Saving Midnight day with data for "
                                                + daysData.getJSONObject(i).toString());

                                JSONObject response = new WSActivityData(StepService.this)
                                        .sendActivityUserData(daysData.getJSONObject(i));
                                // The cache is cleared only when the send for the last day
                                // returned a response; a null response for an earlier day neither
                                // stops the loop nor prevents the clear. With three days, only day
                                // index 2 decides.
                                if (i == daysData.length() - 1 && response != null)
                                    DBAdapter.clearCacheProgress(((BupaGroundMilesApp) getApplication())
                                            .getDBHelper());

                                // Sent inside the loop, so the UI is asked to refresh once for
                                // each day sent.
                                StepService.this.sendBroadcast(new Intent(
                                        "ServiceNotifiesRefreshActivity"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    }
                };
                t.start();
            }

            // Broadcasts the zeroed counts right after the upload thread starts, without waiting
            // for it to finish.
            mStepListener.passValue();

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called only at startup and at the day change, so currentDay stays fixed past midnight; that
     * is what lets the polling loop notice the new date.
     */
    private void UpdateServiceDay() {
        currentDay = DateUtils.getTodaysDate();

    }

    private String getCurrentServiceDay() {
        return currentDay;

    }

    /**
     * Does not return until destroyProgramatically is true. The flag is checked once per pass
     * after a 50 second sleep, so stopping can take up to about 50 seconds to end the loop.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "[SERVICE] onHandleIntent");

        while (!destroyProgramatically) {
            try {
                Thread.sleep(50000);
                if (getCurrentServiceDay() != "") {
                    // A date different from today means the service has run past midnight. For
                    // example, at 00:00:40 currentDay still holds the previous date, so
                    // MidnightProcess runs on the first wake after midnight, at most 50 seconds
                    // late.
                    if (!getCurrentServiceDay().equalsIgnoreCase(DateUtils.getTodaysDate())) {

                        MidnightProcess();
                        // clean update hours
                        hoursUpdated = new Hashtable<Integer, Boolean>();

                        // Need to check goal?
                        Calendar day = Calendar.getInstance();
                        // Once MidnightProcess has advanced currentDay, this parses the new date,
                        // so BOOL_CHECK_GOAL is set when the new day is a Sunday; if
                        // MidnightProcess stopped before UpdateServiceDay, the old date is parsed
                        // instead.
                        day.setTime(DateUtils.standarDateFormat.parse(getCurrentServiceDay()));

                        if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                            ((BaseApplication) getApplicationContext()).setParameter(
                                    BupaGroundMilesApp.PARAMETERS.BOOL_CHECK_GOAL, true);

                    }
                }
                // The loop wakes about 72 times an hour, so hoursUpdated limits each listed hour
                // to one updateUserProgress per day. For example, with 12 in the array the first
                // wake between 12:00 and 12:59 uploads and every later wake that hour skips it.
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                // Read from resources on every pass.
                int[] hours = getResources().getIntArray(R.array.hours_to_update);

                for (int i : hours) {
                    if (hour == i && !hoursUpdated.containsKey(i)) {
                        hoursUpdated.put(i, true);
                        updateUserProgress();
                    }
                }

            } catch (InterruptedException e) {
                // An interrupted sleep is only logged, and the loop goes on; it still exits only
                // through the flag.
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Handles an explicit save request that may also ask for logout or a group return. If the
     * intent has no user_id or the device is offline, nothing is uploaded and logout and
     * return_group are handled at once. Otherwise they are handled on the upload thread after
     * every stored day has been sent.
     */
    public class SaveAndUploadUserProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            try {

                // Runs on the main thread, so the database read and write finish before any upload
                // thread starts.
                JSONObject params = getCurrentDayProgressDataToUpload(context);
                ActivityProgress current = DBAdapter.getActivityFromDay(((BupaGroundMilesApp) getApplication())
                        .getDBHelper(), StepService.this, getCurrentServiceDay());
                current.setDataFromJson(params, StepService.this);

                DBAdapter.updateCurrentDayActivityProgress(((BupaGroundMilesApp) getApplication()).getDBHelper(),
                        current);

                Log.e("Step Service",
                        "Updating User Current Daily Activity Data to:" + current.getJsonObjectData().toString());

                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                // Uploading needs both a user_id extra and a connected network; the user_id from
                // the intent, not the active user's id, is stamped on each day.
                if (!intent.hasExtra("user_id") || activeNetworkInfo == null
                        || !activeNetworkInfo.isConnected()) {

                    if (intent.hasExtra("logout") && intent.getBooleanExtra("logout", false)) {
                        User.getActiveUser(StepService.this).logOut(StepService.this);

                    }

                    // Only the presence of return_group is tested, not its value: it sets
                    // BOOL_DIALOG_DISMISS and broadcasts the groups-updated action.
                    if (intent.hasExtra("return_group")) {
                        ((BaseApplication) getApplicationContext()).setParameter(
                                BupaGroundMilesApp.PARAMETERS.BOOL_DIALOG_DISMISS, true);
                        sendBroadcast(new Intent("SERVICE_NOTIFIES_GROUPS_UPDATED"));
                    }

                } else {

                    Thread t = new Thread() {

                        @Override
                        public void run() {

                            try {
                                Util.updateSideBar(StepService.this);
                                JSONArray daysData = DBAdapter.getAllDaysActivityProgress(((BupaGroundMilesApp) getApplication()).getDBHelper(), StepService.this);
                                for (int i = 0; i < daysData.length(); i++) {
                                    daysData.getJSONObject(i).put("user_id",
                                            intent.getStringExtra("user_id"));
                                    setCalculatedDataToUpload(daysData.getJSONObject(i), StepService.this);
                                    Log.e("StepService", "Saving day with data " + daysData.getJSONObject(i).toString());

                                    JSONObject response = new WSActivityData(StepService.this)
                                            .sendActivityUserData(daysData.getJSONObject(i));

                                    // The cache is cleared only when the last day's send gives a
                                    // response, and refresh_activity triggers a UI refresh only
                                    // when more than one day was sent.
                                    if (i == daysData.length() - 1 && response != null) {
                                        DBAdapter.clearCacheProgress(((BupaGroundMilesApp) getApplication()).getDBHelper());
                                        if (intent.hasExtra("refresh_activity") && daysData.length() > 1)
                                            StepService.this.sendBroadcast(new Intent(
                                                    "ServiceNotifiesRefreshActivity"));
                                    }
                                }

                                // Placed after the send loop so the logout cannot happen before
                                // the stored days have been sent.
                                if (intent.hasExtra("logout") && intent.getBooleanExtra("logout", false)) {
                                    User.getActiveUser(StepService.this).logOut(StepService.this);
                                }

                                if (intent.hasExtra("return_group")) {
                                    ((BaseApplication) getApplicationContext()).setParameter(
                                            BupaGroundMilesApp.PARAMETERS.BOOL_DIALOG_DISMISS, true);
                                    sendBroadcast(new Intent("SERVICE_NOTIFIES_GROUPS_UPDATED"));
                                }

                            } catch (SQLException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    t.start();
                }
            } catch (JSONException e) {

                e.printStackTrace();
            } catch (SQLException e) {

                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Scheduled save called from the polling loop. It writes the counters into today's row and,
     * only when connected, sends every stored day with the active user's id. When offline nothing
     * is sent and the cache is left as it is.
     */
    private void updateUserProgress() {
        try {

            JSONObject params = getCurrentDayProgressDataToUpload(this);
            ActivityProgress current = DBAdapter.getActivityFromDay(((BupaGroundMilesApp) getApplication())
                    .getDBHelper(), StepService.this, getCurrentServiceDay());
            current.setDataFromJson(params, StepService.this);

            DBAdapter.updateCurrentDayActivityProgress(((BupaGroundMilesApp) getApplication()).getDBHelper(), current);

            Log.e("Step Service",
                    "Updating User Current Daily Activity Data to:" + current.getJsonObjectData().toString());

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                Thread t = new Thread() {
                    @Override
                    public void run() {

                        try {
                            JSONArray daysData = DBAdapter.getAllDaysActivityProgress(((BupaGroundMilesApp) getApplication()).getDBHelper(), StepService.this);
                            for (int i = 0; i < daysData.length(); i++) {
                                daysData.getJSONObject(i).put("user_id",
                                        User.getActiveUser(StepService.this).getId());
                                setCalculatedDataToUpload(daysData.getJSONObject(i), StepService.this);
                                Log.e("StepService", "Saving day with data " + daysData.getJSONObject(i).toString());

                                JSONObject response = new WSActivityData(StepService.this)
                                        .sendActivityUserData(daysData.getJSONObject(i));

                                if (i == daysData.length() - 1 && response != null)
                                    DBAdapter.clearCacheProgress(((BupaGroundMilesApp) getApplication()).getDBHelper());

                            }

                            // Sent after the loop whether or not any day received a response.
                            sendBroadcast(new Intent("SERVICE_NOTIFIES_GROUPS_UPDATED"));

                        } catch (SQLException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                };
                t.start();
            }

        } catch (JSONException e) {

            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Overwrites all four counters from the extras, and a missing extra sets its counter to 0. The
     * detector's own count and the notification stay unchanged until the next step or state
     * change.
     */
    public class StepSeterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            mStepsTotal = intent.getIntExtra("steps", 0);
            mStepsStroll = intent.getIntExtra("steps_stroll", 0);
            mStepsWalk = intent.getIntExtra("steps_walk", 0);
            mStepsRun = intent.getIntExtra("steps_run", 0);

            Log.e(TAG, "[STEP SERVICE] updated to: total=" + mStepsTotal + " active=" + mStepsStroll + " walk="
                    + mStepsWalk + " run=" + mStepsRun);

        }
    }

    /**
     * Stops counting and then the service. With reset=true the counters are zeroed and a STOPPED
     * update carrying zeros is broadcast first. Without it the counters keep their values, and
     * onDestroy saves the total.
     */
    public class UserStopServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Sensor events are removed first so that no step arrives while the service is
            // stopping.
            unregisterDetector();
            mSensorManager.unregisterListener(mStepDetector);
            boolean reset = intent.getBooleanExtra("reset", false);
            if (reset) {

                restartServiceValues();
                Intent intentStop = new Intent("ServiceNotifiesActivity");
                intentStop.putExtra("steps", mStepsTotal);
                intentStop.putExtra("stepsStroll", mStepsStroll);
                intentStop.putExtra("stepsWalk", mStepsWalk);
                intentStop.putExtra("stepsRun", mStepsRun);
                intentStop.putExtra("state", StepDetector.MovementStates.STOPPED.name());
                sendBroadcast(intentStop);
            }

           // Ends the worker loop at its next wake; stopSelf then leads to onDestroy.
           destroyProgramatically = true;

           // onDestroy unregisters only the other three receivers, so this one removes itself
           // here.
           unregisterReceiver(this);

            StepService.this.stopSelf();
        }

    }

    /**
     * Lets the UI ask for the current counts; the reply is the same broadcast that each step
     * sends.
     */
    public class UpdateActivityRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            mStepListener.passValue();

        }

    }

    @Override
    public void onDestroy() {

        WAKELOCK.release();
        WAKELOCK = null;
        unregisterReceiver(saveAndUploadReceiver);
        unregisterReceiver(stepSetterReceiver);
        unregisterReceiver(updateActivityRequest);

        destroyProgramatically = true;
        Log.e(TAG, "[SERVICE] onDestroy");

        // commit writes synchronously; only the total is saved here, not the three buckets.
        mStateEditor = mState.edit();
        mStateEditor.putInt("steps", mStepsTotal);
        mStateEditor.commit();

        mNM.cancel(R.string.app_name);

        super.onDestroy();
    }

    private void registerDetector() {
        // Uses the default accelerometer, delivered at SENSOR_DELAY_UI.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(mStepDetector, mSensor, SensorManager.SENSOR_DELAY_UI);
    }

    private void unregisterDetector() {
        mSensorManager.unregisterListener(mStepDetector);
    }

    public void reloadSettings() {
        if (mStepDisplayer != null)
            mStepDisplayer.reloadSettings();
        if (mMovementStateDisplayer != null)
            mMovementStateDisplayer.reloadSettings();
    }

    /**
     * Called at midnight and on a reset stop; it does not touch the database or the notification.
     */
    public void restartServiceValues() {

        earlyBirdBadgeCount = 0;
        Log.d(TAG, "Midnight reset early bird step count to:" + earlyBirdBadgeCount);
        mStepsRun = 0;
        mStepsStroll = 0;
        mStepsWalk = 0;
        mStepsTotal = 0;
        mStepDetector.resetStepCount();
    }

    /**
     * Show a notification while this service is running.
     */
    private void showNotification() {
        mBuilder = new NotificationCompat.Builder(this).setContentTitle(
                getString(R.string.step_service_notification_title, mStepsTotal))
                .setContentText(getMovementStateName(mMovementState)).setSmallIcon(R.drawable.ic_launcher).setWhen(0L);
        // Tapping the notification opens InitActivity as a launcher start.
        Intent toLaunch = new Intent(getApplicationContext(), InitActivity.class);
        toLaunch.setAction("android.intent.action.MAIN");
        toLaunch.addCategory("android.intent.category.LAUNCHER");
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, toLaunch,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        // The notification id is the hash of the class's simple name; the listeners post with the
        // same id, so each update replaces this notification instead of adding one.
        startForeground(getClass().getSimpleName().hashCode(), mBuilder.build());

    }

    /**
     * WALKING gives the stroll label, FAST_WALKING the walk label and RUNNING the run label; any
     * other name, STOPPED included, gives the stopped label.
     */
    private String getMovementStateName(String state) {
        String result;

        if (state.equals(StepDetector.MovementStates.WALKING.name()))
            result = getString(R.string.activity_progress_stroll_lable);
        else if (state.equals(StepDetector.MovementStates.FAST_WALKING.name()))
            result = getString(R.string.activity_progress_walk_lable);
        else if (state.equals(StepDetector.MovementStates.RUNNING.name()))
            result = getString(R.string.activity_progress_run_lable);
        else
            result = getString(R.string.activity_progress_stoped_lable);

        return result;
    }

    /**
     * stepsChanged ignores its value argument and counts one step per call on this service's own
     * counters.
     */
    private StepDisplayer.Listener mStepListener = new StepDisplayer.Listener() {
        @Override
        public void stepsChanged(int value) {
            mStepsTotal++;
            mBuilder.setContentText(getMovementStateName(mMovementState));
            mBuilder.setContentTitle(getString(R.string.step_service_notification_title, mStepsTotal));

            // Posting again through startForeground with the same id refreshes the notification
            // text on every step.
            startForeground(StepService.this.getClass().getSimpleName().hashCode(), mBuilder.build());
            // The bucket follows the last reported state, compared ignoring case: RUNNING goes to
            // run, FAST_WALKING and any other non-STOPPED state go to walk, and STOPPED goes to no
            // bucket.
            if (mMovementState.equalsIgnoreCase(StepDetector.MovementStates.RUNNING.name()))
                mStepsRun++;
            else if (mMovementState.equalsIgnoreCase(StepDetector.MovementStates.FAST_WALKING.name()))
                mStepsWalk++;
            else if (!mMovementState.equalsIgnoreCase(StepDetector.MovementStates.STOPPED.name())) {
                mStepsWalk++;
            }
            // The goal check runs last, after the buckets and the broadcast have been updated for
            // this step.
            checkEarlyBadge();
            checkBeepSound();
            passValue();
            checkDailyGoal();

        }

        // Steps counted toward the next beep; kept in the listener so the count carries over from
        // step to step.
        private int beepCount = 0;

        // Runs only while BOOL_DAILY_CHECK is true, which is also the default when unset. Distance
        // is step size × (stroll + walk + 1.5 × run): with step 0.7, stroll 100, walk 200 and run
        // 100 it is 0.7 × 450 = 315. Going over the goal turns the check off and sets
        // BOOL_SHOW_GOAL, so it fires once until MidnightProcess turns it back on.
        private void checkDailyGoal() {
            try {
                boolean needToCheck = ((BaseApplication) getApplicationContext()).getBooleanParameter(
                        BupaGroundMilesApp.PARAMETERS.BOOL_DAILY_CHECK, true);

                if (needToCheck) {
                    User user = User.getActiveUser(StepService.this);
                    double currentDailyGoal = user.getCurrent_daily_goal_raw(StepService.this);
                    double currentStepSize = user.getStep_size();
                    double totalDistance = currentStepSize * (mStepsStroll + mStepsWalk + 1.5 * mStepsRun);

                    if (totalDistance > currentDailyGoal) {
                        ((BaseApplication) getApplicationContext()).setParameter(
                                BupaGroundMilesApp.PARAMETERS.BOOL_DAILY_CHECK, false);
                        ((BaseApplication) getApplicationContext()).setParameter(
                                BupaGroundMilesApp.PARAMETERS.BOOL_SHOW_GOAL, true);
                    }

                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

        // While beeping is enabled the counter rises by one per step, and the step that finds it
        // at 1000 plays the default notification sound and resets it, so a beep comes every 1001
        // steps; disabling resets the counter.
        private void checkBeepSound() {
            try {
                boolean needTobeep = ((BaseApplication) getApplicationContext()).getBooleanParameter(
                        BupaGroundMilesApp.PARAMETERS.BOOL_BEEP_ENABLED, false);
                if (needTobeep) {
                    if (beepCount == 1000) {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        r.play();
                        beepCount = 0;
                        Log.d(TAG, "Beep sound playing>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                    } else
                        beepCount++;
                } else
                    beepCount = 0;

            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

        // "steps" carries the sum of the three buckets rather than mStepsTotal, and "stepsWalk"
        // includes the stroll steps.
        @Override
        public void passValue() {
            Intent intentStop = new Intent("ServiceNotifiesActivity");
            Log.d(TAG, "passing steps: " + mStepsTotal + " stroll: " + mStepsStroll + " walk: " + mStepsWalk
                    + " run: " + mStepsRun + " mS: " + mMovementState);
            intentStop.putExtra("steps", mStepsRun + mStepsStroll + mStepsWalk);
            intentStop.putExtra("stepsStroll", mStepsStroll);
            intentStop.putExtra("stepsWalk", mStepsWalk + mStepsStroll);
            intentStop.putExtra("stepsRun", mStepsRun);
            intentStop.putExtra("state", mMovementState.toString());
            sendBroadcast(intentStop);
        }

        // Early bird hours are HOUR_OF_DAY 1 to 8, so a step between 00:00 and 00:59 resets the
        // count. The count is converted to the user's unit and compared with 3000 m in the same
        // unit; on reaching it a badge is sent and the count starts over, so a second badge needs
        // another full 3000 m.
        private void checkEarlyBadge() {
            Calendar today = Calendar.getInstance();
            today.setTimeInMillis(System.currentTimeMillis());

            if (today.get(Calendar.HOUR_OF_DAY) > 0 && today.get(Calendar.HOUR_OF_DAY) < 9) { // early bird hours
                earlyBirdBadgeCount++;
                Log.d(TAG, "Increasing early bird step count to:" + earlyBirdBadgeCount);

                Constants.DISTANCE_UNITS_TYPE userUnit = Util.getMetricTypePreference(StepService.this);
                double traveledDistance = Util.convertStepsToDistance(StepService.this, earlyBirdBadgeCount, userUnit);
                double minimunDistance = Util.convertDistanceUnitsFromTo(3000, Constants.DISTANCE_UNITS_TYPE.METERS,
                        userUnit);
                if (traveledDistance >= minimunDistance) {
                    sendEarlyBirdBadge();
                    earlyBirdBadgeCount = 0;

                }

            } else {
                earlyBirdBadgeCount = 0;
                Log.d(TAG, "Reseting early bird step count to:" + earlyBirdBadgeCount);
            }

        }

        // Sends on a new thread with the date at send time; the service's response is not used.
        private void sendEarlyBirdBadge() {
            Thread t = new Thread() {

                @Override
                public void run() {

                    String userId = User.getActiveUser(StepService.this).getId();
                    try {

                        JSONObject params = new JSONObject();
                        params.put("user_id", userId);
                        params.put("day", DateUtils.getTodaysDate());

                        new WSActivityData(StepService.this).sendEarlyBirdBadge(params);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            };
            t.start();
        }
    };

    /**
     * Stores the new state so later steps go to its bucket, refreshes the notification, and
     * broadcasts the same action as passValue, except that stepsWalk here is the walk count alone.
     */
    private MovementStateDisplayer.Listener mMovemenStateListener = new MovementStateDisplayer.Listener() {

        @Override
        public void passValue(String state) {

            mMovementState = state;

            mBuilder.setContentText(getMovementStateName(mMovementState));
            mBuilder.setContentTitle(getString(R.string.step_service_notification_title, mStepsTotal));

            startForeground(StepService.this.getClass().getSimpleName().hashCode(), mBuilder.build());

            Intent intentStop = new Intent("ServiceNotifiesActivity");
            intentStop.putExtra("steps", mStepsStroll + mStepsWalk + mStepsRun);
            intentStop.putExtra("stepsStroll", mStepsStroll);
            intentStop.putExtra("stepsWalk", mStepsWalk);
            intentStop.putExtra("stepsRun", mStepsRun);
            intentStop.putExtra("state", mMovementState.toString());
            sendBroadcast(intentStop);
        }
    };

}
