/*
 * Registers a ConnectivityReceiver for each activity in onCreate and unregisters it in onDestroy,
 * and holds the one InternetChangedListener a screen sets. The parameter getters and setters pass
 * straight to BaseApplication, so every activity reads and writes one shared store. navigateTo
 * drives the support FragmentManager from a FragmentNavigator and clears the back stack through
 * navigateToStackBottom when asked.
 */
package android.support.v4.app;

import android.content.IntentFilter;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.base.utils.FragmentCustomAnimation;
import com.base.utils.FragmentNavigator;
import com.base.webservices.ConnectivityReceiver;
import com.base.webservices.InternetChangedListener;

import java.io.Serializable;

/**
 * Base class of the app's activities. It listens to the internet connection changes, reaches the
 * application parameters, navigates between fragments and runs the init hooks in this order:
 * initVars, initViews, initListeners and initData. The hooks run in onPostCreate, so after the
 * whole onCreate of the subclass (and its setContentView) and before the rest of the subclass's
 * onPostCreate.
 */
public abstract class BaseActivity extends SherlockFragmentActivity {

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it is tied to this activity
	 * instance.
	 */
	private ConnectivityReceiver connectivityReceiver;
	/**
	 * Internet changed listener to notify when internet changed
	 */
	private InternetChangedListener internetChangedListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectivityReceiver = new ConnectivityReceiver();
		// The filter's only action is ConnectivityReceiver.TAG, so the receiver gets just the
		// broadcasts sent with that action.
		IntentFilter filter = new IntentFilter(ConnectivityReceiver.TAG);
		// A failed registration is only logged, so the activity still starts; the guarded
		// unregister in onDestroy covers that case.
		try {
			registerReceiver(connectivityReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The hooks run in a fixed order: initVars first so the fields exist, then initViews with
		// the saved state (null on a fresh start), then the listeners once the views exist, and
		// initData last.
		super.onPostCreate(savedInstanceState);
		initVars();
		initViews(savedInstanceState);
		initListeners();
		initData();
	}

	/**
	 * Inits the activity fields
	 */
	protected abstract void initVars();

	/**
	 * Inits the views of the content set in onCreate
	 */
	protected abstract void initViews(Bundle savedInstanceState);

	/**
	 * Sets the listeners of the views
	 */
	protected abstract void initListeners();

	/**
	 * Loads the data to show
	 */
	protected abstract void initData();

	/**
	 * Takes the focus away from the current view; subclasses that need it override it.
	 */
	public void clearFocus() {
	}

	/**
	 * Holds one listener; a new call replaces the previous one, and null clears it.
	 */
	public void setInternetChangedListener(InternetChangedListener internetChangedListener) {
		this.internetChangedListener = internetChangedListener;
	}

	public InternetChangedListener getInternetChangedListener() {
		return internetChangedListener;
	}

	/**
	 * Replaces the fragment of the container with the given one, following the navigator options:
	 * clearing the stack first, tag, custom animation, adding to the back stack and committing
	 * allowing state loss. With no history for the current screen, the new one takes the current
	 * one's place: the current back-stack entry is popped first and the new screen gets its own
	 * entry in its place (none at the bottom of the stack).
	 */
	public void navigateTo(Fragment fragment, int containerId, FragmentNavigator fragmentNavigator) {
		if (fragmentNavigator.getNavigationType() == FragmentNavigator.NAVIGATION_TYPE.CLEARING_STACK) {
			navigateToStackBottom();
		}
		FragmentManager fm = getSupportFragmentManager();
		// popBackStack only queues its pops, so this runs the ones queued by navigateToStackBottom
		// and the entry count read next is the real one.
		fm.executePendingTransactions();
		// Example: with no history for the current screen and 2 entries, the top entry is popped
		// (leaving 1) and the new screen is pushed in its place, so Back skips the current screen;
		// with 0 entries nothing is popped and the new screen gets no entry.
		boolean replacingEntry = fragmentNavigator.isNoHistoryForCurrent() && fm.getBackStackEntryCount() > 0;
		if (replacingEntry) {
			fm.popBackStackImmediate();
		}
		FragmentTransaction ft = fm.beginTransaction();
		FragmentCustomAnimation animation = fragmentNavigator.getFragmentCustomAnimation();
		if (animation != null) {
			ft.setCustomAnimations(animation.getEnter(), animation.getExit(), animation.getPopEnter(), animation.getPopExit());
		}
		ft.replace(containerId, fragment, fragmentNavigator.getTag());
		// With isAddingToStack false no entry is ever added; with it true, a no-history current
		// screen adds one only if an entry was popped above, so the entry count stays the same.
		if (fragmentNavigator.isAddingToStack() && (!fragmentNavigator.isNoHistoryForCurrent() || replacingEntry)) {
			ft.addToBackStack(fragmentNavigator.getTag());
		}
		// commit throws once the activity has saved its state; commitAllowingStateLoss goes ahead,
		// and the change can be lost if the activity is recreated.
		if (fragmentNavigator.isAllowingStateLoss()) {
			ft.commitAllowingStateLoss();
		} else {
			ft.commit();
		}
	}

	/**
	 * Pops every entry of the back stack; navigateTo runs the pops before its replace, so that the
	 * replace finds only the bottom screen in the container
	 */
	public void navigateToStackBottom() {
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * The parameter methods cast getApplication(), so the app's Application class must extend
	 * BaseApplication or they throw ClassCastException.
	 */
	public boolean getBooleanParameter(Enum<?> key, boolean defaultValue) {
		return ((BaseApplication) getApplication()).getBooleanParameter(key, defaultValue);
	}

	public int getIntegerParameter(Enum<?> key, int defaultValue) {
		return ((BaseApplication) getApplication()).getIntegerParameter(key, defaultValue);
	}

	public String getStringParameter(Enum<?> key, String defaultValue) {
		return ((BaseApplication) getApplication()).getStringParameter(key, defaultValue);
	}

	public Serializable getSerializableParameter(Enum<?> key) {
		return ((BaseApplication) getApplication()).getSerializableParameter(key);
	}

	public void setParameter(Enum<?> key, boolean value) {
		((BaseApplication) getApplication()).setParameter(key, value);
	}

	public void setParameter(Enum<?> key, int value) {
		((BaseApplication) getApplication()).setParameter(key, value);
	}

	public void setParameter(Enum<?> key, float value) {
		((BaseApplication) getApplication()).setParameter(key, value);
	}

	public void setParameter(Enum<?> key, String value) {
		((BaseApplication) getApplication()).setParameter(key, value);
	}

	public void setParameter(Enum<?> key, Serializable value) {
		((BaseApplication) getApplication()).setParameter(key, value);
	}

	public void removeParameter(Enum<?> key) {
		((BaseApplication) getApplication()).removeParameter(key);
	}

	@Override
	protected void onDestroy() {
		try {
			// Guarded because unregisterReceiver throws when the receiver is not registered, as
			// happens if registration in onCreate failed; it runs before super.onDestroy.
			unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
