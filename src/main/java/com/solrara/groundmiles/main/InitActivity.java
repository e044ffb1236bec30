/*
 * Launch activity that settles a one-time manufacturer check, loads or registers the push token,
 * shows a two-second splash and then routes to the navigation-drawer screen or, for a user who is
 * not stored, through one-time push and location prompts to the how-to-use or login-option
 * fragment. Preferences read and written through getBooleanParameter, getStringParameter and
 * setParameter are the shared state: the check flag stops the remote lookup once a reply has been
 * parsed, and the popup, location and first-time flags limit each prompt to one showing. A title
 * stack tracks the titled fragments so the custom action-bar title and home icon follow back
 * presses. The splash timer restarts in onResume and is cancelled in onPause and onDestroy, so
 * leaving the screen delays navigation instead of running it in the background.
 */
package com.solrara.groundmiles.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.BaseActivity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.base.utils.FragmentNavigator;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.howtouse.HowToUseFragment;
import com.solrara.groundmiles.login.LoginSelectOptionFragment;
import com.solrara.groundmiles.main.BupaGroundMilesApp.PARAMETERS;
import com.solrara.groundmiles.main.data.SamsungLoader;
import com.solrara.groundmiles.main.data.WSInit;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.mygroups.chat.data.InitXMPPConnectionLoader;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.splash.SplashFragment;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.Util;
import com.crashlytics.android.Crashlytics;
import com.facebook.Session;
import com.facebook.Settings;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InitActivity extends BaseActivity {

	private final int	LOADER_UPDATE_STRINGS	= 111;
	/**
	 * Splash length in milliseconds; the timer ticks every 1000 ms, but onTick is empty, so only
	 * onFinish has any effect.
	 */
	private final int	SPLASH_DURATION			= 2000;

	
	/**
	 * Title view inside the custom action-bar layout, assigned in initViews;
	 * goToLoginSelectOption, navigateLowLevelContentFragment, onBackPressed and setAbsTitleText
	 * need it assigned first.
	 */
	private TextView			absTitle;
	/**
	 * One entry per titled screen pushed; onBackPressed pops the last one and shows the new top.
	 */
	private ArrayList<String>	titleStack	= new ArrayList<String>();

	/**
	 * Push registration id; empty means none, and the reporting task reads this field from its
	 * worker thread.
	 */
	private String				regId		= "";
	private boolean				registered	= false;
	/**
	 * Most recent dialog made by getMessageDialog, the one dismissProgressDialog closes.
	 */
	private MessageDialog		messageDialog;
	private AsyncTask<Void, Void, Void>	mRegisterTask;
	/**
	 * True from the splash timer start until onFinish; onResume uses it to decide whether to
	 * restart the timer.
	 */
	private boolean				splashRunning	= false;

	private CountDownTimer		splashTimer	= new CountDownTimer(SPLASH_DURATION, 1000) {

												@Override
												public void onTick(
														long millisUntilFinished) {
												}

												@Override
												public void onFinish() {
													// Cleared first so a later onResume cannot restart a
													// splash that has already finished.
													splashRunning = false;
													// A stored user opens the chat connection through a
													// loader and then goes to main; otherwise the push
													// and location prompts run.
													if (getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER) != null) {
														// Id 0 is also used by the manufacturer loader in
														// initVars; restartLoader replaces whatever loader
														// holds that id.
														getSupportLoaderManager()
																.restartLoader(
																		0,
																		null,
																		new LoaderCallbacks<Void>() {
																			@Override
																			public Loader<Void> onCreateLoader(
																					int id,
																					Bundle args) {
																				return new InitXMPPConnectionLoader(
																						InitActivity.this);
																			}

																			@Override
																			public void onLoadFinished(
																					Loader<Void> loader,
																					Void data) {
																				// Destroying the loader keeps a retained loader from
																				// delivering its result again and starting main
																				// twice.
																				getSupportLoaderManager()
																						.destroyLoader(
																								loader.getId());

																				goToMain();
																			}

																			@Override
																			public void onLoaderReset(
																					Loader<Void> loader) {
																			}
																		});
													} else {
														// When the Play-services flag is false or missing,
														// the prompt is marked shown and push turned off, so
														// the check below goes straight to initNavigation.
														if (!getBooleanParameter(
																		PARAMETERS.BOOL_HAS_GOOGLE_PLAY_SERVICE,
																		false)) {
															setParameter(
																			PARAMETERS.BOOL_PUSH_NOTIFICATION_POPUP_SHOWED,
																			true);
															setParameter(
																			PARAMETERS.BOOL_PUSH_NOTIFICATIONS_ENABLED,
																			false);

														}
														// The prompt is marked shown before display, so it
														// appears at most once; either button stores the
														// choice and continues to initNavigation.
														if (!getBooleanParameter(
																		PARAMETERS.BOOL_PUSH_NOTIFICATION_POPUP_SHOWED,
																		false)) {

															((BupaGroundMilesApp) getApplication())
																	.setParameter(
																			PARAMETERS.BOOL_PUSH_NOTIFICATION_POPUP_SHOWED,
																			true);

															// A local final reference is captured by both
															// listeners; getMessageDialog also stores it in the
															// field.
															final MessageDialog messageDialog = getMessageDialog();
															messageDialog
																	.setMessage(getString(R.string.push_notifications_enable_message));
															messageDialog
																	.enableCancelButton(true);
															messageDialog
																	.setDismissButtonClickListener(new OnClickListener() {

																		@Override
																		public void onClick(
																				View v) {
																			((BupaGroundMilesApp) (getApplication()))
																					.setParameter(
																							PARAMETERS.BOOL_PUSH_NOTIFICATIONS_ENABLED,
																							false);
																			messageDialog
																					.dismiss();
																			initNavigation();
																		}
																	});
															messageDialog
																	.setOkButtonClickListener(new OnClickListener() {

																		@Override
																		public void onClick(
																				View v) {
																			((BupaGroundMilesApp) (getApplication()))
																					.setParameter(
																							PARAMETERS.BOOL_PUSH_NOTIFICATIONS_ENABLED,
																							true);
																			messageDialog
																					.dismiss();
																			initNavigation();
																		}
																	});
															messageDialog
																	.show();

														} else
															initNavigation();
													}

												}
											};

	/**
	 * Any message runs the init routine on the thread that created this handler, the main thread
	 * for an activity field.
	 */
	Handler						handler		= new Handler() {

												public void handleMessage(
														Message msg) {
													doInitialitationRoutine();
												}
											};

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initVars() {
		
		// Once the check flag is true, the remote lookup is skipped on every later launch.
		if (getBooleanParameter(
				PARAMETERS.BOOL_SAMSUMG_CHECK_FLAG, false) == true) {
			doInitialitationRoutine();
		} else {
			// Case-insensitive manufacturer comparison; other devices settle both flags locally
			// below.
			if ((android.os.Build.MANUFACTURER)
					.equalsIgnoreCase("SAMSUNG")) {

				// Offline, the check flag stays unset, so the lookup is tried again on the next
				// launch.
				if (((BupaGroundMilesApp) getApplication())
						.isConnectedToInternet()) {

					Bundle args = new Bundle();
					User user = (User) getSerializableParameter(PARAMETERS.USER);

					// -1 stands for no user or an anonymous one; a non-numeric id makes parseInt
					// throw NumberFormatException.
					int userId = -1;
					if (user != null && !user.isUserAnonymous()) {
						userId = Integer.parseInt(user.getId());
					}
					args.putInt("userId", userId);
					args.putString("phoneModel", android.os.Build.MODEL);

					// The bundle carries userId and phoneModel into onCreateLoader.
					getSupportLoaderManager().restartLoader(0, args,
							new LoaderCallbacks<JSONObject>() {
								@Override
								public Loader<JSONObject> onCreateLoader(
										int id, Bundle args) {
									int userId = args.getInt("userId");
									String phoneModel = args
											.getString("phoneModel");
									return new SamsungLoader(InitActivity.this,
											userId, phoneModel);
								}

								@Override
								public void onLoadFinished(
										Loader<JSONObject> loader, JSONObject result) {
									int loaderId = loader.getId();
									getSupportLoaderManager()
											.destroyLoader(loaderId);
									// A null reply leaves both flags unset, yet the handler below
									// still fires so startup continues.
									if (result != null) {
										try {
											// A missing isValid key throws JSONException here, so
											// nothing is saved and the check is retried later.
											boolean isSamsung = result
													.getBoolean("isValid");
											if (result.has("data")) {
												JSONObject data = result
														.getJSONObject("data");
												int samsungGroupID = data
														.getInt("samsung_group_id");
												// getString returns a JSON null as the text "null",
												// which is why the test below compares against that
												// text.
												String xmppUserName = data
														.getString("xmpp_username");

												User user = (User) getSerializableParameter(PARAMETERS.USER);

												int userId = -1;
												if (user != null
														&& !user.isUserAnonymous()) {
													userId = Integer
															.parseInt(user
																	.getId());
												}

												setParameter(
																PARAMETERS.INT_SAMSUNG_GROUP_ID,
																samsungGroupID);

												// The chat user name is stored only for a signed-in,
												// non-anonymous user with a real value.
												if (user != null
														&& userId != -1
														&& xmppUserName != null
														&& !xmppUserName.equals("null")) {
													user.setXMPPUserName(xmppUserName);
													setParameter(
																	PARAMETERS.USER,
																	user);
												}
											}

											// if the application has valid
											// creditentials
											setParameter(
															PARAMETERS.BOOL_IS_SAMSUMG_FLAG,
															isSamsung);
											// Set only after the whole reply parsed; any
											// JSONException above skips it, leaving the lookup
											// pending.
											setParameter(
															PARAMETERS.BOOL_SAMSUMG_CHECK_FLAG,
															true);
											

										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
									// Init runs as a separate message after this callback returns,
									// whether or not the lookup succeeded.
									handler.sendEmptyMessage(0);
								}

								@Override
								public void onLoaderReset(
										Loader<JSONObject> loader) {

								}
							});

				} else {

					doInitialitationRoutine();

				}

			} else {

				// Non-matching manufacturer: both flags are settled without a request, so this
				// branch runs once.
				setParameter(
						PARAMETERS.BOOL_IS_SAMSUMG_FLAG, false);
				setParameter(
						PARAMETERS.BOOL_SAMSUMG_CHECK_FLAG, true);
				doInitialitationRoutine();
			}
		}

	}

	/**
	 * Gets the push id, reports it in the background when push is enabled, sets the window
	 * background and starts the splash only for a launch without extras.
	 */
	private void doInitialitationRoutine() {

		try {
			// With no active user the id is read from GCMRegistrar and stored; with one, the
			// stored token is reused. checkDevice throws UnsupportedOperationException on devices
			// without GCM support, leaving regId unchanged.
			if(User.getActiveUser(this) == null ){
				GCMRegistrar.checkDevice(getApplicationContext());
				GCMRegistrar.checkManifest(getApplicationContext());
				regId = GCMRegistrar.getRegistrationId(getApplicationContext());
				setParameter(PARAMETERS.GCM_TOKEN, regId);
			} else {
				regId = getStringParameter(PARAMETERS.GCM_TOKEN, "");
			}
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}
		// Reports only a non-empty id and only when push was enabled in the prompt or earlier.
		if (regId != null
				&& !regId.equals("")
				&& getBooleanParameter(
						PARAMETERS.BOOL_PUSH_NOTIFICATIONS_ENABLED, false)) {
			// report the push token to the server
			new AsyncTask<Void, Void, JSONObject>() {

				@Override
				protected JSONObject doInBackground(Void... params) {

					// Holds only the token for reportActiveUser.
					JSONObject data = new JSONObject();
					try {
						data.put("device_token", regId);
						Log.e(InitActivity.class.getSimpleName(),
								"sending active user update");

						User currentUser = User.getActiveUser(InitActivity.this);

						// A signed-in user also gets a profile update; any Throwable there is
						// caught so reportActiveUser still runs.
						if (currentUser != null) {
							try {
								JSONObject currentUserData = new JSONObject();
								currentUserData.put("device_type",
										"android");
								currentUserData.put("device_type",
										"android");
								currentUserData.put("push_notifications", "1");
								currentUserData.put("user_id",
										currentUser.getId());
								currentUserData.put("device_token", regId);
								WSInit wsInit = new WSInit(InitActivity.this);
								wsInit.updateUSer(currentUserData);
							} catch (Throwable e2) {
								e2.printStackTrace();
							}
						}

						// The reply from reportActiveUser becomes the task result; a JSONException
						// while building data returns null.
						return new WSInit(InitActivity.this)
								.reportActiveUser(data);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					return null;
				}
			}.execute(null, null, null);
		}

		Util.setWindowBackground(this, this.getWindow());

		// A launch with extras goes straight to login options in initViews, so no splash timer
		// starts.
		if (getIntent().getExtras() == null) {
			splashRunning = true;
			splashTimer.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash reporting is set up before the layout is inflated.
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.init_activity);

		// Only the custom view shows; its layout is attached in initViews.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		// Home acts like back, so the title stack is popped the same way.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Passes results to the Facebook session for login; with no active session the
			// NullPointerException is caught.
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the location prompt on first use only; the flag is set before showing, so dismissing
	 * still counts.
	 */
	private void initNavigation() {
		if (getBooleanParameter(PARAMETERS.LOCATION_DIALOG, false)) {
			navigateToUserScreenSelect();
		} else {
			setParameter(PARAMETERS.LOCATION_DIALOG, true);

			final MessageDialog dlg = this.getMessageDialog();
			dlg.enableCancelButton(true);
			dlg.setOkButtonClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// One listener is registered with each of the GPS and network providers that
					// exist and are enabled, with 0 ms and 0 m limits; navigation proceeds without
					// waiting for a fix.
					LocationManager lm = (LocationManager) InitActivity.this
							.getSystemService(Context.LOCATION_SERVICE);
					// Define a listener that responds to location updates
					MyLocationListener locationListener = new MyLocationListener();

					if (lm.getAllProviders().contains(
							LocationManager.GPS_PROVIDER)) {

						if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
							lm.requestLocationUpdates(
									LocationManager.GPS_PROVIDER, 0, 0,
									locationListener);
					}

					if (lm.getAllProviders().contains(
							LocationManager.NETWORK_PROVIDER)) {

						if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
							lm.requestLocationUpdates(
									LocationManager.NETWORK_PROVIDER, 0, 0,
									locationListener);
					}
					navigateToUserScreenSelect();
					dlg.dismiss();
				}
			});
			dlg.setDismissButtonClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					navigateToUserScreenSelect();
					dlg.dismiss();
				}
			});
			dlg.setMessage(getString(R.string.location_dialog_message));
			dlg.show();
		}
	}

	private void navigateToUserScreenSelect() {
		getSupportActionBar().show();
		// Defaults to true, so a fresh install shows the how-to-use fragment once and later starts
		// go to login options.
		if (this.getBooleanParameter(PARAMETERS.BOOL_USE_FIRST_TIME, true)) {
			setParameter(PARAMETERS.BOOL_USE_FIRST_TIME, false);
			navigateTo(new HowToUseFragment(), R.id.rLInitFragmentContent,
					new FragmentNavigator().setNoHistoryForCurrent(true));
		} else {
			goToLoginSelectOption();
		}
	}

	/**
	 * Init application views
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Inflated with a null parent; ActionBar.LayoutParams with Gravity.CENTER centres the
		// title.
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View v = layoutInflater.inflate(R.layout.abs_custom_view, null);

		getSupportActionBar().setCustomView(v,
				new ActionBar.LayoutParams(Gravity.CENTER));

		absTitle = (TextView) v.findViewById(R.id.absTitle);
		// Extras mean a return launch, so login options show at once; otherwise the action bar is
		// hidden behind the splash.
		if (getIntent().getExtras() != null) {
			goToLoginSelectOption();
		} else {
			getSupportActionBar().hide();
			navigateTo(new SplashFragment(), R.id.rLInitFragmentContent,
					new FragmentNavigator().setNoHistoryForCurrent(true));
		}
	}

	/**
	 * Creates a new dialog on every call and remembers it for dismissProgressDialog.
	 */
	public MessageDialog getMessageDialog() {
		messageDialog = new MessageDialog(this);
		return messageDialog;
	}

	public void dismissProgressDialog() {

		try {
			// A NullPointerException, for example from a null inner dialog, is swallowed.
			if (messageDialog != null && messageDialog.getDialog().isShowing()) {
				messageDialog.dismiss();
			}
		} catch (NullPointerException e) {

		}

	}

	/**
	 * Inits the user selection main screen fragment.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void goToLoginSelectOption() {
		// Pushed as the base title that onBackPressed falls back to.
		titleStack.add(getString(R.string.login_select_option_fragment_title));
		absTitle.setText(getString(R.string.login_select_option_fragment_title));
		
		
		// The whole condition holds exactly when the activity is not finishing; a commit after
		// state is saved throws IllegalStateException, caught below.
		if(Build.VERSION.SDK_INT >= 17 && !this.isFinishing() || !this.isFinishing()){
			
			try {

				navigateTo(new LoginSelectOptionFragment(),
						R.id.rLInitFragmentContent,
						new FragmentNavigator().setNoHistoryForCurrent(true));
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inits the main screen.
	 */
	public void goToMain() {
		// finish removes this screen, so back from main does not return to the splash.
		Intent intent = new Intent(this, NavDrawerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * This method inits new lower level fragment but still allow the user to
	 * return back to main screen.
	 */
	public void navigateLowLevelContentFragment(Fragment frg, String title,
			String frgTag) {
		// The title is pushed and the up arrow shown; navigation is skipped when a fragment with
		// that tag already exists.
		titleStack.add(title);
		absTitle.setText(title);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(android.R.color.transparent);

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragmentByTag = fm.findFragmentByTag(frgTag);

		// check if the fragment is already in the stack
		if (fragmentByTag == null) {
			navigateTo(frg, R.id.rLInitFragmentContent,
					new FragmentNavigator().setTag(frgTag));
		}
	}

	@Override
	public void onBackPressed() {

		// Example: stack [login, A] drops A and shows login; size 1 then hides the home icon.
		if (titleStack.size() > 1) {

			titleStack.remove(titleStack.size() - 1);
			absTitle.setText(titleStack.get(titleStack.size() - 1));
		}

		if (titleStack.size() == 1) {
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		}

		super.onBackPressed();
	}

	/**
	 * Checks if the provided token differs from the stored one.
	 * 
	 * @param actualToken
	 *            Token to be compared with the old one.
	 * @return Return true if the old token is different from the actual one.
	 *         False otherwise.
	 */
	private boolean isTokenUpdate(String actualToken) {
		// "-1" marks no stored token, which yields false; stored "abc" against actual "xyz" yields
		// true.
		String storedToken = getStringParameter(PARAMETERS.GCM_TOKEN, "-1");
		return !storedToken.equals("-1") && !storedToken.equals(actualToken);
	}

	@Override
	protected void onStart() {
		super.onStart();

	    //Get an Analytics tracker to report app starts and uncaught exceptions etc.
        EasyTracker.getInstance(this).activityStart(this);

		// The Flurry session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();

	    //Stop the analytics tracking
        EasyTracker.getInstance(this).activityStop(this);

		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Install publishing runs on every resume, and the app is flagged as running until
		// onPause.
		Settings.publishInstallAsync(this, getString(R.string.facebook_app_key));
		((BupaGroundMilesApp) getApplication()).setAppRunning(true);
		// The timer restarts with the full duration: paused after 1.5 s, the splash runs another
		// full 2 s.
		if (splashRunning) {
			splashTimer.cancel();
			splashTimer.start();
		}
	}

	
	@Override
	protected void onPause() {
		// Cancelling keeps onFinish from navigating while the activity is in the background.
		if (splashTimer != null)
			splashTimer.cancel();
		 super.onPause();
		 ((BupaGroundMilesApp) getApplication()).setAppRunning(false);
	}
	
	
	@Override
	protected void onDestroy() {
		if (splashTimer != null)
			splashTimer.cancel();
		super.onDestroy();
	}

	public void setAbsTitleText(String text) {
		absTitle.setText(text);
	}

	public class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {
		
			double longitude = loc.getLongitude();
			double latitude = loc.getLatitude();
			
			// Stored as float, keeping about seven significant digits of each coordinate.
			setParameter(PARAMETERS.USER_LATITUD, (float)latitude);
			setParameter(PARAMETERS.USER_LONGITUD, (float)longitude);

			Log.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> location", "Location is: latitud= " + latitude
					+ " Longitude= " + longitude);

			/*----------Stop location service to avoid battery consumption ----*/
			LocationManager lm = (LocationManager) InitActivity.this
					.getSystemService(Context.LOCATION_SERVICE);
			// removeUpdates drops this listener from every provider, so the first fix from GPS or
			// network ends all updates.
			lm.removeUpdates(this);

		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}
	
}
