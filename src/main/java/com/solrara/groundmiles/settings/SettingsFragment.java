/*
 * Shows and edits the user's app settings inside the navigation-drawer screen. onCreateView
 * inflates the layout, initViews reads each stored parameter from the host activity to set the
 * unit buttons, switches and language label, and initListeners attaches handlers that write
 * changes back through setParameter. Some changes go further: the notifications switch restarts a
 * loader that sends the new value to the server, a language pick posts it on a worker thread and
 * relaunches the activity, and log-out clears session data before opening the init screen. The
 * host must be a NavDrawerActivity, because the code casts to it, and initViews must run before
 * initListeners, which use the fields it fills.
 */
package com.solrara.groundmiles.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.BaseActivity;
import android.support.v4.app.BaseApplication;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.constants.Constants.DISTANCE_UNITS_TYPE;
import com.solrara.groundmiles.constants.Constants.LANGUAGE_SELECTED;
import com.solrara.groundmiles.howtouse.HowToUseFragment;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.BupaGroundMilesApp.PARAMETERS;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.myactivity.ChangeGoalFragment;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.settings.data.AsynctaskLoaderSettingsEdit;
import com.solrara.groundmiles.settings.data.WSSettings;
import com.solrara.groundmiles.settings.utils.ListViewDialog;
import com.solrara.groundmiles.settings.utils.ListViewDialog.OnItemSelected;
import com.solrara.groundmiles.settings.utils.SwitchView;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.Preferences;
import com.solrara.groundmiles.util.TrackingUtils;
import com.solrara.groundmiles.util.Util;
import com.solrara.groundmiles.webview.WebViewInformationFragment;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the loader callback for the push-notification update, so the switch handler can
 * pass this to restartLoader.
 */
public class SettingsFragment extends SherlockFragment implements
		LoaderManager.LoaderCallbacks<JSONObject> {

	private TextView tVSettingsLanguage;
	private SwitchView sVSettingsBackground, sVSettingsNotifications,
			sVSettingsReminders, sVSettingsBeep;
	private LinearLayout sVSettingsUnits;
	private Button bKm, bMi, bSettingsMyDetails, bSettingsSetGoal,
			bSettingsSetStep, bSettingsHowTo, bSettingsFAQ;
	private TextView tVGSettingsLogOut;
	/**
	 * Position of the current language in the settings_languages array and in LANGUAGE_SELECTED;
	 * the dialog callback compares the pick to it and only acts when they differ.
	 */
	private int selectedLanguageOption;
	public static SettingsFragment newInstance(String param) {
		SettingsFragment sF = new SettingsFragment();
		return sF;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called on this fragment at all.
		this.setHasOptionsMenu(true);
		initVars();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fake_to_center, menu);
		// The create_join_group action view is made invisible and unclickable rather than removed.
		// INVISIBLE keeps its space in the action bar, which GONE would release.
		MenuItem item = menu.findItem(R.id.create_join_group);
		View view = item.getActionView();
		view.setClickable(false); // to disable onclick event
		view.setVisibility(View.INVISIBLE); // invisible
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.settings_fragment, container, false);
		initViews(v);
		initListeners();
		return v;
	}

	private void initVars() {
	
	}

	/**
	 * Looks up every control and sets each one from the host's stored parameters. It must run
	 * before initListeners, or the listener setup would hit null fields.
	 */
	private void initViews(View v) {
		sVSettingsUnits = (LinearLayout) v.findViewById(R.id.sVSettingsUnits);

		bKm = (Button) v.findViewById(R.id.bKm);
		bMi = (Button) v.findViewById(R.id.bMi);

		sVSettingsBackground = (SwitchView) v
				.findViewById(R.id.sVSettingsBackground);
		sVSettingsNotifications = (SwitchView) v
				.findViewById(R.id.sVSettingsNotifications);
		sVSettingsReminders = (SwitchView) v
				.findViewById(R.id.sVSettingsReminders);
		sVSettingsBeep = (SwitchView) v.findViewById(R.id.sVSettingsBeep);

		tVSettingsLanguage = (TextView) v
				.findViewById(R.id.tVSettingsLanguage);

		bSettingsMyDetails = (Button) v.findViewById(R.id.bSettingsMyDetails);
		bSettingsSetGoal = (Button) v.findViewById(R.id.bSettingsSetGoal);
		bSettingsSetStep = (Button) v.findViewById(R.id.bSettingsSetStep);
		bSettingsHowTo = (Button) v.findViewById(R.id.bSettingsHowTo);
		bSettingsFAQ = (Button) v.findViewById(R.id.bSettingsFAQ);

		tVGSettingsLogOut = (TextView) v.findViewById(R.id.tVGSettingsLogOut);

		// The USER parameter is cast without a null check, so a user must already be stored on the
		// host before this screen opens.
		if (((NavDrawerActivity) getActivity())
				.getSerializableParameter(PARAMETERS.HEART_AGE) != null
				&& ((User) ((NavDrawerActivity) getActivity())
						.getSerializableParameter(PARAMETERS.USER))
						.isUserAnonymous()) {
			tVGSettingsLogOut.setVisibility(View.GONE);
		}
		
		// This check covers every anonymous user whether or not a heart age is stored, so
		// anonymous users never see the log-out entry.
		if (((User) ((NavDrawerActivity) getActivity())
				.getSerializableParameter(PARAMETERS.USER))
				.isUserAnonymous()) {
			Log.i("SETTINGSLOGUT", "GONE");
			tVGSettingsLogOut.setVisibility(View.GONE);
		}

		// Parse preferences
		DISTANCE_UNITS_TYPE type = (Constants.DISTANCE_UNITS_TYPE) ((BaseActivity) getActivity())
				.getSerializableParameter(PARAMETERS.METRIC_TYPE);
		// With no stored unit, miles is used and written back so that later reads of METRIC_TYPE
		// agree with what the buttons show.
		if (type == null) {
			type = DISTANCE_UNITS_TYPE.MILES;
			((BaseActivity) getActivity()).setParameter(PARAMETERS.METRIC_TYPE,
					type);
		}
		// Only the background colour marks the active unit: the selected one gets
		// settings_blue_selected and the other settings_blue_unselected.
		if (type == DISTANCE_UNITS_TYPE.KILOMETERS) {
			bKm.setBackgroundColor(getResources().getColor(
					R.color.settings_blue_selected));
			bMi.setBackgroundColor(getResources().getColor(
					R.color.settings_blue_unselected));
		} else {
			bMi.setBackgroundColor(getResources().getColor(
					R.color.settings_blue_selected));
			bKm.setBackgroundColor(getResources().getColor(
					R.color.settings_blue_unselected));
		}

		boolean chooseBackground = ((BaseActivity) getActivity())
				.getBooleanParameter(PARAMETERS.BOOL_CHOOSE_BACKGROUND_ENABLED, false);
		sVSettingsBackground.setChecked(chooseBackground);

		boolean pushNotifications = ((BaseActivity) getActivity())
				.getBooleanParameter(PARAMETERS.BOOL_PUSH_NOTIFICATIONS_ENABLED, false);
		sVSettingsNotifications.setChecked(pushNotifications);

		boolean beepEnabled = ((BaseActivity) getActivity())
				.getBooleanParameter(PARAMETERS.BOOL_BEEP_ENABLED, false);
		sVSettingsBeep.setChecked(beepEnabled);

		LANGUAGE_SELECTED language = (Constants.LANGUAGE_SELECTED) ((BaseActivity) getActivity())
				.getSerializableParameter(PARAMETERS.LANGUAGE_SELECTED);
		// An unset language falls back to English for the label only; nothing is stored here.
		if (language == null) {
			language = LANGUAGE_SELECTED.English;
		}
		String[] settingsLanguages = getResources().getStringArray(
				R.array.settings_languages);
		// Indexes the string array by enum ordinal, so settings_languages must list its entries in
		// the same order as LANGUAGE_SELECTED. The constant at ordinal 2, for example, shows the
		// third string.
		selectedLanguageOption = language.ordinal();
		tVSettingsLanguage.setText(settingsLanguages[selectedLanguageOption]);

		// Unlike the other switches, reminders default to on when no value has been stored.
		boolean reminderEnabled = ((BaseActivity) getActivity())
				.getBooleanParameter(PARAMETERS.DAILY_REMINDERS, true);
		sVSettingsReminders.setChecked(reminderEnabled);
	}

	/**
	 * Every handler here writes through the host activity's parameter store, and some also call
	 * into other components, as commented below.
	 */
	private void initListeners() {
		bKm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bKm.setBackgroundColor(getResources().getColor(
						R.color.settings_blue_selected));
				bMi.setBackgroundColor(getResources().getColor(
						R.color.settings_blue_unselected));
				((BaseActivity) getActivity()).setParameter(
						PARAMETERS.METRIC_TYPE,
						Constants.DISTANCE_UNITS_TYPE.KILOMETERS);
				// Besides the activity parameter, the unit goes to the Preferences singleton as a
				// short code, "km" here and "ml" for miles.
				Preferences.INSTANCE.setMetricType("km");
			}
		});

		bMi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bMi.setBackgroundColor(getResources().getColor(
						R.color.settings_blue_selected));
				bKm.setBackgroundColor(getResources().getColor(
						R.color.settings_blue_unselected));
				((BaseActivity) getActivity()).setParameter(
						PARAMETERS.METRIC_TYPE,
						Constants.DISTANCE_UNITS_TYPE.MILES);
				Preferences.INSTANCE.setMetricType("ml");
			}
		});

		sVSettingsBackground.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).setParameter(
						PARAMETERS.BOOL_CHOOSE_BACKGROUND_ENABLED, ((SwitchView) v)
								.isChecked());

				// Turning the switch on opens an image picker under request code 100. The result
				// goes to the activity, which started it, not to this fragment.
				if (((SwitchView) v).isChecked()) {
					takeCameraPicture(100);

				} else {
					((BaseActivity) getActivity())
							.removeParameter(PARAMETERS.USER_BACKGROUND_URI);
					// Turning it off drops the stored background URI first, so the window
					// background is reset without it.
					Util.setWindowBackground(getActivity(), getActivity()
							.getWindow());
				}
			}
		});

		sVSettingsReminders.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).setParameter(
						PARAMETERS.DAILY_REMINDERS, ((SwitchView) v).isChecked());
				// The application object schedules or cancels the morning reminder to match the
				// switch, using the application context rather than the activity.
				if (((SwitchView) v).isChecked()) {
					((BupaGroundMilesApp) getActivity().getApplication())
							.setMorningReminder(getActivity()
									.getApplicationContext());
				} else {
					((BupaGroundMilesApp) getActivity().getApplication())
					.disableMorningReminder(getActivity()
							.getApplicationContext());
				}
			}
		});

		sVSettingsNotifications.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).setParameter(
						PARAMETERS.BOOL_PUSH_NOTIFICATIONS_ENABLED,
						((SwitchView) v).isChecked());
				// The parameter is saved first, and then restartLoader builds a fresh loader on
				// each toggle; onCreateLoader reads the switch's current state, so every flip
				// sends its own value.
				getLoaderManager().restartLoader(SETTINGS_LOADER, null,
						SettingsFragment.this);
			}
		});

		sVSettingsBeep.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).setParameter(
						PARAMETERS.BOOL_BEEP_ENABLED, ((SwitchView) v).isChecked());
			}
		});

		tVSettingsLanguage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String[] settingsLanguages = getResources()
						.getStringArray(R.array.settings_languages);

				// The list is built from the same array used for the label, so dialog positions
				// match enum ordinals.
				final ListViewDialog dialog = new ListViewDialog(getActivity(),
						settingsLanguages);
				dialog.show();
				dialog.setOnItemSelectedListener(new OnItemSelected() {

					@Override
					public void onItemSelected(int position, final String label) {
						if (selectedLanguageOption != position) {
							selectedLanguageOption = position;

							// Writes the shared language field that the rest of this callback
							// reads.
							language = "";
							// The dialog position picks the enum constant by ordinal. For Polish
							// the code is "pl"; for Chinese and English the codes come from
							// java.util.Locale, which gives "zh" and "en".
							LANGUAGE_SELECTED currentLanguage = LANGUAGE_SELECTED
									.values()[position];
							if (currentLanguage == null) {
								currentLanguage = LANGUAGE_SELECTED.English;
							}
							switch (currentLanguage) {
							case Espanhol:
								language = "es";
								break;
							case Polish:
								language = "pl";
								break;
							case Chinese:
								language = java.util.Locale.CHINESE.toString();
								break;
							default:
								language = java.util.Locale.ENGLISH.toString();
								break;
							}

							final User activeUser = User
									.getActiveUser(getActivity());
							final String languageName;
							// Turns the code back into a localized display name, and that name,
							// not the code, is what gets sent to the server. Picking Spanish, for
							// example, gives "es" and then spanish_language_name.
							if (language
									.equalsIgnoreCase("es")) {
								languageName = getString(R.string.spanish_language_name);
							} else if (language
									.equalsIgnoreCase("pl")) {
								languageName = getString(R.string.polish_language_name);
							} else if (language
									.equalsIgnoreCase(java.util.Locale.CHINESE.toString())) {
								languageName = getString(R.string.chinese_language_name);
							} else {
								languageName = getString(R.string.english_language_name);
							}
							final WSSettings wsSettings = new WSSettings(getActivity());
							// The settings edit runs on a plain worker thread, so the selection
							// does not wait for it; JSON errors are only printed, and no result
							// comes back to the UI.
							new Thread(new Runnable() {

								@Override
								public void run() {
									JSONObject data = new JSONObject();
									try {
										data.put("user_id", activeUser.getId());
										data.put("language", languageName);
										wsSettings.editSettings(data);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							}).start();

							((BaseActivity) getActivity()).setParameter(
									PARAMETERS.LANGUAGE_SELECTED, currentLanguage);
							// Applies the new locale before the relaunch below, so the new
							// activity loads its resources in that language.
							Util.setLanguage(getActivity(), language);

							tVSettingsLanguage.setText(label);

							ArrayList<String> navMenuTitles = new ArrayList<String>(
									Arrays.asList(getResources()
											.getStringArray(
													R.array.main_activity_drawer_titles)));

							// Restarts the drawer activity with the goSettings extra and no
							// animation, then finishes the current one so that no screen keeps the
							// old language.
							Intent lastResort = new Intent(getActivity(),
									NavDrawerActivity.class);
							lastResort.putExtra("goSettings", true);
							lastResort.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							getActivity().startActivity(lastResort);
							getActivity().finish();

						}

					}
				});

			}
		});

		bSettingsMyDetails.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingsMyDetailsFragment sMDF = new SettingsMyDetailsFragment();
				((NavDrawerActivity) getActivity())
						.navigateLowLevelContentFragment(sMDF,
								getString(R.string.settings_title_details),
								SettingsMyDetailsFragment.class.getSimpleName());
			}
		});

		bSettingsSetGoal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangeGoalFragment sMDF = new ChangeGoalFragment();
				((NavDrawerActivity) getActivity())
						.navigateLowLevelContentFragment(sMDF,
								getString(R.string.settings_title_goal),
								ChangeGoalFragment.class.getSimpleName());
			}
		});

		bSettingsSetStep.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingsSetStepsFragment sMDF = new SettingsSetStepsFragment();
				((NavDrawerActivity) getActivity())
						.navigateLowLevelContentFragment(sMDF,
								getString(R.string.settings_title_step),
								SettingsSetStepsFragment.class.getSimpleName());
			}
		});

		bSettingsHowTo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HowToUseFragment hTUF = new HowToUseFragment();
				((NavDrawerActivity) getActivity())
						.navigateLowLevelContentFragment(hTUF,
								getString(R.string.settings_button_howto),
								SettingsSetStepsFragment.class.getSimpleName());
			}
		});

		bSettingsFAQ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the FAQ web view only when the application reports a connection; otherwise
				// a message dialog with an OK button that dismisses it is shown.
				if (((BaseApplication) getActivity()
						.getApplicationContext()).isConnectedToInternet()) {
					Bundle args = new Bundle();
					// WebViewInformationFragment gets the page address through the "url" argument.
					args.putString("url",
							getString(R.string.url_faq));

					WebViewInformationFragment wVF = new WebViewInformationFragment();
					wVF.setArguments(args);

					((NavDrawerActivity) getActivity())
							.navigateLowLevelContentFragment(wVF,
									getString(R.string.url_faq_title),
									WebViewInformationFragment.class
											.getSimpleName());
				} else {
					final MessageDialog msgDialog = ((NavDrawerActivity) getActivity())
							.getMessageDialog();
					msgDialog.setMessage(getString(R.string.no_internet));
					msgDialog.setOkButtonClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							msgDialog.dismiss();
						}
					});
					msgDialog.show();
				}
			}
		});

		tVGSettingsLogOut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Log-out only runs after the user confirms; enableCancelButton lets the dialog be
				// closed without logging out.
				final MessageDialog dialog = ((NavDrawerActivity) getActivity())
						.getMessageDialog();
				dialog.enableCancelButton(true);
				dialog.setMessage(getString(R.string.settings_confirm_log_out));
				dialog.setOkButtonClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Do log out here
						((BaseActivity) getActivity())
								.removeParameter(PARAMETERS.HEART_AGE);
						((BaseActivity) getActivity())
								.removeParameter(PARAMETERS.SIDE_BAR_INFO);
						((BaseActivity) getActivity())
								.setParameter(PARAMETERS.BOOL_CHOOSE_BACKGROUND_ENABLED,
										false);
						sVSettingsBackground.setChecked(false);
						((BaseActivity) getActivity())
								.removeParameter(PARAMETERS.USER_BACKGROUND_URI);
						Util.setWindowBackground(getActivity(), getActivity()
								.getWindow());
						// When no Facebook session is active, one is built from the app key and
						// made active, so closeAndClearTokenInformation always has a session to
						// act on.
						Session currentSession = Session.getActiveSession();
						if (currentSession == null) {
							String applicationId = getActivity()
									.getString(R.string.facebook_app_key);
							currentSession = new Session.Builder(getActivity())
									.setApplicationId(applicationId).build();
							Session.setActiveSession(currentSession);
						}
						currentSession.closeAndClearTokenInformation();
						((BaseActivity) getActivity()).setParameter(PARAMETERS.BOOL_SHOWED_AGREE_DIALOG,
								false);

						((NavDrawerActivity) getActivity())
								.saveAndUploadProgressBroadcast(true, false);

						dialog.dismiss();
						// Opens the init screen with the logout extra and finishes this activity.
						Intent i = new Intent(getActivity(),
								InitActivity.class);
						i.putExtra("logout", true);
						getActivity().startActivity(i);
						getActivity().finish();
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * Wraps an ACTION_PICK intent for any image type in a system chooser with no extra initial
	 * intents. It is started from the activity, so the activity's onActivityResult receives
	 * request_code.
	 */
	public void takeCameraPicture(int request_code) {
		Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_PICK);

		Intent[] options = {};
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INTENT, galleryIntent);
		chooser.putExtra(Intent.EXTRA_TITLE, "title");
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, options);

		getActivity().startActivityForResult(chooser, request_code);
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		JSONObject data = null;
		try {
			data = new JSONObject();
			data.put("user_id", User.getActiveUser(getActivity()).getId());
			data.put("push_notifications", sVSettingsNotifications.isChecked());
			return new AsynctaskLoaderSettingsEdit(getActivity(), data);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {

	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {

	}

	/**
	 * Loader id passed to restartLoader by the notifications switch; this fragment runs only one
	 * loader.
	 */
	private final int SETTINGS_LOADER = 0;
	/**
	 * Language code set by the most recent pick in the language dialog: "es", "pl", or a Locale
	 * code for Chinese and English.
	 */
	private String language;

	/**
	 * Unchecks the background switch without changing any stored parameter or the window
	 * background.
	 */
	public void setNoBackground() {
		sVSettingsBackground.setChecked(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		TrackingUtils.GoogleAnalyticsTracker(getActivity(), R.string.ga_category_ui, R.string.ga_action_ui_section, R.string.ga_label_ui_section_settings);
		TrackingUtils.GoogleAnalyticsScreen(getActivity(), R.string.ga_screen_settings);
		TrackingUtils.FlurryTrackEvent(getActivity(), R.string.ga_label_ui_section_settings);
	}	
}
