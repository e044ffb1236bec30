/*
 * Loads one group's miles data through a loader and shows either today's or total figures in a
 * child fragment that it swaps in on each redraw. onCreate calls initVars, which reads the "group"
 * argument and, if online, starts the GET_GROUP_DETAILS loader. onLoadFinished caches the response
 * in adapterData and redraws from it. The radio buttons then switch the view type and redraw from
 * that cached response without fetching again. changeToChallenge re-fetches and can open the
 * invite screen through goToMoreHandler once data arrives, while changeToNoChallenge clears the
 * active challenge locally; the options menu's more item opens the same invite screen.
 */
package com.solrara.groundmiles.mygroups;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.BaseApplication;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.model.Challenge;
import com.solrara.groundmiles.model.Group;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.mygroups.data.AsynctaskLoaderGetGroupInfo;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.MessageDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupMilesPagerFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<JSONObject> {

	/**
	 * TODAY makes redrawFragment pass the response's "today" section to the child fragment, TOTAL
	 * its "total" section.
	 */
	public enum MY_ACTIVITY_VIEW_TYPE {
		TODAY, TOTAL
	};

	/**
	 * Loader id that both onCreateLoader and onLoadFinished switch on.
	 */
	private static final int GET_GROUP_DETAILS = 0;

	/**
	 * Defaults to TODAY, so the first redraw shows today's figures unless setViewType runs before
	 * it.
	 */
	private MY_ACTIVITY_VIEW_TYPE viewType = MY_ACTIVITY_VIEW_TYPE.TODAY;
	private Challenge activeChallenge;
	/**
	 * Passed to the invite screen as a JSON string; the constructor and onLoadFinished keep it
	 * non-null.
	 */
	private JSONArray completedChallenges;
	private Group group;
	/**
	 * Length of the today.data.users array in the latest response; 0 until a load finishes.
	 */
	private int membersCount;

	private RadioGroup rGMyGroupMilesTypeContainer;
	private RadioButton rBMyGroupMilesTypeToday;
	private RadioButton rBMyGroupMilesTypeTotal;

	/**
	 * Last full response, reused by initViews and the radio listeners; null until the first load
	 * finishes.
	 */
	private JSONObject adapterData;
	/**
	 * Set by changeToChallenge(true); onLoadFinished clears it and posts to goToMoreHandler so
	 * navigation happens only after fresh data has arrived.
	 */
	private boolean goToMore;

	public MY_ACTIVITY_VIEW_TYPE getViewType() {
		return viewType;
	}

	public void setViewType(MY_ACTIVITY_VIEW_TYPE viewType) {
		this.viewType = viewType;
	}

	/**
	 * Sets no arguments, yet initVars reads "group" from getArguments() in onCreate, so the caller
	 * must set that bundle before the fragment is added.
	 */
	public static MyGroupMilesPagerFragment newInstance(final String title) {
		final MyGroupMilesPagerFragment f = new MyGroupMilesPagerFragment();
		return f;
	}

	public MyGroupMilesPagerFragment() {
		this.goToMore = false;
		// Starting with an empty array lets the more-menu handler call toString before any load
		// has finished.
		this.completedChallenges = new JSONArray();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockFragment#onPrepareOptionsMenu(com.actionbarsherlock
	 * .view.Menu)
	 */
	@Override
	public void onPrepareOptionsMenu(final Menu menu) {

		menu.clear();
		// The more item appears only when this group's id differs from the activity's
		// INT_SAMSUNG_GROUP_ID integer parameter (default -1); this.group must already be set by
		// initVars.
		if (this.getActivity() != null
				&& ((NavDrawerActivity) this.getActivity()).getIntegerParameter(
						BupaGroundMilesApp.PARAMETERS.INT_SAMSUNG_GROUP_ID, -1) != this.group.getId()) {
			((SherlockFragmentActivity) this.getActivity()).getSupportMenuInflater().inflate(R.menu.menu_more, menu);
			final Menu m = menu;
			final MenuItem item = menu.findItem(R.id.more_group);
			View view = item.getActionView();
			// A custom action view does not select its menu item by itself, so the click is
			// forwarded through performIdentifierAction, which ends in onOptionsItemSelected with
			// R.id.more_group.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m.performIdentifierAction(item.getItemId(), 0);
				}
			});
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {

			case R.id.more_group:
				// Builds the invite screen's arguments; activeChallenge is added only when known,
				// and completedChallenges travels as its JSON string.
				final Bundle args = new Bundle();

				args.putInt("groupOrigin", MyGroupsInviteFriendsFragment.GROUP_ORIGIN.ALREADY_JOINED.ordinal());
				args.putInt("membersCount", this.membersCount);
				args.putSerializable("group", this.group);
				if (this.activeChallenge != null)
					args.putSerializable("activeChallenge", this.activeChallenge);
				args.putString("completedChallenges", this.completedChallenges.toString());

				final MyGroupsInviteFriendsFragment mGIFF = new MyGroupsInviteFriendsFragment();
				mGIFF.setArguments(args);

				((NavDrawerActivity) this.getActivity()).navigateLowLevelContentFragment(mGIFF,
						this.getString(R.string.group_info_title), MyGroupsInviteFriendsFragment.class.getSimpleName());
				flag = true;
				break;

			default:
				flag = super.onOptionsItemSelected(item);
				break;
		}
		return flag;
	}


	private void initVars() {
		// Shows the loading dialog before checking connectivity; both the offline branch here and
		// onLoadFinished dismiss it.
		this.group = (Group) this.getArguments().getSerializable("group");
		((NavDrawerActivity) this.getActivity()).showLoadingDialog();
		final Bundle args = new Bundle();
		args.putInt("group_id", this.group.getId());
		if (((BaseApplication) this.getActivity().getApplicationContext()).isConnectedToInternet()) {
			if (this.getActivity() != null) {
				final User user = (User) ((NavDrawerActivity) this.getActivity())
						.getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
				// Marks the request as the owner's when the group's users id equals the signed-in
				// user's numeric id, e.g. user id "42" and getUsersId() 42 give owner=true.
				if (user != null && this.group.getUsersId() == Integer.parseInt(user.getId()))
					args.putBoolean("owner", true);
			}
			// restartLoader drops any previous GET_GROUP_DETAILS loader, so a new fetch runs with
			// these arguments.
			getLoaderManager().restartLoader(GET_GROUP_DETAILS, args, this);
		}
		else {
			MessageDialog msgDialog = null;
			// Takes the message dialog from whichever of the two activity types hosts the
			// fragment.
			if (this.getActivity() instanceof NavDrawerActivity)
				msgDialog = ((NavDrawerActivity) this.getActivity()).getMessageDialog();
			else if (this.getActivity() instanceof InitActivity)
				msgDialog = ((InitActivity) this.getActivity()).getMessageDialog();

			msgDialog.setMessage(getString(R.string.no_internet));
			((NavDrawerActivity) this.getActivity()).dismissLoadingDialog();
			msgDialog.show();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initVars();
		this.setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.my_group_miles_pager_fragment, container, false);

		// Views must be found before initListeners attaches to the radio buttons.
		this.initViews(v);
		this.initListeners();
		return v;
	}

	private void initViews(final View v) {
		// When the view is recreated after a load, the child fragment is redrawn at once from the
		// cached response.
		if (this.adapterData != null)
			try {
				Log.e(MyGroupMilesPagerFragment.class.getSimpleName(),
						"InitViews AdapterData: " + this.adapterData.toString());
				this.redrawFragment(this.adapterData);
			}
			catch (final JSONException e) {
				e.printStackTrace();
			}
			catch (final NullPointerException e) {
				e.printStackTrace();
			}

		this.rBMyGroupMilesTypeToday = (RadioButton) v.findViewById(R.id.rBMyGroupMilesTypeToday);
		this.rBMyGroupMilesTypeTotal = (RadioButton) v.findViewById(R.id.rBMyGroupMilesTypeTotal);

		this.rGMyGroupMilesTypeContainer = (RadioGroup) v.findViewById(R.id.rGMyGroupMilesTypeContainer);
		// The today/total switch is shown only when there is no active challenge with a name; a
		// named active challenge hides it.
		if (this.activeChallenge == null || this.activeChallenge.getName() == null)
			this.rGMyGroupMilesTypeContainer.setVisibility(View.VISIBLE);
		else
			this.rGMyGroupMilesTypeContainer.setVisibility(View.GONE);
	}

	private void initListeners() {
		this.rBMyGroupMilesTypeToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// Checking one button also unchecks the other, so only the checked callback
				// redraws, giving one redraw per switch.
				if (isChecked) {
					MyGroupMilesPagerFragment.this.setViewType(MY_ACTIVITY_VIEW_TYPE.TODAY);
					try {
						MyGroupMilesPagerFragment.this.redrawFragment(MyGroupMilesPagerFragment.this.adapterData);
					}
					catch (final JSONException e) {
						e.printStackTrace();
					}
					catch (final NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
		});
		this.rBMyGroupMilesTypeTotal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if (isChecked) {
					MyGroupMilesPagerFragment.this.setViewType(MY_ACTIVITY_VIEW_TYPE.TOTAL);
					try {
						// Redraws only once a response is cached; before that, the view type is
						// just stored for the first redraw.
						if (MyGroupMilesPagerFragment.this.adapterData != null)
							MyGroupMilesPagerFragment.this.redrawFragment(MyGroupMilesPagerFragment.this.adapterData);
					}
					catch (final JSONException e) {
						e.printStackTrace();
					}
					catch (final NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * @param data
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	protected void redrawFragment(final JSONObject data) throws JSONException, NullPointerException {
		// Both sections are required: getJSONObject throws JSONException when either is missing,
		// which callers catch.
		final JSONObject todayData = data.getJSONObject("today");
		final JSONObject totalData = data.getJSONObject("total");
		// get throws if the key is absent, and the cast needs the loader to have stored a
		// Challenge object under it rather than JSON.
		final Challenge activeChallenge = (Challenge) data.get("activeChallenge");
		JSONObject allChallenges = new JSONObject();
		// allChallenges is optional and falls back to an empty object.
		if (data.has("allChallenges"))
			allChallenges = data.getJSONObject("allChallenges");

		// Without an activity, the child fragment is not touched.
		if (this.getActivity() != null) {
			// A new MyGroupMilesFragment is built on every redraw and replaces whatever sits in
			// rLFragmentMiles.
			final MyGroupMilesFragment frg = new MyGroupMilesFragment();
			frg.setViewType(this.getViewType());
			try {
				if (this.getViewType() == MY_ACTIVITY_VIEW_TYPE.TODAY)
					frg.setData(todayData, ((NavDrawerActivity) this.getActivity()).getUser_2(), this.group,
							allChallenges, activeChallenge);
				else
					frg.setData(totalData, ((NavDrawerActivity) this.getActivity()).getUser_2(), this.group,
							allChallenges, activeChallenge);
			}
			catch (final JSONException e) {
				e.printStackTrace();
			}
			final FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
			transaction.replace(R.id.rLFragmentMiles, frg);
			// commitAllowingStateLoss lets redraws run from loader callbacks even after state was
			// saved; executePendingTransactions applies the replace immediately.
			transaction.commitAllowingStateLoss();
			this.getChildFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public Loader<JSONObject> onCreateLoader(final int id, final Bundle args) {
		// Only GET_GROUP_DETAILS produces a loader, sending group_id and the owner flag; other
		// ids, or a failing JSON put, return null.
		switch (id) {
			case GET_GROUP_DETAILS:
				try {
					final JSONObject data = new JSONObject();
					data.put("group_id", args.getInt("group_id"));
					final boolean owner = args.getBoolean("owner", false);
					return new AsynctaskLoaderGetGroupInfo(this.getActivity(), data, this.getActivity(), owner);
				}
				catch (final JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
		return null;
	}

	@Override
	public void onLoadFinished(final Loader<JSONObject> loader, final JSONObject responseData) {
		final int id = loader.getId();
		// Each loader is destroyed after its result, so the next fetch goes through restartLoader
		// with new arguments.
		this.getLoaderManager().destroyLoader(loader.getId());

		if (responseData != null) {
			MessageDialog msgDialog;
			switch (id) {
				case GET_GROUP_DETAILS:
					try {
						// For example, three entries in today.data.users make membersCount 3; a
						// missing level throws JSONException and shows the server error dialog.
						membersCount = responseData.getJSONObject("today").getJSONObject("data").getJSONArray("users")
								.length();
						this.adapterData = responseData;
						this.redrawFragment(responseData);

						// opt returns null when the key is absent, which leaves the switch
						// visible.
						this.activeChallenge = (Challenge) responseData.opt("activeChallenge");
						if (this.activeChallenge == null || this.activeChallenge.getName() == null)
							this.rGMyGroupMilesTypeContainer.setVisibility(View.VISIBLE);
						else
							this.rGMyGroupMilesTypeContainer.setVisibility(View.GONE);

						// Runs after redraw and the member count update, so the invite screen gets
						// the fresh count.
						if (this.goToMore) {
							this.goToMore = false;
							this.goToMoreHandler.sendEmptyMessage(0);
						}

						// A missing or non-array value is replaced by an empty array to keep the
						// field non-null.
						this.completedChallenges = responseData.optJSONArray("completedChallenges");
						if (this.completedChallenges == null)
							this.completedChallenges = new JSONArray();

					}
					catch (final JSONException e) {
						e.printStackTrace();
						msgDialog = ((NavDrawerActivity) this.getActivity()).getMessageDialog();
						msgDialog.setMessage(this.getString(R.string.error_message_group_server));
						msgDialog.show();
					}
					catch (final NullPointerException e) {
						e.printStackTrace();
						msgDialog = ((NavDrawerActivity) this.getActivity()).getMessageDialog();
						msgDialog.setMessage(this.getString(R.string.error_message_group_server));
						msgDialog.show();
					}
					break;

				default:
					break;
			}
		}
		else {
			final MessageDialog msgDialog = ((NavDrawerActivity) this.getActivity()).getMessageDialog();
			msgDialog.setMessage(this.getString(R.string.error_message_group_server));
			msgDialog.show();
		}
		// The flag is set, and the loading dialog dismissed, after every outcome: success, parse
		// error or null response.
		NavDrawerActivity.ABLE_TO_DISMISS = true;
		((NavDrawerActivity) this.getActivity()).dismissLoadingDialog();
	}

	@Override
	public void onLoaderReset(final Loader<JSONObject> loader) {
	}

	/**
	 * Re-fetches group details; passing true also opens the invite screen once the result has been
	 * handled.
	 */
	public void changeToChallenge(final boolean goToMore) {
		if (this.getActivity() != null) {
			((NavDrawerActivity) this.getActivity()).showLoadingDialog();
			final Bundle args = new Bundle();
			args.putInt("group_id", this.group.getId());

			// Only sets the flag; onLoadFinished is where it is cleared.
			if (goToMore)
				this.goToMore = true;

			if (((BaseApplication) this.getActivity().getApplicationContext()).isConnectedToInternet()) {
				if (this.getActivity() != null) {
					final User user = (User) ((NavDrawerActivity) this.getActivity())
							.getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
					// The owner flag uses the same id comparison as initVars.
					if (this.group.getUsersId() == Integer.parseInt(user.getId()))
						args.putBoolean("owner", true);
				}
				getLoaderManager().restartLoader(GET_GROUP_DETAILS, args, this);
			}
			else {
				// Offline, the flag is set and the loading dialog dismissed straight away, since
				// no load will finish to do it.
				NavDrawerActivity.ABLE_TO_DISMISS = true;
				MessageDialog msgDialog = null;
				if (this.getActivity() instanceof NavDrawerActivity)
					msgDialog = ((NavDrawerActivity) this.getActivity()).getMessageDialog();
				else if (this.getActivity() instanceof InitActivity)
					msgDialog = ((InitActivity) this.getActivity()).getMessageDialog();

				msgDialog.setMessage(getString(R.string.no_internet));
				((NavDrawerActivity) this.getActivity()).dismissLoadingDialog();
				msgDialog.show();
			}
		}
		else
			NavDrawerActivity.ABLE_TO_DISMISS = true;
	}

	/**
	 * Runs the navigation as a separate message after onLoadFinished returns, rather than inside
	 * the loader callback.
	 */
	Handler goToMoreHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			final Bundle args = new Bundle();
			// Unlike the menu path, these arguments carry no activeChallenge or
			// completedChallenges.
			args.putInt("groupOrigin", MyGroupsInviteFriendsFragment.GROUP_ORIGIN.ALREADY_JOINED.ordinal());
			args.putInt("membersCount", MyGroupMilesPagerFragment.this.membersCount);
			args.putSerializable("group", MyGroupMilesPagerFragment.this.group);

			final MyGroupsInviteFriendsFragment mGIFF = new MyGroupsInviteFriendsFragment();
			mGIFF.setArguments(args);

			((NavDrawerActivity) MyGroupMilesPagerFragment.this.getActivity()).navigateLowLevelContentFragment(mGIFF,
					MyGroupMilesPagerFragment.this.getString(R.string.group_info_title),
					MyGroupsInviteFriendsFragment.class.getSimpleName());
		}
	};

	/**
	 * Clears the active challenge locally without a fetch; adapterData must already hold a
	 * response, since put and redrawFragment read it.
	 */
	public void changeToNoChallenge() {
		this.rGMyGroupMilesTypeContainer.setVisibility(View.VISIBLE);
		// An empty Challenge has a null name, which matches the visible switch set just above.
		this.activeChallenge = new Challenge();
		try {
			// Stored in the cached response so this redraw and later radio switches pass the empty
			// challenge to the child fragment.
			this.adapterData.put("activeChallenge", this.activeChallenge);
		}
		catch (final JSONException e) {
			e.printStackTrace();
		}
		try {
			this.redrawFragment(this.adapterData);
		}
		catch (final JSONException e) {
			e.printStackTrace();
		}
	}

}
