/*
 * Hosts the app's navigation drawer and swaps fragments into the content frame, keeping titleStack
 * in step with the fragment back stack so the action-bar title can be restored after a back press
 * or when the drawer closes. Top-level entries go through navigateContentFragment, which clears
 * the stack and unlocks the drawer; the low-level variants push on top, hide the drawer indicator
 * and lock the drawer until onBackPressed unwinds them. Broadcast receivers, registered in
 * onResume and removed in onPause, relay step counts, refresh requests, group updates, side-bar
 * changes and badge checks. The badge check runs a loader whose JSON answer picks one popup or a
 * group-challenge dialog. Chat support joins a multi-user room and attaches a packet listener that
 * fills a shared, de-duplicated message list and an unread counter; the listener is swapped or
 * removed through clearCurrentGroupPackageListener.
 */
package com.solrara.groundmiles.navdrawer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.BaseActivity;
import android.support.v4.app.BaseApplication;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.navigationdrawer.SherlockActionBarDrawerToggle;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.BitmapLruCache;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.BMapManager;
import com.base.utils.FragmentNavigator;
import com.base.webservices.InternetChangedListener;
import com.solrara.groundmiles.Manifest;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.db.DBAdapter;
import com.solrara.groundmiles.heartage.HeartAgeFragment;
import com.solrara.groundmiles.heartage.HeartAgeTakeTestFragment2;
import com.solrara.groundmiles.heartage.HeartAgeTakeTestFragment3;
import com.solrara.groundmiles.heartage.HeartAgeVerticalPager;
import com.solrara.groundmiles.howtouse.SamsungTutorial;
import com.solrara.groundmiles.howtouse.SamsungTutorial2;
import com.solrara.groundmiles.login.LoginSelectOptionFragment;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.BupaGroundMilesApp.MY_ACTIVITY_LOW_LEVEL;
import com.solrara.groundmiles.main.BupaGroundMilesApp.PARAMETERS;
import com.solrara.groundmiles.model.ActivityProgress;
import com.solrara.groundmiles.model.Group;
import com.solrara.groundmiles.model.SideBarInfo;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.myactivity.ABSTitleListener;
import com.solrara.groundmiles.myactivity.ActivityProgressFragment;
import com.solrara.groundmiles.myactivity.ActivityProgressPagerFragment;
import com.solrara.groundmiles.myactivity.BaiduMapGoalActivityFragment;
import com.solrara.groundmiles.myactivity.MapGoalActivityFragment;
import com.solrara.groundmiles.mybadges.MyBadgesDescriptionFragment;
import com.solrara.groundmiles.mybadges.MyBadgesFragmentContainer;
import com.solrara.groundmiles.mygroups.MyGroupMilesPagerFragment;
import com.solrara.groundmiles.mygroups.MyGroupsFragment;
import com.solrara.groundmiles.mygroups.MyGroupsInviteFriendsFragment;
import com.solrara.groundmiles.mygroups.challenges.ChallengeDialogAdapter;
import com.solrara.groundmiles.mygroups.chat.ChatFragment;
import com.solrara.groundmiles.mygroups.chat.ChatMessage;
import com.solrara.groundmiles.mygroups.chat.data.AsynctaskLoaderReconnectChat;
import com.solrara.groundmiles.navdrawer.data.AsynctaskLoaderGetNewBadges;
import com.solrara.groundmiles.pedometer.service.StepService;
import com.solrara.groundmiles.pedometer.service.data.WSServicesBadges;
import com.solrara.groundmiles.settings.SettingsFragment;
import com.solrara.groundmiles.sidebar.SideBarDescriptionFragment;
import com.solrara.groundmiles.util.DateUtils;
import com.solrara.groundmiles.util.LoadingDialog;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.Preferences;
import com.solrara.groundmiles.util.TrackingUtils;
import com.solrara.groundmiles.util.Util;
import com.solrara.groundmiles.util.XMPPConnectionUtils;
import com.facebook.Session;
import com.facebook.Settings;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the JSONObject loader callbacks so the new-badge loader reports back to this
 * activity; the chat reconnect loader in onCreate uses its own anonymous callbacks instead.
 */
@SuppressLint("NewApi")
public class NavDrawerActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<JSONObject> {

	/**
	 * Static gate read by dismissLoadingDialog: while it is false, the loading dialog stays up.
	 * forceRefreshMyGroupMyMilesFragment clears it, and the refreshMyGroup handler sets it back
	 * only when no group pager is attached. Because it is static, every instance of this activity
	 * shares it.
	 */
	public static boolean				ABLE_TO_DISMISS = true;
	/**
	 * Intent actions for the receivers registered in onResume; each is registered with the app's
	 * BROADCAST permission, so only senders holding that permission reach them.
	 */
	public static final String			POPUP_BADGE_DIALOG			= "POPUP_BADGE_DIALOG";
	public static final String			SERVICE_NOTIFIES_ACTIVITY	= "ServiceNotifiesActivity";
	public static final String			SERVICE_NOTIFIES_REFRESH_ACTIVITY	= "ServiceNotifiesRefreshActivity";
	public static final String			SERVICE_NOTIFIES_GROUPS_UPDATED	= "SERVICE_NOTIFIES_GROUPS_UPDATED";
	public static final String			SIDE_BAR_UPDATE				= "SIDE_BAR_UPDATE";
	private static final String			TAG							= NavDrawerActivity.class.getSimpleName();
	/**
	 * Milliseconds before the share countdown closes the loading dialog. The dismissal is driven
	 * by time, not by the screenshot save finishing.
	 */
	private static final long			LOADING_SCREENSHOT_TIME		= 4000l;

	/**
	 * Read from the launching intent's goSettings extra in initVars; initViews opens Settings when
	 * it is set and clears it, so it applies once.
	 */
	private boolean						goSettings;
	/**
	 * Holds the dialog most recently built by getMessageDialog; dismissProgressDialog can close
	 * only that one.
	 */
	private MessageDialog				messageDialog;
	private LoadingDialog				loadingDialog;
	/**
	 * Cached active user, set in initVars and refilled lazily by getUser_2 from the USER parameter
	 * when null.
	 */
	private User						user;
	private SherlockActionBarDrawerToggle	mDrawerToggle;
	private DrawerLayout				mDrawerLayout;
	private ListView					mDrawerList;
	/**
	 * Weak, so the step receivers do not keep a destroyed page fragment alive; the fragment sets
	 * it through setMyActivityFragmentReference.
	 */
	private WeakReference<ActivityProgressFragment>	myActivityFragment;
	/**
	 * Weak reference to the unread-count view given through setReferenceForFuture;
	 * setUnreadMessages writes the count into it on the main thread.
	 */
	private WeakReference<TextView>		textViewReference;
	/**
	 * Drawer labels whose indexes line up with DRAWER_POSITIONS ordinals; updateSideBar rebuilds
	 * the list and, when side-bar info exists, inserts an extra title before the last entry.
	 */
	private ArrayList<String>			navDrawerTitles;
	/**
	 * Typed array of drawer icons, replaced by updateSideBar and recycled in onDestroy.
	 */
	private TypedArray					menuListIcons;
	/**
	 * Called when the action-bar title area is tapped; while it is null, taps do nothing.
	 */
	private ABSTitleListener			absTitleListener;
	private RelativeLayout				drawerMenu;
	private TextView					absTitle;
	private View						absTitleListenerArea;
	private RelativeLayout				drawerLogin;
	private ImageButton					iBAbsMyActivityLeft;
	private ImageButton					iBAbsMyActivityRight;
	/**
	 * Total step count from the last step-service broadcast; the stroll, walk and run counts below
	 * come from the same intent.
	 */
	private int							mStepValue;
	// Properties
	private String						myActivitySelectedDate;
	/**
	 * Room name of the chat last joined. It is handed to the reconnect loader when connectivity
	 * returns and cleared by leaveCurrentChatRoom.
	 */
	private String						currentXMPPRoomConference;
	/**
	 * Guards startStepService so this instance starts the service at most once.
	 */
	private boolean						mIsRunning;
	/**
	 * Action-bar titles in navigation order, with the last entry the one showing. Top-level
	 * navigation resets it to a single entry, low-level navigation appends, and onBackPressed pops
	 * it down to one entry.
	 */
	private LinkedList<String>			titleStack					= new LinkedList<String>();
	/**
	 * Messages for the current room, de-duplicated by packet id in addMessage and emptied by
	 * leaveCurrentChatRoom. getMessages returns this same list, so callers see later additions.
	 */
	private ArrayList<ChatMessage>		currentMessagesArrays		= new ArrayList<ChatMessage>();
	private int							mStepStrollValue;
	private int							mStepWalkValue;
	private int							mStepRunValue;

	public enum MY_ACTIVITY_SHOW_TYPE {
		STEPS, UNIT;
	}

	/**
	 * Activity pages start in UNIT mode until setShowType changes it.
	 */
	private MY_ACTIVITY_SHOW_TYPE	showType		= MY_ACTIVITY_SHOW_TYPE.UNIT;
	/**
	 * Day label of the last date separator added by the join listener; a new separator is inserted
	 * only when a message's day differs from it.
	 */
	private String						lastChatDate	= "";

	/**
	 * The names double as fragment tags, so lookups use findFragmentByTag(X.name()) to find the
	 * fragment that navigation placed.
	 */
	public static enum NAV_CONTENT_TYPE {
		MY_ACTIVITY, MY_BADGE, MY_GROUPS, MOTIVATION, SETTINGS, LOGIN;
	}

	/**
	 * Ordinals match the drawer rows: DrawerItemClickListener maps a row position to
	 * values()[position], and setItemChecked takes ordinal(). Reordering these constants breaks
	 * that mapping unless the title array changes with them.
	 */
	public static enum DRAWER_POSITIONS {
		MY_ACTIVITY, HEART_AGE, MY_BADGES, MY_GROUPS, MY_GOAL, MY_COMPANY, SETTINGS;
	}

	/**
	 * Builds the image loader once, over getRequestQueue and an LRU bitmap cache. The
	 * batched-response delay is set to 0 on every call, so Volley delivers each image as soon as
	 * it arrives instead of grouping responses.
	 */
	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(getRequestQueue(), new BitmapLruCache());
		}
		imageLoader.setBatchedResponseDelay(0);
		return imageLoader;
	}

	/**
	 * Lazily creates a single Volley queue per activity instance; getImageLoader builds on it.
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	private ImageLoader	imageLoader;

	private RequestQueue	requestQueue;

	public int getmStepValue() {
		return mStepValue;
	}

	public MY_ACTIVITY_SHOW_TYPE getShowType() {
		return showType;
	}

	/**
	 * Stores the mode and, if the activity pager is attached under the MY_ACTIVITY tag, asks it to
	 * redraw its pages. Without the pager, only the field changes.
	 */
	public void setShowType(MY_ACTIVITY_SHOW_TYPE showType) {
		this.showType = showType;

		FragmentManager fm = getSupportFragmentManager();
		ActivityProgressPagerFragment frg = (ActivityProgressPagerFragment) fm.findFragmentByTag(NAV_CONTENT_TYPE.MY_ACTIVITY
				.name());
		if (frg != null) {
			frg.refreshPagerElements();
		}
	}

	/**
	 * Falls back to the stored USER parameter when the field is null. The result can still be null
	 * if that parameter is absent, which the progress-broadcast methods check.
	 */
	public User getUser_2() {
		if (user == null) {
			user = (User) getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
			setUser(user);
		}
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public ABSTitleListener getAbsTitleListener() {
		return absTitleListener;
	}

	public void setAbsTitleListener(ABSTitleListener absTitleListener) {
		this.absTitleListener = absTitleListener;
	}

	/**
	 * Defaults to today, formatted with the shared standard date format, until a page sets a date
	 * through replaceMyActivityABSTitle.
	 */
	public String getMyActivitySelectedDate() {
		if (myActivitySelectedDate == null) {
			myActivitySelectedDate = DateUtils.standarDateFormat.format(new Date(System.currentTimeMillis()));
		}
		return myActivitySelectedDate;
	}

	public void setMyActivitySelectedDate(String myActivitySelectedDate) {
		this.myActivitySelectedDate = myActivitySelectedDate;
	}

	/**
	 * Runs the day-counter check, builds the drawer titles, icons and menu adapter that initViews
	 * attaches, sets the user that initViews reads, starts the step service and prepares a loading
	 * dialog that cannot be dismissed by the user.
	 */
	@Override
	@SuppressLint("Recycle")
	protected void initVars() {
		checkDaysCounter();
		goSettings = getIntent().getBooleanExtra("goSettings", false);
		Util.setWindowBackground(this, getWindow());
		navDrawerTitles = new ArrayList<String>(Arrays.asList(getResources().getStringArray(
				R.array.main_activity_drawer_titles)));
		menuListIcons = getResources().obtainTypedArray(R.array.navigation_drawer_icon_items);

		mMenuAdapter = new MenuListAdapter(this, navDrawerTitles, menuListIcons);

		setUser(User.getActiveUser(this));
		startStepService();
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setDismissable(false);
	}

	/**
	 * Builds a new dialog on every call and overwrites the field, so callers each get a fresh
	 * dialog, and dismissProgressDialog reaches only the latest one.
	 */
	public MessageDialog getMessageDialog() {
		messageDialog = new MessageDialog(this);

		return messageDialog;
	}

	/**
	 * Shows the loading dialog only when it is not already showing, so repeated calls do not stack
	 * it.
	 */
	public void showLoadingDialog() {
		if (loadingDialog != null && !loadingDialog.getDialog().isShowing())
			loadingDialog.show();
	}

	/**
	 * While ABLE_TO_DISMISS is false the dialog stays visible; forceRefreshMyGroupMyMilesFragment
	 * relies on this to keep it up during its refresh.
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.getDialog().isShowing() && ABLE_TO_DISMISS) {
			loadingDialog.dismiss();			
		}
	}

	public void dismissProgressDialog() {
		if (messageDialog != null && messageDialog.getDialog().isShowing()) {
			messageDialog.dismiss();
		}
	}

	/**
	 * Creates and acquires the service's static wake lock only when none exists yet, then starts
	 * the step service. mIsRunning stops a second start from this instance, but the wake lock
	 * check is shared through the static field.
	 */
	private void startStepService() {
		if (!mIsRunning) {
			Log.d(SherlockFragmentActivity.class.getSimpleName(), "[SERVICE] Start");
			mIsRunning = true;
			if (StepService.WAKELOCK == null) {
				StepService.WAKELOCK = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(1, "serial_port_wl_tag");
				StepService.WAKELOCK.acquire();
			}
			Intent intent = new Intent(this, StepService.class);
			startService(intent);
		}
	}

	/**
	 * Sets the drawer layout and action-bar flags, initialises the application's map manager if
	 * none exists, and installs the connectivity listener that rebuilds or tears down the chat
	 * connection.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_main);

		// pan the window when the soft keyboard is shown
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// BAIDU MAP START
		BupaGroundMilesApp app = (BupaGroundMilesApp) this.getApplication();
		// The manager lives on the application object, so later activities reuse it instead of
		// initialising it again.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init(getString(R.string.baidu_map_key), new BupaGroundMilesApp.MyGeneralListener());
		}
		// BAIDU MAP FINISHES

		setInternetChangedListener(new InternetChangedListener() {

			@Override
			public void onInternetConnectionChanged(boolean isOnline) {
				// restartLoader discards any earlier reconnect attempt under the same id, so only
				// the newest attempt runs.
				if (isOnline) {
					getSupportLoaderManager().restartLoader(RECONNECT_CHAT_LOADER_ID, null, new LoaderManager.LoaderCallbacks<Boolean>() {

						@Override
						public Loader<Boolean> onCreateLoader(int id, Bundle args) {
							Log.i(TAG, "Attempting to Reconnec Chat Room");
							return new AsynctaskLoaderReconnectChat(NavDrawerActivity.this, NavDrawerActivity.this.currentXMPPRoomConference);
						}

						@Override
						public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
							// Destroying the loader as soon as it reports makes the next
							// connectivity change start a fresh attempt rather than redeliver this
							// result.
							getSupportLoaderManager().destroyLoader(loader.getId());
							XMPPConnection connection = ((BupaGroundMilesApp) getApplicationContext()).getConnection();
							if (connection == null) {
								Log.e(TAG, "Finished Trying to reconnected Chat Room but connection ended up null");
							} else {
								Log.e(TAG, "Finished Trying to reconnected Chat Room and connection is: " + connection.isConnected());
							}
						}

						@Override
						public void onLoaderReset(Loader<Boolean> loader) {
						}
					});
				} else {
					// On loss of connectivity, the connection is disconnected and set to null, the
					// room listener is detached, and only then is the shared room cleared.
					Log.e(TAG, "Internet Lost Disconnecting From the Room");
					XMPPConnection connection = ((BupaGroundMilesApp) getApplicationContext()).getConnection();
					if (connection != null) {
						Log.e(TAG, "Disconnecting actual connection");
						try {
							connection.disconnect();
						} catch (SmackException.NotConnectedException e) {
							e.printStackTrace();
						}
					}
					((BupaGroundMilesApp) getApplicationContext()).setConnection(null);
					// Must run before setMultiUserChat(null), because it looks up the room on the
					// application to remove the listener from it.
					clearCurrentGroupPackageListener();
					((BupaGroundMilesApp) getApplicationContext()).setMultiUserChat(null);
				}
			}
		});

	}

	/**
	 * Request code 100 handles an image picked for the window background: the image is resolved to
	 * a local file path, formatted by Util.formatBackgroundImage to the screen size, stored as
	 * USER_BACKGROUND_URI and applied. A non-OK result tells an attached settings fragment to
	 * clear its background. Any other request code is passed to the active social-login session.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				if (data != null) {

					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

					DisplayMetrics display = getResources().getDisplayMetrics();

					String mFilename = null;
					// Gallery content URIs from two provider authorities are rewritten to one
					// gallery authority before the checks below, so both take the same branch.
					if (selectedImage.toString().startsWith("content://com.android.gallery3d.provider")) {
						selectedImage = Uri.parse(selectedImage.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
					} else if (selectedImage.toString().startsWith("content://com.android.sec.gallery3d")) {
						selectedImage = Uri.parse(selectedImage.toString().replace("com.android.sec.gallery3d", "com.google.android.gallery3d"));
					}
					if (cursor != null) {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

						// Gallery URIs are copied to a file by getGalleryFile, and URIs from the
						// other gallery authority are downsampled by getScaledGalleryFile.
						// Anything else is treated as a media-store row whose DATA column already
						// holds a file path.
						if (selectedImage.toString().startsWith("content://com.google.android.gallery3d")) {
							if (cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME) != -1) {
								mFilename = getGalleryFile(selectedImage);
							}
						} else if (selectedImage.toString().startsWith("content://com.sec.android.gallery3d")) {
							if (cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME) != -1) {
								try {
									mFilename = getScaledGalleryFile(selectedImage);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}
						} else {
							String filePath = cursor.getString(columnIndex);
							cursor.close();
							mFilename = filePath;
						}
					} else {
						// Without a cursor, the URI is copied directly, provided it is not empty.
						if (selectedImage != null && selectedImage.toString().length() > 0) {
							mFilename = getGalleryFile(selectedImage);
						}
					}

					// mFilename may still be null here. Failures from formatting are caught and
					// only logged, and the window background is reapplied either way.
					try {
						String backgroundPath = Util.formatBackgroundImage(this, mFilename, display.widthPixels, display.heightPixels);
						((BaseApplication) getApplicationContext()).setParameter(PARAMETERS.USER_BACKGROUND_URI, backgroundPath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					Util.setWindowBackground(this, getWindow());

				}
			} else {
				SettingsFragment sF = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(NAV_CONTENT_TYPE.SETTINGS.name());
				if (sF != null) {
					sF.setNoBackground();
				}
			}
			break;

		default:
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			break;
		}

	}

	/**
	 * Reads only the image bounds first, picks a sample size from the ratio to the screen, doubles
	 * it, then decodes at that size. It writes the result as a JPEG at quality 90 into a cache
	 * subfolder and returns that file's absolute path.
	 */
	public String getScaledGalleryFile(Uri url) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(url, "r");
		BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);

		DisplayMetrics display = getResources().getDisplayMetrics();

		int reqWidth = display.widthPixels;
		int reqHeight = display.heightPixels;

		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// Example: a 4000x3000 image on a 1080x1920 screen gives heightRatio = round(3000/1920) =
		// 2 and widthRatio = round(4000/1080) = 4, so 2 is chosen and doubled to 4. If one side is
		// far below the screen size, its ratio rounds to 0 and is chosen; BitmapFactory treats a
		// sample size below 1 as 1.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested
			// height and width
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		// The doubling applies whether or not the image was larger than the screen: an image
		// inside the screen goes from 1 to 2.
		inSampleSize *= 2;

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = inSampleSize;
		Bitmap croppedImage = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, o2);

		// Output always goes to the same file name in this cache folder, so each pick overwrites
		// the previous scaled image.
		File mediaStorageDir = new File(getCacheDir(), BupaGroundMilesApp.class.getSimpleName());
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(MyBadgesDescriptionFragment.class.getSimpleName(), "failed to create directory");
			}
		}

		File pictureFile = new File(mediaStorageDir.getPath() + File.separator + "backGround.jpg");

		Uri mSaveUri = Uri.fromFile(pictureFile);

		if (mSaveUri != null) {
			try {
				OutputStream outputStream = getContentResolver().openOutputStream(mSaveUri);
				if (outputStream != null) {
					croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
				}
				outputStream.close();
			} catch (IOException ex) {
				Log.e(MyBadgesDescriptionFragment.class.getSimpleName(), "Cannot open file: " + mSaveUri, ex);
			}
		} else {
			Log.e(MyBadgesDescriptionFragment.class.getSimpleName(), "not defined image url");
		}
		croppedImage.recycle();
		return pictureFile.getAbsolutePath();
	}

	/**
	 * Copies the URI's bytes in 1 KB chunks into a timestamped file at the root of external
	 * storage and returns its absolute path, or null if anything fails. Gallery-provider URIs are
	 * opened through the content resolver; any other URI is opened as a java.net.URL.
	 */
	public String getGalleryFile(Uri url) {
		File path;
		try {
			path = Environment.getExternalStorageDirectory();
		} catch (Exception e) {
			return null;
		}
		// The timestamp runs down to sub-second digits, so separate picks get separate file names.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSS").format(new Date());
		String fileName = "gallery." + timeStamp + ".jpg";
		File out = new File(path, fileName);
		try {
			InputStream is;
			if (url.toString().startsWith("content://com.google.android.gallery3d")) {
				is = getContentResolver().openInputStream(url);
			} else {
				is = new URL(url.toString()).openStream();
			}
			OutputStream os = new FileOutputStream(out);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			return out.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Releases the icon typed array currently held, then lets the base class finish teardown.
	 */
	@Override
	protected void onDestroy() {
		menuListIcons.recycle();
		super.onDestroy();
	}

	/**
	 * While the drawer indicator is shown, the home button toggles the drawer; after a low-level
	 * screen has hidden the indicator, the same button acts as back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (item.getItemId() == android.R.id.home) {

			if (mDrawerToggle.isDrawerIndicatorEnabled()) {

				if (mDrawerLayout.isDrawerOpen(drawerMenu)) {
					mDrawerLayout.closeDrawer(drawerMenu);
				} else {
					mDrawerLayout.openDrawer(drawerMenu);
				}

			} else {
				onBackPressed();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Installs the custom action-bar view and resolves its title area and arrow buttons, binds the
	 * drawer views and the adapter from initVars, then picks the first screen. That is the
	 * tutorial (once, for a non-anonymous user when the device flag is set), Settings when the
	 * intent asked for it, or My Activity on a fresh start. updateSideBar and checkLogin then fit
	 * the drawer to side-bar info and login state.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void initViews(Bundle savedInstanceState) {

		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.abs_custom_view, null);
		getSupportActionBar().setIcon(R.drawable.app_icon);
		getSupportActionBar().setCustomView(v, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		absTitle = (TextView) v.findViewById(R.id.absTitle);
		absTitleListenerArea = (View) v.findViewById(R.id.absTitleListenerArea);
		iBAbsMyActivityLeft = (ImageButton) v.findViewById(R.id.iBAbsMyActivityLeft);
		iBAbsMyActivityRight = (ImageButton) v.findViewById(R.id.iBAbsMyActivityRight);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerMenu = (RelativeLayout) findViewById(R.id.drawer_menu);
		mDrawerList = (ListView) findViewById(R.id.drawer_list);
		drawerLogin = (RelativeLayout) findViewById(R.id.drawer_login);

		mDrawerList.setAdapter(mMenuAdapter);

		boolean isSamsung = getBooleanParameter(BupaGroundMilesApp.PARAMETERS.BOOL_IS_SAMSUMG_FLAG, false);
		boolean isTutorialShowed = getBooleanParameter(BupaGroundMilesApp.PARAMETERS.BOOL_IS_SAMSUMG_TUTORIAL_DONE, false);

		// The done flag is written before navigating, so the tutorial shows only once; the drawer
		// is locked closed and the icon cleared while it runs. user comes from initVars, which
		// must run first.
		if (isSamsung && !isTutorialShowed && !user.isUserAnonymous()) {
			setParameter(PARAMETERS.BOOL_IS_SAMSUMG_TUTORIAL_DONE, true);
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			getSupportActionBar().setIcon(R.color.transparent);
			navigateContentFragment(new SamsungTutorial(), getString(R.string.group_my_groups), SamsungTutorial.class.getSimpleName());
		} else if (goSettings) {
			goSettings = false;
			// Settings always takes the last drawer title, whatever the list length.
			navigateContentFragment(new SettingsFragment(), navDrawerTitles.get(navDrawerTitles.size() - 1), NAV_CONTENT_TYPE.SETTINGS.name());
			mDrawerList.setItemChecked(4, true);
			mDrawerLayout.closeDrawer(drawerMenu);
		} else {
			// With saved state, the fragment manager restores the previous content, so My Activity
			// is selected only on a fresh start.
			if (savedInstanceState == null) {
				selectItem(DRAWER_POSITIONS.MY_ACTIVITY);
			}
		}

		updateSideBar();
		checkLogin();

	}

	/**
	 * Wires the title tap, the two arrows that page the activity pager, drawer row clicks, the
	 * login row and the drawer toggle. mDrawerToggle is created here, so onPostCreate,
	 * onOptionsItemSelected and the low-level navigation methods depend on this having run.
	 */
	@Override
	protected void initListeners() {
		absTitleListenerArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getAbsTitleListener() != null) {
					getAbsTitleListener().onAbsTitleClickListener();
				}
			}
		});

		// Each arrow looks up the pager by its MY_ACTIVITY tag at click time and does nothing if
		// the pager is not attached.
		iBAbsMyActivityLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getSupportFragmentManager();
				ActivityProgressPagerFragment frg = (ActivityProgressPagerFragment) fm.findFragmentByTag(NAV_CONTENT_TYPE.MY_ACTIVITY.name());
				if (frg != null) {
					frg.movePagerLeft();
				}
			}
		});

		iBAbsMyActivityRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getSupportFragmentManager();
				ActivityProgressPagerFragment frg = (ActivityProgressPagerFragment) fm.findFragmentByTag(NAV_CONTENT_TYPE.MY_ACTIVITY.name());
				if (frg != null) {
					frg.movePagerRight();
				}
			}
		});

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Pushes the login chooser as a low-level screen, which hides the indicator and locks the
		// drawer until back is pressed.
		drawerLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				navigateLowLevelContentFragment(new LoginSelectOptionFragment(), getString(R.string.login_select_option_fragment_title),
						NAV_CONTENT_TYPE.LOGIN.name());
				mDrawerLayout.closeDrawer(drawerMenu);
			}
		});

		// enabling action bar app icon and behaving it as toggle button
		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new SherlockActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			// Restores the title of the top screen; the catch covers an empty titleStack. Row 0 is
			// My Activity, whose arrows are handed back to the pager's title refresh.
			public void onDrawerClosed(View view) {
				try {
					setABSTitle(titleStack.get(titleStack.size() - 1));
					invalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
					if (mDrawerList.getCheckedItemPosition() == 0) {
						enableMyActivityPagesArrows(true);
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}

			// While the drawer is open, the title shows the app name and the My Activity arrows
			// are hidden.
			public void onDrawerOpened(View drawerView) {
				setABSTitle(getString(R.string.app_name));
				invalidateOptionsMenu();
				if (mDrawerList.getCheckedItemPosition() == 0) {
					enableMyActivityPagesArrows(false);
				}

			}

		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

	}

	/**
	 * Checks by Gravity.START, while the other drawer calls pass the drawerMenu view.
	 */
	public boolean isDrawerOpened() {
		return mDrawerLayout.isDrawerOpen(Gravity.START);
	}

	/**
	 * Slide menu click listener.
	 * */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		/**
		 * Without side-bar info there is no MY_COMPANY row, so a tap at that position lands on
		 * Settings and is redirected there. Otherwise the row position is used directly as the
		 * DRAWER_POSITIONS ordinal.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// display view for selected nav drawer item
			if(getSerializableParameter(PARAMETERS.SIDE_BAR_INFO)==null && position==DRAWER_POSITIONS.MY_COMPANY.ordinal()){
				selectItem(DRAWER_POSITIONS.SETTINGS);
			}else{
				selectItem(DRAWER_POSITIONS.values()[position]);
			}
			
		}
	}

	/**
	 * Each case navigates to a top-level fragment and most record the title as Preferences'
	 * previous title; afterwards the matching drawer row is checked and the drawer is closed.
	 */
	public void selectItem(DRAWER_POSITIONS position) {

		switch (position) {
		case MY_ACTIVITY:
			navigateContentFragment(new ActivityProgressPagerFragment(), getString(R.string.day_today), NAV_CONTENT_TYPE.MY_ACTIVITY.name());
			Preferences.INSTANCE.setPreviousAbsTitle(getString(R.string.day_today));
			break;
		case HEART_AGE:
			navigateContentFragment(new HeartAgeVerticalPager(), navDrawerTitles.get(position.ordinal()),
					HeartAgeVerticalPager.class.getSimpleName());
			Preferences.INSTANCE.setPreviousAbsTitle(navDrawerTitles.get(position.ordinal()));
			break;
		case MY_BADGES:
			navigateContentFragment(new MyBadgesFragmentContainer(), navDrawerTitles.get(position.ordinal()), NAV_CONTENT_TYPE.MY_BADGE.name());
			Preferences.INSTANCE.setPreviousAbsTitle(navDrawerTitles.get(position.ordinal()));
			break;
		// Anonymous users get the login chooser instead, with navigateTo set to the hash of
		// MyGroupsFragment's simple name, pushed as a low-level screen.
		case MY_GROUPS:
			Preferences.INSTANCE.setPreviousAbsTitle(getString(R.string.group_my_groups));
			Log.i("TITLEE", getString(R.string.group_my_groups));
			if (!getUser_2().isUserAnonymous()) {
				navigateContentFragment(new MyGroupsFragment(), getString(R.string.group_my_groups), MyGroupsFragment.class.getSimpleName());
				setAbsTitleText(getString(R.string.group_my_groups));
			} else {
				LoginSelectOptionFragment lSOF = new LoginSelectOptionFragment();
				Bundle args = new Bundle();
				args.putInt("navigateTo", MyGroupsFragment.class.getSimpleName().hashCode());
				lSOF.setArguments(args);
				navigateLowLevelContentFragment(lSOF, getString(R.string.login_select_option_fragment_title), NAV_CONTENT_TYPE.LOGIN.name());
				mDrawerLayout.closeDrawer(drawerMenu);

			}
			break;
		// The alternative map fragment replaces the default one when BOOL_HAS_GOOGLE_PLAY_SERVICE
		// is false; the parameter defaults to true.
		case MY_GOAL:
			Fragment frg = new MapGoalActivityFragment();
			if (!getBooleanParameter(PARAMETERS.BOOL_HAS_GOOGLE_PLAY_SERVICE, true)) {
				frg = new BaiduMapGoalActivityFragment();
			}
			Bundle b = new Bundle();
			// compute distance today done and substract it from the distance
			// goal
			try {
				// The daily goal is converted from the user's unit to meters before today's
				// distance is subtracted. Example: a 5 km goal with 3200 m done passes 1800; with
				// 6000 m done it passes 0. A database or date-parse failure skips the navigation
				// altogether.
				ActivityProgress dayProgress = DBAdapter.getActivityFromDay(((BupaGroundMilesApp) getApplication()).getDBHelper(),
						NavDrawerActivity.this, DateUtils.getTodaysDate());

				// distance left is never negative
				double distanceLeft = Util.convertDistanceUnitsFromTo(user.getCurrent_daily_goal(this), Util.getMetricTypePreference(this),
						Constants.DISTANCE_UNITS_TYPE.METERS)
						- dayProgress.getCalculatedTotalDistance(this);
				if (distanceLeft < 0)
					distanceLeft = 0;
				b.putDouble("distance_to_walk", distanceLeft);

				frg.setArguments(b);
				navigateContentFragment(frg, getString(R.string.map_goal_fragment_title), MY_ACTIVITY_LOW_LEVEL.MAP_GOAL.name());
				Preferences.INSTANCE.setPreviousAbsTitle(getString(R.string.map_goal_fragment_title));
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case MY_COMPANY:
			navigateContentFragment(new SideBarDescriptionFragment(), navDrawerTitles.get(position.ordinal()), SideBarDescriptionFragment.class.getSimpleName());
			Preferences.INSTANCE.setPreviousAbsTitle(navDrawerTitles.get(position.ordinal()));
			break;
		// Unlike the other cases, Settings leaves Preferences' previous title unchanged.
		case SETTINGS:
			navigateContentFragment(new SettingsFragment(), navDrawerTitles.get(navDrawerTitles.size() - 1), NAV_CONTENT_TYPE.SETTINGS.name());
			break;
		default:
			break;
		}
		// Without side-bar info, Settings sits at MY_COMPANY's row, so that row is checked instead
		// of SETTINGS' ordinal.
		if(getSerializableParameter(PARAMETERS.SIDE_BAR_INFO)==null && position==DRAWER_POSITIONS.SETTINGS){
			mDrawerList.setItemChecked(DRAWER_POSITIONS.MY_COMPANY.ordinal(), true);
		}else{
			mDrawerList.setItemChecked(position.ordinal(), true);
		}
		mDrawerLayout.closeDrawer(drawerMenu);

	}

	/**
	 * Hides the login row for a signed-in, non-anonymous user, and shows it otherwise, including
	 * when there is no active user.
	 */
	private void checkLogin() {

		if (User.getActiveUser(this) != null && !User.getActiveUser(this).isUserAnonymous()) {
			drawerLogin.setVisibility(View.GONE);
		} else {
			drawerLogin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pops to the bottom of the fragment stack, unlocks the drawer and shows the indicator, then
	 * resets titleStack to one title. That title is today's label when the stack is empty;
	 * otherwise it is the bottom title, replaced by the groups title when Preferences records
	 * groups as the previous screen.
	 */
	public void navigateBackToMain() {
		// clear all the stack of fragments and go to main
		navigateToStackBottom();
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		String tempTitle = "";
		if (titleStack.size() < 1) {
			try {
				tempTitle = getString(R.string.day_today);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			tempTitle = titleStack.get(0);
			if (Preferences.INSTANCE.getPreviousAbsTitle().equals(getString(R.string.group_my_groups))) {
				tempTitle = getString(R.string.group_my_groups);
			}

		}
		titleStack.clear();
		titleStack.add(tempTitle);

		checkLogin();
		checkMyGroups();

	}

	/**
	 * Refreshes the groups list adapter if that fragment is attached; used after back navigation
	 * so the list reflects changes made on deeper screens.
	 */
	private void checkMyGroups() {
		MyGroupsFragment mGF = (MyGroupsFragment) getSupportFragmentManager().findFragmentByTag(MyGroupsFragment.class.getSimpleName());
		if (mGF != null) {
			mGF.updateAdapter();
		}
	}

	/**
	 * Diplaying fragment view for selected nav drawer list item
	 * */

	public void navigateContentFragment(Fragment frg, String title, String frgTag) {
		// set the toolbar title
		setAbsTitleText(title);
		// A map-goal request while that screen is already visible returns early and keeps the
		// current map. Otherwise the stack is cleared, the fragment replaces the content without
		// history for the current entry, titleStack is reset to this title, and the icon,
		// indicator and unlocked drawer are restored. The null checks let this run before the
		// toggle and layout exist.
		if (frgTag.equalsIgnoreCase(MY_ACTIVITY_LOW_LEVEL.MAP_GOAL.name())) {
			FragmentManager fm = getSupportFragmentManager();
			if (fm.findFragmentByTag(frgTag) != null && fm.findFragmentByTag(frgTag).isVisible()) {
				return;
			}
		}
		navigateToStackBottom();

		navigateTo(frg, R.id.content_frame, new FragmentNavigator().setTag(frgTag).setNoHistoryForCurrent(true));

		titleStack.clear();
		titleStack.add(title);

		getSupportActionBar().setIcon(R.drawable.app_icon);

		if (mDrawerToggle != null) {
			mDrawerToggle.setDrawerIndicatorEnabled(true);
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
		setAbsTitleText(title);

	}
	
/**
 * Replaces the content only when no fragment holds the tag, swapping the top titleStack entry
 * instead of pushing; the title is set either way. titleStack must hold at least one entry, since
 * removeLast fails on an empty list.
 */
public void navigateNoKeepingFragment(Fragment frg, String title, String frgTag) {
		FragmentManager fm = getSupportFragmentManager();

		if (fm.findFragmentByTag(frgTag) == null) {
			navigateTo(frg, R.id.content_frame, new FragmentNavigator().setTag(frgTag).setNoHistoryForCurrent(true));

			titleStack.removeLast();
			titleStack.add(title);
		}
		setABSTitle(title);
	}

	/**
	 * Pushes a sub-screen onto the back stack and titleStack, hiding the indicator and locking the
	 * drawer. When a fragment with the tag already exists, nothing is pushed and only the title
	 * changes, so the same screen is not stacked twice.
	 */
	public void navigateLowLevelContentFragment(Fragment frg, String title, String frgTag) {
		getSupportActionBar().setIcon(android.R.color.transparent);
		FragmentManager fm = getSupportFragmentManager();

		if (fm.findFragmentByTag(frgTag) == null) {
			mDrawerToggle.setDrawerIndicatorEnabled(false);
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			navigateTo(frg, R.id.content_frame, new FragmentNavigator().setTag(frgTag));

			titleStack.add(title);
		}
		setABSTitle(title);

	}

	/**
	 * Same as navigateLowLevelContentFragment but without the tag check, so it pushes even when a
	 * fragment with that tag exists; goToChatRoom uses it.
	 */
	public void navigateLowLevelContentFragmentForced(Fragment frg, String title, String frgTag) {
		getSupportActionBar().setIcon(android.R.color.transparent);
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		navigateTo(frg, R.id.content_frame, new FragmentNavigator().setTag(frgTag));

		titleStack.add(title);
		setABSTitle(title);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Relies on mDrawerToggle already being built in initListeners.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void initData() {
	}

	/**
	 * Unwinds a low-level screen. With fewer than 3 back-stack entries the drawer is unlocked and
	 * the indicator restored; the top title is popped while more than one remains, and the app
	 * icon returns once one title is left. An attached invite fragment in its just-joined state is
	 * switched to already-joined, popped, and followed by the group's pager. Otherwise the
	 * heart-age fragment, if attached, is told to update before the pop.
	 */
	@Override
	public void onBackPressed() {
		if (!mDrawerToggle.isDrawerIndicatorEnabled()) {
			int count = getSupportFragmentManager().getBackStackEntryCount();
			if (count < 3) {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				mDrawerToggle.setDrawerIndicatorEnabled(true);
			}
		}
		if (titleStack.size() > 1) {
			titleStack.remove(titleStack.size() - 1);
			setABSTitle(titleStack.get(titleStack.size() - 1));
		}
		if (titleStack.size() == 1) {
			getSupportActionBar().setIcon(R.drawable.app_icon);
		}

		checkMyGroups();

		MyGroupsInviteFriendsFragment temp = (MyGroupsInviteFriendsFragment) getSupportFragmentManager().findFragmentByTag(
				MyGroupsInviteFriendsFragment.class.getSimpleName());
		HeartAgeFragment temp2 = (HeartAgeFragment) getSupportFragmentManager().findFragmentByTag(HeartAgeFragment.class.getSimpleName());
		if (temp != null) {
			// The origin is switched first, so the next back press on the same fragment takes the
			// plain pop branch.
			if (temp.getGroupOrigin() == MyGroupsInviteFriendsFragment.GROUP_ORIGIN.JUST_JOINED.ordinal()) {
				temp.setGroupOrigin(MyGroupsInviteFriendsFragment.GROUP_ORIGIN.ALREADY_JOINED.ordinal());
				super.onBackPressed();
				Group group = temp.getGroup();
				Bundle args = new Bundle();
				args.putSerializable("group", group);
				MyGroupMilesPagerFragment mGMPF = new MyGroupMilesPagerFragment();
				mGMPF.setArguments(args);
				navigateLowLevelContentFragment(mGMPF, group.getName(), MyGroupMilesPagerFragment.class.getSimpleName());
			} else {
				super.onBackPressed();
			}
		} else {
			if (temp2 != null)
				temp2.updateOnBack();
			super.onBackPressed();
		}
	}

	public String getCurrentXMPPRoomConference() {
		return currentXMPPRoomConference;
	}

	public void setCurrentXMPPRoomConference(String currentXMPPRoomConference) {
		this.currentXMPPRoomConference = currentXMPPRoomConference;
	}

	/*
	 * STEPS
	 */
	ServiceNotifiesActivityReceiver	mStepServiceReceiver		= new ServiceNotifiesActivityReceiver();
	/**
	 * The receivers are built once with the activity and live only between the registration in
	 * onResume and the removal in onPause.
	 */
	ServiceNotifiesActivityRefresh	mRefreshActivityReceiver	= new ServiceNotifiesActivityRefresh();
	private ShowBadgePopupReceiver	popupBadgeReceiver			= new ShowBadgePopupReceiver();
	ServiceNotifiesGroupsUpdated	mGroupsUpdated				= new ServiceNotifiesGroupsUpdated();

	/**
	 * Marks the app running, registers the five receivers, and broadcasts a save-and-upload
	 * request with refresh, then an update request. It then runs the badge loader when a badge
	 * notification is pending, shows the goal dialog once if flagged, reselects My Activity if its
	 * page is visible, and publishes an install event through the Facebook SDK.
	 */
	@Override
	protected void onResume() {
		((BupaGroundMilesApp) getApplication()).setAppRunning(true);
		// BOOL_DIALOG_DISMISS asks for the loading dialog to close on return, still subject to
		// ABLE_TO_DISMISS.
		if (getBooleanParameter(PARAMETERS.BOOL_DIALOG_DISMISS, false))
			dismissLoadingDialog();
		/*
		 * STEPS
		 */
		registerReceiver(mStepServiceReceiver, new IntentFilter(SERVICE_NOTIFIES_ACTIVITY), Manifest.permission.BROADCAST, null);
		registerReceiver(mRefreshActivityReceiver, new IntentFilter(SERVICE_NOTIFIES_REFRESH_ACTIVITY), Manifest.permission.BROADCAST, null);
		registerReceiver(popupBadgeReceiver, new IntentFilter(POPUP_BADGE_DIALOG), Manifest.permission.BROADCAST, null);
		registerReceiver(mGroupsUpdated, new IntentFilter(SERVICE_NOTIFIES_GROUPS_UPDATED), Manifest.permission.BROADCAST, null);
		registerReceiver(sideBarReceiver, new IntentFilter(SIDE_BAR_UPDATE), Manifest.permission.BROADCAST, null);
		saveAndUploadProgressBroadcast(false,true);
		
		super.onResume();
		Intent updateIntent = new Intent("UPDATE_PROGRESS_SERVICE");
		
		sendBroadcast(updateIntent);
		if(((BaseApplication) this.getApplicationContext()).getBooleanParameter(BupaGroundMilesApp.PARAMETERS.USER_BADGE_NOTIFICATION, false)){
			getNewBadges();
		}
		// The flag is cleared before the dialog is shown, so the goal message appears once per
		// setting of the flag.
		if(((BaseApplication) getApplicationContext()).getBooleanParameter(PARAMETERS.BOOL_SHOW_GOAL, false)){
			((BaseApplication)getApplicationContext()).setParameter(PARAMETERS.BOOL_SHOW_GOAL, false);
			final MessageDialog messageDialog = getMessageDialog();
			messageDialog.setMessage(getString(R.string.today_goal));
			messageDialog.setOkButtonClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					messageDialog.dismiss();
					
				}
			});
			messageDialog.show();
		}
		
		// Reselecting builds a new activity pager with fresh data; any failure is swallowed.
		if(myActivityFragment!=null && myActivityFragment.get()!=null && myActivityFragment.get().isVisible()){
			try{
				selectItem(DRAWER_POSITIONS.MY_ACTIVITY);
			}catch(Throwable e){
				
			}
		}
		Settings.publishInstallAsync(this, getString(R.string.facebook_app_key));
	}

	/**
	 * Marks the app not running, saves progress without refresh when a user is stored, and
	 * unregisters each receiver in its own try, so one that was never registered does not stop the
	 * others from being removed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		((BupaGroundMilesApp) getApplication()).setAppRunning(false);
		if (getSerializableParameter(PARAMETERS.USER) != null) {
			
			saveAndUploadProgressBroadcast(false,false);
		}
		try {
			unregisterReceiver(mStepServiceReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(popupBadgeReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(mRefreshActivityReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(mGroupsUpdated);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(sideBarReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	public void setMyActivityFragmentReference(WeakReference<ActivityProgressFragment> frg) {
		myActivityFragment = frg;
	}

	/**
	 * Enabling defers to the pager's refreshTitleBar and does nothing without a pager; disabling
	 * hides both arrows directly.
	 */
	public void enableMyActivityPagesArrows(boolean enabled) {
		if (enabled) {
			FragmentManager fm = getSupportFragmentManager();
			ActivityProgressPagerFragment frg = (ActivityProgressPagerFragment) fm.findFragmentByTag(NAV_CONTENT_TYPE.MY_ACTIVITY.name());
			if (frg != null) {
				frg.refreshTitleBar();
			}
		} else {
			iBAbsMyActivityLeft.setVisibility(View.GONE);
			iBAbsMyActivityRight.setVisibility(View.GONE);
		}
	}

	private void setABSTitle(String title) {
		absTitle.setText(title);
	}

	/**
	 * Replaces the top titleStack entry and sets arrow visibility by page position. One page hides
	 * both arrows, the last page shows only the left arrow, the first page only the right arrow,
	 * and a middle page both. Example: with 3 pages, pos 0 shows right only, pos 1 both, pos 2
	 * left only. A count of 0 leaves the arrows as they were; an empty titleStack throws before
	 * they change.
	 */
	public void replaceMyActivityABSTitle(String title, int pos, int count, String date) {
		try {
			setMyActivitySelectedDate(date);
			titleStack.set(titleStack.size() - 1, title);
			absTitle.setText(title);
			if (count == 1) {
				iBAbsMyActivityLeft.setVisibility(View.GONE);
				iBAbsMyActivityRight.setVisibility(View.GONE);
			} else if (pos == (count - 1) && count > 1) {
				iBAbsMyActivityLeft.setVisibility(View.VISIBLE);
				iBAbsMyActivityRight.setVisibility(View.GONE);
			} else if (pos == 0 && count > 1) {
				iBAbsMyActivityLeft.setVisibility(View.GONE);
				iBAbsMyActivityRight.setVisibility(View.VISIBLE);
			} else if (count > 1) {
				iBAbsMyActivityLeft.setVisibility(View.VISIBLE);
				iBAbsMyActivityRight.setVisibility(View.VISIBLE);
			}
		} catch (IndexOutOfBoundsException e) {
			// unable to modify title bar
			e.printStackTrace();
		}
	}
	
	/**
	 * Broadcasts the save-and-upload action for the current user, with flags saying whether this
	 * is a logout and whether the activity should refresh; nothing is sent without a user id.
	 */
	public void saveAndUploadProgressBroadcast(boolean logout,boolean shouldRefreshActivity) {
		if (getUser_2() != null && getUser_2().getId() != null) {
			Intent updateIntent = new Intent("SAVE_AND_UPLOAD_PROGRESS_SERVICE");
			updateIntent.putExtra("user_id", getUser_2().getId());
			updateIntent.putExtra("logout", logout);
			updateIntent.putExtra("refresh_activity", shouldRefreshActivity);
			sendBroadcast(updateIntent);
		}
	}

	/**
	 * return_group is put as true whatever the argument, and the logout and refresh extras are not
	 * added.
	 */
	public void saveAndUploadProgressBroadcast(boolean returnToGroups) {
		if (getUser_2() != null && getUser_2().getId() != null) {
			Intent updateIntent = new Intent("SAVE_AND_UPLOAD_PROGRESS_SERVICE");
			updateIntent.putExtra("user_id", getUser_2().getId());
			updateIntent.putExtra("return_group", true);
			sendBroadcast(updateIntent);
		}
	}
	
	/**
	 * Sends the same action with no extras and without checking for a user.
	 */
	public void saveProgressBroadcast() {
		Intent updateIntent = new Intent("SAVE_AND_UPLOAD_PROGRESS_SERVICE");
		sendBroadcast(updateIntent);
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(drawerMenu);
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(drawerMenu);
	}

	/**
	 * Loader ids share this activity's loader manager, so each must stay distinct.
	 */
	private final int	NEW_BADGES_LOADER_ID			= 0;
	// ChallengeDialog runs its create-challenge loader as id 1 on this activity's loader manager.
	private final int	RECONNECT_CHAT_LOADER_ID		= 2;
	private MenuListAdapter	mMenuAdapter;

	/**
	 * Copies the four step counts from the broadcast (0 when an extra is missing). If the activity
	 * page is still alive and has a day loaded, it writes them into that day's progress and
	 * redraws the page.
	 */
	public class ServiceNotifiesActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			mStepValue = intent.getIntExtra("steps", 0);
			mStepStrollValue = intent.getIntExtra("stepsStroll", 0);
			mStepWalkValue = intent.getIntExtra("stepsWalk", 0);
			mStepRunValue = intent.getIntExtra("stepsRun", 0);
			
			if(myActivityFragment!=null && myActivityFragment.get()!=null){
				ActivityProgress current = myActivityFragment.get().getDayProgress();
				if(current!=null){
					current.setStep_current_progress(mStepValue);
					current.setStep_active_progress(mStepStrollValue);
					current.setStep_walk_progress(mStepWalkValue);
					current.setStep_run_progress(mStepRunValue);
					myActivityFragment.get().setDayProgress(current);
					myActivityFragment.get().updateData();
				}
			}
		}
	}
	
	/**
	 * Asks the pager that parents the activity page to reload user data; any failure, including a
	 * missing or collected fragment, is swallowed.
	 */
	public class ServiceNotifiesActivityRefresh extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				((ActivityProgressPagerFragment)myActivityFragment.get().getParentFragment()).getUserActivityData();
			}catch(Throwable e){
				
			}
		}
	}

	private void getNewBadges() {
		// initLoader leaves a load in progress running, so repeated broadcasts keep one request
		// and its answer (the back end hands new badges out once) is not dropped.
		getSupportLoaderManager().initLoader(NEW_BADGES_LOADER_ID, null, this);
	}

	/**
	 * Builds the badge loader with the user id in a JSON body and returns null if building the
	 * params fails; the loader id is not checked here.
	 */
	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		Loader<JSONObject> temp = null;
		try {
			JSONObject params = new JSONObject();
			params.put("user_id", getUser_2().getId());
			temp = new AsynctaskLoaderGetNewBadges(this, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Destroys the loader first, so the next getNewBadges builds a new request instead of
	 * receiving this result again. A response with error code 0 clears the notification flag, and
	 * when data holds badges, one dialog is shown for the whole set and each badge is tracked in
	 * analytics.
	 */
	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject responseData) {

		int id = loader.getId();

		getSupportLoaderManager().destroyLoader(id);

		switch (id) {

		case NEW_BADGES_LOADER_ID:
			try {
				// A null response or a non-zero code leaves USER_BADGE_NOTIFICATION set, so the
				// next onResume asks again.
				if (responseData != null && responseData.getInt("responseErrorCode") == 0) {
					((BaseApplication) getApplicationContext()).setParameter(PARAMETERS.USER_BADGE_NOTIFICATION, false);
					JSONArray badges = responseData.getJSONArray("data");

					if (badges.length() > 0) {
						showBadgeDialog(responseData);
						// Tracking failures are swallowed per badge, so one bad entry does not
						// stop the rest from being tracked.
						for (int i = 0; i < badges.length(); i++) {
							try {
								JSONObject lastBadge = badges.getJSONObject(i);
								String label = String.format(getString(R.string.ga_label_notification_unlocked_badge), lastBadge.getString("badge_name"));
								TrackingUtils.GoogleAnalyticsTracker(this, R.string.ga_category_notification, R.string.ga_action_notification_unlocked, label);
								TrackingUtils.FlurryTrackEvent(this, label);
							} catch (Exception e) {

							}
						}

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}
	
	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {

	}

	/**
	 * Chooses which layout showBadgeType fills in the popup.
	 */
	private enum BADGE_TYPE {
		CHALLENGE, CORPORATIVE, NORMAL;
	}

	/**
	 * Runs the badge loader straight away, without the notification-flag check that onResume
	 * makes.
	 */
	public class ShowBadgePopupReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			getNewBadges();

		}
	}

	/**
	 * Reloads the groups list when that fragment is attached; otherwise the broadcast is ignored.
	 */
	public class ServiceNotifiesGroupsUpdated extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			FragmentManager fm = getSupportFragmentManager();
			MyGroupsFragment frg = (MyGroupsFragment) fm.findFragmentByTag(MyGroupsFragment.class.getSimpleName());
			if (frg != null) {
				frg.loadGroups();
			}
		}
	}

	/**
	 * Picks one popup by priority: a corporative badge when the first badges_companies array is
	 * non-empty, then a challenge badge, then a normal badge whose first name is not "challenge",
	 * else a group-challenge notification. Corporative and challenge popups take the last element
	 * of their array and the badge name of the first data entry. Example: badges_companies [[a,
	 * b]] shows b.
	 */
	private void showBadgeDialog(JSONObject responseData) throws JSONException {

		if (responseData.has("badges_companies") && responseData.getJSONArray("badges_companies").getJSONArray(0).length() > 0) {
			JSONObject badges = responseData.getJSONArray("data").getJSONObject(0);
			JSONArray responseArray = responseData.getJSONArray("badges_companies").getJSONArray(0);
			JSONObject earnedBadge = responseArray.getJSONObject(responseArray.length() - 1);
			showBadgeType(BADGE_TYPE.CORPORATIVE, earnedBadge, badges.getString("badge_name"));
		} else if (responseData.has("challenge_badges") && responseData.getJSONArray("challenge_badges").getJSONArray(0).length() > 0) {

			JSONObject badges = responseData.getJSONArray("data").getJSONObject(0);
			JSONArray responseArray = responseData.getJSONArray("challenge_badges").getJSONArray(0);
			JSONObject earnedBadge = responseArray.getJSONObject(responseArray.length() - 1);
			showBadgeType(BADGE_TYPE.CHALLENGE, earnedBadge, badges.getString("badge_name"));

		} else if (responseData.has("data") && responseData.getJSONArray("data").length() > 0
				&& !responseData.getJSONArray("data").getJSONObject(0).getString("badge_name")
						.equalsIgnoreCase("challenge")) {
			// badge normal badge
			JSONObject badges = responseData.getJSONArray("data").getJSONObject(0);
			showBadgeType(BADGE_TYPE.NORMAL, null, badges.getString("badge_name"));

		} else if (responseData.has("challenge_notifications")
				&& responseData.getJSONArray("challenge_notifications").getJSONArray(0).length() > 0) {
			JSONObject notification = responseData.getJSONArray("challenge_notifications").getJSONArray(0).getJSONObject(0);
			showGroupChallengeDialog(notification.getString("group_name"), notification.getInt("group_id"));
		}
	}

	/**
	 * Builds a full-screen popup with a default share button and a close button that opens My
	 * Badges. The default share button screenshots the dialog and shares it with text looked up by
	 * badge name. The switch fills the popup by type; the corporative and challenge cases replace
	 * the share handler with one that builds its own message. Each case calls show itself.
	 */
	private void showBadgeType(BADGE_TYPE challengeType, final JSONObject earnedBadge, final String badgeName) {

		// custom dialog
		final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
		dialog.setContentView(R.layout.badge_popup);
		dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		TextView tVBadgeTitle = (TextView) dialog.findViewById(R.id.tVBadgeTitle);
		final ImageView iVBadgesItemBackground = (ImageView) dialog.findViewById(R.id.iVBadgesItemBackground);
		TextView tVBadgeDescription = (TextView) dialog.findViewById(R.id.tVBadgeDescription);
		Button bBadgePopUpShare = (Button) dialog.findViewById(R.id.bBadgePopUpShare);
		Button bBadgePopUpClose = (Button) dialog.findViewById(R.id.bBadgePopUpClose);
		RelativeLayout rLBadgeNewChallenge = (RelativeLayout) dialog.findViewById(R.id.rLBadgeNewChallenge);

		bBadgePopUpShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrackingUtils.GoogleAnalyticsTracker(NavDrawerActivity.this, R.string.ga_category_ui, R.string.ga_action_ui_button, R.string.ga_label_ui_button_badge);
				TrackingUtils.FlurryTrackEvent(NavDrawerActivity.this, R.string.ga_label_ui_button_badge);
				
				showLoadingDialog();
				// The capture and file write run in loadInBackground once forceLoad starts the
				// loader; the loading dialog is closed by the separate countdown below, not by
				// this task finishing.
				new AsyncTaskLoader<Void>(NavDrawerActivity.this) {

					@Override
					public Void loadInBackground() {
						// create bitmap screen capture
						View v1 = dialog.getWindow().getDecorView().getRootView();
						v1.setDrawingCacheEnabled(true);

						try {
							saveBitmap(v1.getDrawingCache(), badgeName);
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						v1.setDrawingCacheEnabled(false);
						return null;
					}

				}.forceLoad();
				// onTick is empty, so only onFinish matters: it closes the loading dialog after
				// LOADING_SCREENSHOT_TIME.
				new CountDownTimer(LOADING_SCREENSHOT_TIME, 1) {

					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						dismissLoadingDialog();
					}
				}.start();

			}
		});

		bBadgePopUpClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Failures to navigate to My Badges are caught, so the popup still closes.
				try{
					selectItem(DRAWER_POSITIONS.MY_BADGES);
				}catch(IllegalStateException e){
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});

		switch (challengeType) {
		case CORPORATIVE:
			try {
				// Title, image and caption come from the earned badge's JSON; the image is fetched
				// through Volley and shown rounded once a bitmap arrives. A missing key throws
				// JSONException, which skips the rest of this setup, including the show call.
				if (earnedBadge.has("title") && earnedBadge.getString("title") != null) {
					tVBadgeTitle.setText(earnedBadge.getString("title"));
				}
				if (earnedBadge.getString("image") != null) {
					getImageLoader().get(earnedBadge.getString("image"), new ImageLoader.ImageListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							Bitmap bitmap = response.getBitmap();

							if (bitmap != null) {
								iVBadgesItemBackground.setImageBitmap(Util.getRoundedShape(bitmap, bitmap.getWidth(), bitmap.getHeight()));
							}
						}
					});
				}

				if (earnedBadge.getString("caption") != null) {
					Util.setClickableText(tVBadgeDescription, Html.fromHtml(earnedBadge.getString("caption")));
				}

				rLBadgeNewChallenge.setVisibility(View.GONE);

				bBadgePopUpShare.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						TrackingUtils.GoogleAnalyticsTracker(NavDrawerActivity.this, R.string.ga_category_ui, R.string.ga_action_ui_button, R.string.ga_label_ui_button_badge);
						TrackingUtils.FlurryTrackEvent(NavDrawerActivity.this, R.string.ga_label_ui_button_badge);
						showLoadingDialog();
						new AsyncTaskLoader<Void>(NavDrawerActivity.this) {

							@Override
							public Void loadInBackground() {
								// create bitmap screen capture
								View v1 = dialog.getWindow().getDecorView().getRootView();
								v1.setDrawingCacheEnabled(true);

								try {
									// The stored distance in meters is converted to the user's
									// unit and formatted to one decimal, with the unit label
									// chosen from its integer part. Example: 2500 m in kilometres
									// gives 2.5 and a label for 2.
									Constants.DISTANCE_UNITS_TYPE unitType = Util.getMetricTypePreference(NavDrawerActivity.this);
									double distanceFormated = Util.convertDistanceUnitsFromTo(earnedBadge.getDouble("distance"),Constants.DISTANCE_UNITS_TYPE.METERS, unitType);
									String textToShare = getString(R.string.share_badge_corporative_badge,badgeName,Util.formatOneDecimalForced(distanceFormated)+" "+Util.getUnitMetricPlural(NavDrawerActivity.this,
											(int) distanceFormated));
									saveBitmapWithMessage(v1.getDrawingCache(), textToShare);
								} catch (NullPointerException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}

								v1.setDrawingCacheEnabled(false);
								return null;
							}

						}.forceLoad();
						
						new CountDownTimer(LOADING_SCREENSHOT_TIME, 1) {

							public void onTick(long millisUntilFinished) {
							}

							public void onFinish() {
								dismissLoadingDialog();
							}
						}.start();
					}
				});

				Util.setWindowBackground(this, dialog.getWindow());
				dialog.show();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case CHALLENGE:
			try {
				// challenge_id is looked up in the local group challenge id list. A match takes
				// the name, icon and description from the parallel resource arrays at that index;
				// otherwise they come from the JSON. challenge_individual 0 labels it a group
				// challenge, and any other value an individual one.
				final int isIndividual = earnedBadge.getInt("challenge_individual");
				int challengeID = earnedBadge.getInt("challenge_id");

				int[] challenges_ids = getResources().getIntArray(R.array.group_challenges_id);
				int selectedIdPosition = -1;
				for (int i = 0; i < challenges_ids.length; i++) {
					if (challenges_ids[i] == challengeID) {
						selectedIdPosition = i;
						break;
					}
				}
				String tempChallengeName = null;
				if (selectedIdPosition == -1) {
					// the challenge was not existing in initial challenges list
					if (isIndividual == 0) {
						tempChallengeName = earnedBadge.getString("challenge_name");
						tVBadgeTitle.setText(earnedBadge.getString("challenge_name") + "\n" + getString(R.string.challenge_group_challenge));
					} else {
						tempChallengeName = earnedBadge.getString("challenge_name");
						tVBadgeTitle.setText(earnedBadge.getString("challenge_name") + "\n" + getString(R.string.challenge_individual_challenge));
					}
					getImageLoader().get(earnedBadge.getString("challenge_image"), new ImageLoader.ImageListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							iVBadgesItemBackground.setImageBitmap(response.getBitmap());
						}
					});
					Util.setClickableText(tVBadgeDescription, Html.fromHtml(earnedBadge.getString("challenge_description")));
					// A group_owner of 0 hides the new-challenge row; any other value shows it and
					// links it to the badge's group.
					int id = earnedBadge.getInt("group_owner");
					if (id == 0) {
						rLBadgeNewChallenge.setVisibility(View.GONE);
					} else {
						rLBadgeNewChallenge.setVisibility(View.VISIBLE);
						rLBadgeNewChallenge.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

								try {
									goToSpecificGroup(earnedBadge.getInt("group_id"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
					}

				} else {
					String[] challenges_name = getResources().getStringArray(R.array.challenges_challenges_titles);// titles
					String[] challenges_descriptions = getResources().getStringArray(R.array.challenges_challenges_descriptions);
					TypedArray groupChallengesIcons = getResources().obtainTypedArray(R.array.challenges_icons_large);

					String challenge_name = challenges_name[selectedIdPosition];
					if (isIndividual == 0) {
						tempChallengeName = challenge_name;
						tVBadgeTitle.setText(challenge_name + "\n" + getString(R.string.challenge_group_challenge));
					} else {
						tempChallengeName = challenge_name;
						tVBadgeTitle.setText(challenge_name + "\n" + getString(R.string.challenge_individual_challenge));
					}

					// The three resource arrays must stay in the same order as
					// group_challenges_id, because one index reads all of them.
					iVBadgesItemBackground.setImageResource(groupChallengesIcons.getResourceId(selectedIdPosition, -1));
					tVBadgeDescription.setText(challenges_descriptions[selectedIdPosition]);
					int id = earnedBadge.getInt("group_owner");
					if (id == 0) {
						rLBadgeNewChallenge.setVisibility(View.GONE);
					} else {
						rLBadgeNewChallenge.setVisibility(View.VISIBLE);
						rLBadgeNewChallenge.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

								try {
									goToSpecificGroup(earnedBadge.getInt("group_id"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
					}
				}
				// Captured as final for the share handler; it holds the challenge name without the
				// group or individual suffix.
				final String nameToShare = tempChallengeName;
				bBadgePopUpShare.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						TrackingUtils.GoogleAnalyticsTracker(NavDrawerActivity.this, R.string.ga_category_ui, R.string.ga_action_ui_button, R.string.ga_label_ui_button_badge);
						TrackingUtils.FlurryTrackEvent(NavDrawerActivity.this, R.string.ga_label_ui_button_badge);
						
						showLoadingDialog();
						new AsyncTaskLoader<Void>(NavDrawerActivity.this) {

							@Override
							public Void loadInBackground() {
								// create bitmap screen capture
								View v1 = dialog.getWindow().getDecorView().getRootView();
								v1.setDrawingCacheEnabled(true);

								try {
									// The message is filled with the trimmed group name and
									// challenge name, an individual or group label chosen by
									// challenge_individual == 1, and the share link.
									String message = getString(R.string.share_badge_challenge, earnedBadge.getString("group_name").trim(), nameToShare.trim(),
											isIndividual == 1 ? getString(R.string.share_badge_challenge_individual) : getString(R.string.share_badge_challenge_group),getString(R.string.share_link));
									saveBitmapWithMessage(v1.getDrawingCache(), message);
								} catch (NullPointerException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}

								v1.setDrawingCacheEnabled(false);
								return null;
							}

						}.forceLoad();
						
						new CountDownTimer(LOADING_SCREENSHOT_TIME, 1) {

							public void onTick(long millisUntilFinished) {
							}

							public void onFinish() {
								dismissLoadingDialog();
							}
						}.start();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Shown outside the try, so a parse failure still shows whatever parts were already
			// filled in.
			Util.setWindowBackground(this, dialog.getWindow());
			dialog.show();
			break;

		case NORMAL:
			try {
				// SET layout from strings; the 5 km daily title is a format for its distance
				tVBadgeTitle.setText(getString(getResources().getIdentifier(String.format("%s_title", badgeName), "string", getPackageName()), "5km"));
				// Resources are found by name from badgeName: a badge named x uses the strings
				// x_title and x_description and the drawable badge_x. A missing string throws
				// Resources.NotFoundException, and the dialog is not shown.
				iVBadgesItemBackground.setImageResource(getResources().getIdentifier(String.format("badge_%s", badgeName), "drawable", getPackageName()));
				tVBadgeDescription.setText(getString(getResources().getIdentifier(String.format("%s_description", badgeName), "string", getPackageName())));

				rLBadgeNewChallenge.setVisibility(View.GONE);
				Util.setWindowBackground(this, dialog.getWindow());
				dialog.show();
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
			}
			break;

		}
	}

	/**
	 * Writes the bitmap as a full-quality PNG to a fixed screenshot path under the external
	 * Pictures folder, overwriting the previous one, then opens the share chooser through
	 * sendMail. Write failures are logged, and nothing is shared.
	 */
	public void saveBitmap(Bitmap bitmap, String badgeName) {
		String filePath = Environment.getExternalStorageDirectory() + File.separator + "Pictures/screenshot.png";
		File imagePath = new File(filePath);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(imagePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			sendMail(filePath, badgeName);
		} catch (FileNotFoundException e) {
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
		}
	}

	/**
	 * Uses the same fixed file as saveBitmap, but the share text is passed in rather than looked
	 * up from a badge name.
	 */
	public void saveBitmapWithMessage(Bitmap bitmap, String message) {
		String filePath = Environment.getExternalStorageDirectory() + File.separator + "Pictures/screenshot.png";
		File imagePath = new File(filePath);
		FileOutputStream fos;

		try {

			fos = new FileOutputStream(imagePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

			emailIntent.setType("image/png");
			Uri myUri = Uri.parse("file://" + filePath);
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, myUri);
			startActivity(Intent.createChooser(emailIntent, getString(R.string.activity_progress_sharing_title)));
		} catch (FileNotFoundException e) {
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
		}

	}

	/**
	 * Looks up share_badge_ plus the badge name and formats it with the share link. If that string
	 * is missing or formatting fails, the text is empty and the chooser still opens with only the
	 * image.
	 */
	public void sendMail(String path, String badgeName) {
		String text = "";
		try {
			text = String.format(getString(getResources().getIdentifier(String.format("share_badge_%s", badgeName), "string", getPackageName())),getString(R.string.share_link));
		} catch (Exception e) {
			text = "";
		}
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

		emailIntent.setType("image/png");
		Uri myUri = Uri.parse("file://" + path);
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, myUri);
		startActivity(Intent.createChooser(emailIntent, getString(R.string.activity_progress_sharing_title)));
	}

	/**
	 * With no stored day, last is set to yesterday, so the first run counts as a new day. When
	 * today is after the stored day, a background thread calls the two badge web-service methods
	 * with empty JSON. Today is stored afterwards even if parsing failed. Example: stored
	 * yesterday leads to the calls; stored today compares equal and skips them.
	 */
	private void checkDaysCounter() {
		String lastday = getStringParameter(PARAMETERS.LAST_DAY_COUNTER, "");

		Calendar today = Calendar.getInstance();
		Calendar last = Calendar.getInstance();

		try {
			today.setTime(DateUtils.standarDateFormat.parse(DateUtils.getTodaysDate()));

			if (lastday.equals("")) {
				last.setTime(DateUtils.standarDateFormat.parse(DateUtils.getTodaysDate()));
				last.add(Calendar.DAY_OF_YEAR, -1);
			} else {
				last.setTime(DateUtils.standarDateFormat.parse(lastday));
			}

			if (!today.equals(last) && today.after(last)) {
				// sync user badges
				Thread t = new Thread() {
					@Override
					public void run() {
						Log.e("App>>>>>>>>>>>", "Saving super user badge ");
						new WSServicesBadges(getApplicationContext()).setSuperUserBadge(new JSONObject());
						new WSServicesBadges(getApplicationContext()).setSuperUserProBadge(new JSONObject());
					}
				};
				t.start();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		setParameter(PARAMETERS.LAST_DAY_COUNTER, DateUtils.getTodaysDate());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// start the analytics sessions
		EasyTracker.getInstance(this).activityStart(this);
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// end the analytics sessions
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Passes the miles strings, member count, group and chat name as arguments, then pushes the
	 * chat through the forced variant with the title CHAT, so it is pushed even if a chat fragment
	 * already exists.
	 */
	public void goToChatRoom(String milesTotal, String milesLabel, int membersCount, Group group, String chatName) {
		ChatFragment cF = new ChatFragment();
		Bundle args = new Bundle();
		args.putString("total", milesTotal);
		args.putString("label", milesLabel);
		args.putString("name", chatName);
		args.putInt("membersCount", membersCount);
		args.putSerializable("group", group);
		cF.setArguments(args);
		navigateLowLevelContentFragmentForced(cF, "CHAT", ChatFragment.class.getSimpleName());
	}

	/**
	 * Hides the soft keyboard for the focused view; does nothing when nothing has focus.
	 */
	@Override
	public void clearFocus() {
		if (getWindow().getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Leaves the shared room if there is one, detaches the listener, zeroes the unread count,
	 * drops the counter view and empties the message list. Errors are only logged, and the list is
	 * cleared even after one. The room name is cleared only when a room existed.
	 */
	public void leaveCurrentChatRoom() {
		try {
			MultiUserChat mUV = ((BupaGroundMilesApp) getApplicationContext()).getMultiUserChat();
			if (mUV != null) {
				Log.e(TAG, "LEAVING MULTIUSERCHAT ROOM");
				mUV.leave();
				currentXMPPRoomConference = null;
			}
			clearCurrentGroupPackageListener();
			setUnreadMessages(0);
			if (textViewReference != null)
				textViewReference.clear();

		} catch (Exception e) {
			e.printStackTrace();
		}
		currentMessagesArrays.clear();
	}

	/**
	 * Skips a message whose packet id matches, ignoring case, one already in the list. Messages
	 * without an id, such as date separators and the user's own messages, are always added. The
	 * check is a linear scan of the list.
	 */
	public void addMessage(ChatMessage cM) {
		boolean addIt = true;
		for (ChatMessage chatMessage : currentMessagesArrays) {
			if (chatMessage.getPackageId() != null && cM.getPackageId() != null) {
				if (chatMessage.getPackageId().equalsIgnoreCase(cM.getPackageId())) {
					addIt = false;
					break;
				}
			}
		}
		if (addIt) {
			currentMessagesArrays.add(cM);
		}
	}

	public ArrayList<ChatMessage> getMessages() {
		return currentMessagesArrays;
	}

	/**
	 * Records the room name, builds a new room object, removes any earlier listener, attaches a
	 * new listener, then joins as the local part of the user id with history capped by
	 * max_chat_history_messages. The room becomes the application's shared room only after a
	 * successful join.
	 */
	public void joinChatGroup(String XMPPRoomConference, final XMPPConnection connection) {
		MultiUserChat mUC = ((BupaGroundMilesApp) getApplicationContext()).getMultiUserChat();
		Log.d(TAG, "JOINING CHAT GROUP: " + XMPPRoomConference + "\n isConnected: " + connection.isConnected() + "\n isAuthenticated: "
				+ connection.isAuthenticated() + "\n user: " + connection.getUser() + "\n mUC is null: " + (mUC == null));
		currentXMPPRoomConference = XMPPRoomConference;

		final MultiUserChat mUC0 = new MultiUserChat(connection, XMPPRoomConference);

		try {
			// Join muc
			clearCurrentGroupPackageListener();

			DiscussionHistory history = new DiscussionHistory();
			history.setMaxStanzas(getResources().getInteger(R.integer.max_chat_history_messages));

			// Room-to-last-seen packet ids live in the parameters. A room joined for the first
			// time is stored with an empty id, which the listener treats as nothing unread.
			Hashtable<String, String> lastMessagesForGroups = (Hashtable<String, String>) getSerializableParameter(PARAMETERS.HT_LAST_MESSAGE_SEEN_ID);
			if (lastMessagesForGroups == null)
				lastMessagesForGroups = new Hashtable<String, String>();

			String currentIDTemp = "";
			if (lastMessagesForGroups.containsKey(mUC0.getRoom())) {
				currentIDTemp = lastMessagesForGroups.get(mUC0.getRoom());
			} else {
				lastMessagesForGroups.put(mUC0.getRoom(), currentIDTemp);
				setParameter(PARAMETERS.HT_LAST_MESSAGE_SEEN_ID, lastMessagesForGroups);
			}

			final String currentID = currentIDTemp;

			Log.d(TAG, "Loader Listener: " + currentID);
			try {
				PacketListener currentGroupPackageListener = new PacketListener() {

					@Override
					public void processPacket(Packet packet) {

						org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
						if (message.getBody() != null) {

							Date dateOfMessage = getDatePrinted(packet);

							String dayFromMessage = XMPPConnectionUtils.getDayFromDate(dateOfMessage);

							// Inserts a centered day label before the first message of each new
							// day; lastChatDate is kept on the activity, across rooms.
							if (dayFromMessage != "" && !dayFromMessage.equalsIgnoreCase(lastChatDate)) {
								ChatMessage cM = new ChatMessage();
								cM.setAligned(ChatMessage.MESSAGE_TYPE.CENTERED);
								cM.setMessage(dayFromMessage);
								addMessage(cM);

								lastChatDate = dayFromMessage;
							}

							// The sender is the room nickname after "/" in the from address.
							// Comparing it with the part of the user id before "@" separates other
							// people's messages from the user's own.
							String fromName = message.getFrom().split("/")[1];

							if (!fromName.equalsIgnoreCase(connection.getUser().split("@")[0])) {
								Log.d(TAG, "loadInBackground.NotMe.processPacket: Got OutSide text [" + message.getBody() + "] from ["
										+ message.getFrom().split("/")[1] + "] ID: " + message.getPacketID());

								ChatMessage cM = new ChatMessage();
								cM.setAligned(ChatMessage.MESSAGE_TYPE.LEFT_ALIGNED);
								cM.setMessage(message.getBody());
								cM.setSender(fromName);
								cM.setPackageId(message.getPacketID());
								if (dateOfMessage == null) {
									cM.setHourMessage(XMPPConnectionUtils.getCurrentHour());
								} else {
									cM.setHourMessage(XMPPConnectionUtils.getHourFromDate(dateOfMessage));
								}

								addMessage(cM);

								// Each message from someone else raises the count, and reaching
								// the last seen id resets it to 0, so after history replay only
								// later messages count. Example: history m1..m5 with m3 last seen
								// gives 0 after m3, then 2. With no saved id, every message resets
								// the count to 0.
								setUnreadMessages((getUnreadMessages() + 1));
								if (message.getPacketID().equals(currentID)) {
									setUnreadMessages(0);
								} else if (currentID.equals("")) {
									setUnreadMessages(0);
								}
							} else {
								Log.d(TAG, "loadInBackground.Me.processPacket: Got OutSide text [" + message.getBody() + "] from ["
										+ message.getFrom().split("/")[1] + "]");
								ChatMessage cM = new ChatMessage();
								cM.setAligned(ChatMessage.MESSAGE_TYPE.RIGHT_ALIGNED);
								cM.setMessage(message.getBody());
								cM.setSender(message.getFrom().split("/")[1]);

								if (dateOfMessage == null) {
									cM.setHourMessage(XMPPConnectionUtils.getCurrentHour());
								} else {
									cM.setHourMessage(XMPPConnectionUtils.getHourFromDate(dateOfMessage));
								}

								addMessage(cM);

							}

						}
					}
				};

				// Stored before it is added, so clearCurrentGroupPackageListener can remove it
				// later.
				setCurrentGroupPackageListener(currentGroupPackageListener);
				mUC0.addMessageListener(currentGroupPackageListener);

			} catch (Exception listenerException) {
				listenerException.printStackTrace();
			}

			// Joined only now that the listener is in place: the room replays its history right
			// after the join.
			Log.d(TAG, "JOINING AS: " + connection.getUser().split("@")[0]);
			mUC0.join(connection.getUser().split("@")[0], null, history, SmackConfiguration.getDefaultPacketReplyTimeout());

			Log.e(TAG, "muc joined");

			((BupaGroundMilesApp) getApplicationContext()).setMultiUserChat(mUC0);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "muc not joined", e);
		}
	}

	/**
	 * Returns the stamp from the jabber:x:delay extension, or null when the packet has none or the
	 * lookup fails; callers then fall back to the current hour.
	 */
	protected Date getDatePrinted(Packet packet) {
		DelayInformation inf = null;
		try {
			inf = (DelayInformation) packet.getExtension("x", "jabber:x:delay");
		} catch (Exception e) {
			Log.e(TAG, "error recovering data", e);
		}
		Date res = null;
		if (inf != null) {
			res = inf.getStamp();
		}
		return res;
	}

	/**
	 * Created with the activity on the main thread, so setUnreadMessages can post view updates
	 * there from other threads.
	 */
	Handler	updateMessageCountHandler	= new Handler();

	private PacketListener	currentGroupPackageListener;

	/**
	 * Replaces the listener on the already-joined shared room without rejoining. Unlike the join
	 * listener, it adds no date separators. Messages from others mark the room seen when the chat
	 * screen is visible and otherwise raise the unread count. The user's own messages are added
	 * only when the chat screen is not visible.
	 */
	public void setNewMUCListener() {
		Log.e(TAG, "NEW MUC LISTENER");
		MultiUserChat mUC = ((BupaGroundMilesApp) getApplicationContext()).getMultiUserChat();
		clearCurrentGroupPackageListener();
		if (mUC != null) {
			Hashtable<String, String> lastMessagesForGroups = (Hashtable<String, String>) getSerializableParameter(PARAMETERS.HT_LAST_MESSAGE_SEEN_ID);
			if (lastMessagesForGroups == null)
				lastMessagesForGroups = new Hashtable<String, String>();

			String currentIDTemp = "";
			if (lastMessagesForGroups.containsKey(mUC.getRoom())) {
				currentIDTemp = lastMessagesForGroups.get(mUC.getRoom());
			} else {
				lastMessagesForGroups.put(mUC.getRoom(), currentIDTemp);
				setParameter(PARAMETERS.HT_LAST_MESSAGE_SEEN_ID, lastMessagesForGroups);
			}

			final String currentID = currentIDTemp;

			Log.d(TAG, "Fragment Listener: " + currentID);

			final MultiUserChat mUCTemp = mUC;
			final PacketListener currentGroupPackacgeListener = new PacketListener() {

				@Override
				public void processPacket(Packet packet) {
					org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
					if (message.getBody() != null) {

						Date dateOfMessage = getDatePrinted(packet);

						String fromName = message.getFrom().split("/")[1];
						final XMPPConnection connection = ((BupaGroundMilesApp) getApplicationContext()).getConnection();
						if (!fromName.equalsIgnoreCase(connection.getUser().split("@")[0])) {

							ChatMessage cM = new ChatMessage();
							cM.setAligned(ChatMessage.MESSAGE_TYPE.LEFT_ALIGNED);
							cM.setMessage(message.getBody());
							cM.setPackageId(message.getPacketID());
							cM.setSender(fromName);

							if (dateOfMessage == null) {
								cM.setHourMessage(XMPPConnectionUtils.getCurrentHour());
							} else {
								cM.setHourMessage(XMPPConnectionUtils.getHourFromDate(dateOfMessage));
							}

							addMessage(cM);

							ChatFragment fragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getSimpleName());
							if (fragment != null && fragment.isVisible() && fragment.isAdded() && !fragment.isDetached()) {
								Log.d(TAG, "Chat Fragment mUC.processPacket: Got OutSide text [" + message.getBody() + "] from ["
										+ message.getFrom().split("/")[1] + "] ID: " + message.getPacketID());
								fragment.updateList();

								// Saving this packet id as last seen makes a later rejoin reset
								// the unread count at this message.
								Hashtable<String, String> lastMessagesForGroups = (Hashtable<String, String>) getSerializableParameter(PARAMETERS.HT_LAST_MESSAGE_SEEN_ID);
								lastMessagesForGroups.put(mUCTemp.getRoom(), message.getPacketID());
								setParameter(PARAMETERS.HT_LAST_MESSAGE_SEEN_ID, lastMessagesForGroups);
							} else {
								Log.d(TAG, "MyGroupMilesFragment mUC.processPacket: Got OutSide text [" + message.getBody() + "] from ["
										+ message.getFrom().split("/")[1] + "] ID: " + message.getPacketID());
								setUnreadMessages((getUnreadMessages() + 1));
								if (message.getPacketID().equals(currentID)) {
									setUnreadMessages(0);
								} else if (currentID.equals("")) {
									setUnreadMessages(0);
								}
								if (fragment != null) {
									fragment.updateList();
								}
							}
						} else {
							Log.d(TAG, "MyGroupMilesFragment mUC.Me.processPacket: Got OutSide text [" + message.getBody() + "] from ["
									+ message.getFrom().split("/")[1] + "] ID: " + message.getPacketID());

							ChatMessage cM = new ChatMessage();
							cM.setAligned(ChatMessage.MESSAGE_TYPE.RIGHT_ALIGNED);
							if (dateOfMessage == null) {
								cM.setHourMessage(XMPPConnectionUtils.getCurrentHour());
							} else {
								cM.setHourMessage(XMPPConnectionUtils.getHourFromDate(dateOfMessage));
							}
							cM.setSender(message.getFrom().split("/")[1]);
							cM.setMessage(message.getBody());

							ChatFragment fragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getSimpleName());
							if (fragment == null || !fragment.isVisible() || !fragment.isAdded() || fragment.isDetached()) {
								addMessage(cM);
							}

						}
					}
				}
			};

			mUC.addMessageListener(currentGroupPackacgeListener);
			setCurrentGroupPackageListener(currentGroupPackacgeListener);

		}
	}

	public void setCurrentGroupPackageListener(PacketListener currentGroupPackageListener) {
		this.currentGroupPackageListener = currentGroupPackageListener;
	}

	public PacketListener getCurrentGroupPackageListener() {
		return currentGroupPackageListener;
	}

	/**
	 * Removes the listener from the room currently stored on the application, which must be the
	 * room it was added to. The field is nulled even when there is no room or removal fails.
	 */
	public void clearCurrentGroupPackageListener() {
		MultiUserChat mUC = ((BupaGroundMilesApp) getApplicationContext()).getMultiUserChat();
		if (mUC != null && currentGroupPackageListener != null) {
			try {
				mUC.removeMessageListener(currentGroupPackageListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		currentGroupPackageListener = null;
	}

	private int	unreadMessagesCount;

	/**
	 * Stores the count and posts the text update to the main-thread handler, so callers on other
	 * threads can use it. The reference is checked again inside the post, since the view may be
	 * gone by then.
	 */
	public void setUnreadMessages(int unreadMessagesCount) {
		this.unreadMessagesCount = unreadMessagesCount;
		if (textViewReference != null && textViewReference.get() != null) {
			updateMessageCountHandler.post(new Runnable() {

				@Override
				public void run() {
					if (textViewReference != null && textViewReference.get() != null) {
						textViewReference.get().setText(getUnreadMessages() + "");
					}
				}
			});
		}
	}

	public int getUnreadMessages() {
		return unreadMessagesCount;
	}

	/**
	 * Saves the packet id of the last message in the list as the room's last seen id, provided the
	 * room is joined and that message has an id; otherwise the map is saved unchanged. Example: a
	 * list ending in the user's own message, which has no id, keeps the old value.
	 */
	public void updateLastSeenMessage() {
		Hashtable<String, String> lastSeenMessages = (Hashtable<String, String>) getSerializableParameter(PARAMETERS.HT_LAST_MESSAGE_SEEN_ID);

		if (lastSeenMessages == null)
			lastSeenMessages = new Hashtable<String, String>();
		final MultiUserChat mUC = ((BupaGroundMilesApp) getApplicationContext()).getMultiUserChat();
		if (mUC != null && mUC.isJoined()) {
			if (currentMessagesArrays.size() > 0) {
				if (mUC.getRoom() != null && currentMessagesArrays.get(currentMessagesArrays.size() - 1) != null
						&& currentMessagesArrays.get(currentMessagesArrays.size() - 1).getPackageId() != null) {
					lastSeenMessages.put(mUC.getRoom(), currentMessagesArrays.get(currentMessagesArrays.size() - 1).getPackageId());
				}
			}
		}

		setParameter(BupaGroundMilesApp.PARAMETERS.HT_LAST_MESSAGE_SEEN_ID, lastSeenMessages);
	}

	public void setReferenceForFuture(WeakReference<TextView> textViewReference) {
		this.textViewReference = textViewReference;
	}

	public void goToSecondSamsungTutorial() {
		navigateLowLevelContentFragment(new SamsungTutorial2(), getString(R.string.tutorial_samsung_bupa_title), SamsungTutorial2.class.getSimpleName());
	}

	/**
	 * Unwinds to the bottom screen first, so selecting groups replaces a clean stack.
	 */
	public void goToGroups() {
		navigateBackToMain();
		selectItem(DRAWER_POSITIONS.MY_GROUPS);
	}

	/**
	 * Strips spaces and apostrophes only. Example: "Walk It's On" becomes "WalkItsOn".
	 */
	private String removeSpecialCharacters(String name) {
		return name.replace(" ", "").replace("'", "");
	}

	/**
	 * Finds the id's index in the group challenge list and compares it with the resource
	 * threshold. Example: with threshold 3, index 4 is individual and index 2 is not. An id not in
	 * the list keeps index -1.
	 */
	private boolean findIfIsIndividual(int id, Context context) {
		boolean individual = false;

		int idPosition = -1;

		int[] idArray = context.getResources().getIntArray(R.array.group_challenges_id);
		for (int i = 0; i < idArray.length; i++) {
			if (id == idArray[i]) {
				idPosition = i;
				break;
			}
		}

		// challenges after the last group one are individual
		if (idPosition > context.getResources().getInteger(R.integer.group_challenge_last_not_individual)) {
			individual = true;
		}

		return individual;
	}

	/**
	 * Shows the loading dialog and blocks its dismissal, then posts the group to refreshMyGroup
	 * with what set to 1 for goToMore and 0 otherwise. It then shows the invite dialog, whose OK
	 * button shares a challenge invitation. A JSON failure while building the text posts a refresh
	 * with goToMore true instead.
	 */
	public void forceRefreshMyGroupMyMilesFragment(final Group currentGroup, boolean goToMore, final ChallengeDialogAdapter.ChallengeDialogHolder holder) {
		showLoadingDialog();
		// Reset only by the refreshMyGroup handler when no group pager is attached.
		ABLE_TO_DISMISS = false;
		Message mesg = new Message();
		mesg.obj = currentGroup;
		mesg.what = goToMore ? 1 : 0;
		refreshMyGroup.sendMessage(mesg);
		//Show the dialog with the options
		final MessageDialog mD = new MessageDialog(this);
		mD.setMessage(getString(R.string.challenge_dialog_invite_body));
		mD.setCancelButtonLabelMessage(getString(R.string.challenge_dialog_skip));
		mD.setOkButtonLabelMessage(getString(R.string.challenge_dialog_invite_title));
		mD.setDismissButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					mD.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		mD.enableCancelButton(true);
		mD.setOkButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					mD.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// create intent to share the invitation
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");

				try {
					// The share text uses the challenge name stripped of spaces and apostrophes, a
					// group or individual label derived from the challenge id, and the group token
					// both inside the link text and on its own.
					String formatedChallengeName = removeSpecialCharacters(holder.data.getString("challenge_name"));
					boolean isIndividual = findIfIsIndividual(holder.data.getInt("challenge_id"), NavDrawerActivity.this);
					
					String appLink = ""+currentGroup.getToken()+" "+getString(R.string.share_link);
					
					String groupToken = currentGroup.getToken();

					String normalText = getString(R.string.share_badge_challenge_twitter, formatedChallengeName, isIndividual ? getString(R.string.share_badge_challenge_individual) : getString(R.string.share_badge_challenge_group),appLink, groupToken);
					doConditionalSharing(intent, normalText);
				} catch (JSONException e) {
					e.printStackTrace();
					refreshMyGroupMyMilesFragment(currentGroup, true);
				}
			}
		});
		mD.show();
		
	}

	private void doConditionalSharing(Intent intent, String normalText) {

		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
		intent.putExtra(Intent.EXTRA_TEXT, normalText);

		Intent chooser = Intent.createChooser(intent, getString(R.string.badges_share_title));
		startActivity(chooser);

	}

	/**
	 * Handles messages on the main thread where the activity was built. With the group pager
	 * attached, it switches the pager to the challenge view, passing true when what is 1;
	 * otherwise it lifts ABLE_TO_DISMISS and closes the loading dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler	refreshMyGroup	= new Handler() {
										@Override
										public void handleMessage(Message msg) {
											showLoadingDialog();
											Bundle args = new Bundle();
											args.putSerializable("group", (Group) msg.obj);

											MyGroupMilesPagerFragment	mGMPG	= (MyGroupMilesPagerFragment) getSupportFragmentManager().findFragmentByTag(
																						MyGroupMilesPagerFragment.class.getSimpleName());
											if (mGMPG != null) {
												mGMPG.changeToChallenge(msg.what == 1);
											}else{
												ABLE_TO_DISMISS = true;
												dismissLoadingDialog();
											}
										}

									};

	/**
	 * Same refresh as forceRefreshMyGroupMyMilesFragment, but it leaves ABLE_TO_DISMISS alone and
	 * shows no invite dialog.
	 */
	public void refreshMyGroupMyMilesFragment(Group currentGroup, boolean goToMore) {

		showLoadingDialog();
		Message mesg = new Message();
		mesg.obj = currentGroup;
		mesg.what = goToMore ? 1 : 0;
		refreshMyGroup.sendMessage(mesg);
	}

	/**
	 * Switches the attached group pager to its no-challenge view; does nothing without a pager.
	 */
	public void endChallengeMyGroupMyMilesFragment(Group currentGroup) {

		Bundle args = new Bundle();
		args.putSerializable("group", currentGroup);

		MyGroupMilesPagerFragment mGMPG = (MyGroupMilesPagerFragment) getSupportFragmentManager().findFragmentByTag(
				MyGroupMilesPagerFragment.class.getSimpleName());
		if (mGMPG != null) {
			mGMPG.changeToNoChallenge();
		}
	}

	/**
	 * Closes any loading dialog, then offers to open the group. OK dismisses the dialog and calls
	 * goToSpecificGroup; the cancel button carries the okay label.
	 */
	public void showGroupChallengeDialog(String groupName, final int groupID) {

		dismissLoadingDialog();
		final MessageDialog confirmationDialog = getMessageDialog();
		confirmationDialog.setMessage(getString(R.string.challenge_25_complete_body));
		confirmationDialog.setHeader(groupName);
		confirmationDialog.setOkButtonLabelMessage(getString(R.string.challenge_25_go_to_group));
		confirmationDialog.setCancelButtonLabelMessage(getString(R.string.dialog_okay));

		confirmationDialog.setDismissable(true);
		confirmationDialog.enableCancelButton(true);
		confirmationDialog.setOkButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();

				goToSpecificGroup(groupID);
			}

		});
		confirmationDialog.show();
	}

	/**
	 * Signed-in users get a new groups fragment with targetGroupID as a top-level screen, titled
	 * with the third drawer title. Anonymous users get the login chooser, exactly as in
	 * selectItem.
	 */
	protected void goToSpecificGroup(int groupID) {
		if (!getUser_2().isUserAnonymous()) {
			MyGroupsFragment GF = new MyGroupsFragment();
			Bundle args = new Bundle();
			args.putInt("targetGroupID", groupID);
			GF.setArguments(args);
			navigateContentFragment(GF, navDrawerTitles.get(2), MyGroupsFragment.class.getSimpleName());

		} else {
			LoginSelectOptionFragment lSOF = new LoginSelectOptionFragment();
			Bundle args = new Bundle();
			args.putInt("navigateTo", MyGroupsFragment.class.getSimpleName().hashCode());
			lSOF.setArguments(args);
			navigateLowLevelContentFragment(lSOF, getString(R.string.login_select_option_fragment_title), NAV_CONTENT_TYPE.LOGIN.name());
			mDrawerLayout.closeDrawer(drawerMenu);

		}
	}

	/**
	 * Hands the update to sideBarUpdateHandler, so the drawer rebuild runs through the main-thread
	 * handler.
	 */
	private SideBarReceiver	sideBarReceiver	= new SideBarReceiver();

	private class SideBarReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			sideBarUpdateHandler.sendEmptyMessage(0);
		}

	}

	Handler	sideBarUpdateHandler	= new Handler() {

										@Override
										public void handleMessage(android.os.Message msg) {
											updateSideBar();
										};

									};

	/**
	 * Rebuilds the titles, icons and adapter from scratch. With side-bar info, its title is
	 * inserted before the last entry and the side-bar icon array is used. Example: titles [..., X,
	 * Settings] become [..., X, side-bar title, Settings]. mDrawerList must already be bound, so
	 * this runs after initViews has found it.
	 */
	protected void updateSideBar() {
		SideBarInfo sBI = (SideBarInfo) getSerializableParameter(PARAMETERS.SIDE_BAR_INFO);
		if (sBI != null) {
			// true to add sidebar option
			navDrawerTitles = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.main_activity_drawer_titles)));
			menuListIcons = getResources().obtainTypedArray(R.array.navigation_drawer_sidebar_icon_items);
			navDrawerTitles.add(navDrawerTitles.size() - 1, sBI.getTitle());
			mMenuAdapter = new MenuListAdapter(this, navDrawerTitles, menuListIcons);
		} else {
			navDrawerTitles = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.main_activity_drawer_titles)));
			menuListIcons = getResources().obtainTypedArray(R.array.navigation_drawer_icon_items);
			mMenuAdapter = new MenuListAdapter(this, navDrawerTitles, menuListIcons);
		}
		mDrawerList.setAdapter(mMenuAdapter);
		mMenuAdapter.notifyDataSetChanged();
	}

	public void goToHeartAgeFragment2() {
		navigateLowLevelContentFragment(HeartAgeTakeTestFragment2.newInstance(""), getString(R.string.heart_age_test_title),
				HeartAgeTakeTestFragment2.class.getSimpleName());
	}

	public void goToHeartAgeFragment3() {
		navigateLowLevelContentFragment(HeartAgeTakeTestFragment3.newInstance(""), getString(R.string.heart_age_test_title),
				HeartAgeTakeTestFragment3.class.getSimpleName());
	}

	/**
	 * Checks the heart-age row, closes the drawer, and navigates to a heart-age pager with a
	 * cleared stack, resetting the title. It then calls selectItem for the same position, which
	 * navigates to another heart-age pager through navigateContentFragment.
	 */
	public void goToMyProgress() {
		final DRAWER_POSITIONS position = DRAWER_POSITIONS.HEART_AGE;
		if (navDrawerTitles.size() < 9 && position == DRAWER_POSITIONS.SETTINGS) {
			mDrawerList.setItemChecked(7, true);
		} else {
			mDrawerList.setItemChecked(position.ordinal(), true);
		}
		mDrawerLayout.closeDrawer(drawerMenu);
		navigateTo(new HeartAgeVerticalPager(), R.id.content_frame,
				new FragmentNavigator().setTag(HeartAgeVerticalPager.class.getSimpleName()).setNoHistoryForCurrent(true).setNavigationType(FragmentNavigator.NAVIGATION_TYPE.CLEARING_STACK));
		titleStack.clear();
		titleStack.add(navDrawerTitles.get(position.ordinal()));
		setABSTitle(navDrawerTitles.get(position.ordinal()));
		selectItem(position);
	}

	public void setAbsTitleText(String title) {
		absTitle.setText(title);
	}

}
