/*
 * Shows an email-and-password sign-in form, checks the input and runs the sign-in request through
 * a loader. A click on the login button validates the fields, packs the email and hashed password
 * into a JSON string inside a Bundle, and restarts the loader. onCreateLoader shows the blocking
 * loading dialog and builds the background loader from that string. onLoadFinished stores the
 * returned user data and posts to loginFinishHandler, which navigates according to the host
 * activity type and the optional navigateTo argument. The forgot button opens the forgot-password
 * screen in whichever of the two host activities holds the fragment.
 */
package com.solrara.groundmiles.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.BaseApplication;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.login.data.AsynctaskLoaderLoginWithAccount;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.mygroups.MyGroupsFragment;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.LoadingDialog;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.Preferences;
import com.solrara.groundmiles.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWithAccountFragment extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject>{

	/**
	 * Id shared by restartLoader, destroyLoader and the switch cases in the loader callbacks.
	 */
	private final int LOADER_LOGIN = 0;
	
	private EditText eTLoginAccountEmail;
	private EditText eTLoginAccountPassword;
	private Button bLoginAccountLogin;
	private Button bLoginAccountForgot;
	
	/**
	 * Created in onCreate as non-dismissable, shown when the loader is created, and dismissed in
	 * onLoadFinished on every outcome.
	 */
	private LoadingDialog loadingDialog;
	
	/**
	 * Returns a fragment with no arguments; the navigateTo key read after login must be supplied
	 * by the caller through setArguments.
	 */
	public static LoginWithAccountFragment newInstance(String title) {
		LoginWithAccountFragment f = new LoginWithAccountFragment();
		return f;
	}
	
	/**
	 * Runs from onCreate, so the dialog exists before any click can create the loader.
	 */
	private void initVars(){
		loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.setDismissable(false);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initVars();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View v = inflater.inflate(R.layout.login_with_account_fragment, container, false);
		 
		 initViews(v);
		 initListeners();
		 
		 return v;
	}
	
	private void initViews(View v){
		eTLoginAccountPassword = (EditText) v.findViewById(R.id.eTLoginAccountPassword);
		eTLoginAccountEmail = (EditText) v.findViewById(R.id.eTLoginAccountEmail);
		
		bLoginAccountLogin = (Button) v.findViewById(R.id.bLoginAccountLogin);
		bLoginAccountForgot = (Button) v.findViewById(R.id.bLoginAccountForgot);
		
	}
	
	
	private void initListeners(){
		
		bLoginAccountLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (doValidations()){

					
					try {
						JSONObject params = new JSONObject();
						params.put("email", eTLoginAccountEmail.getText().toString());
						// The password is sent as the result of Util.md5, not as typed.
						params.put("password", Util.md5(eTLoginAccountPassword.getText().toString()));
						
						Bundle bundle = new Bundle();
						bundle.putString("json", params.toString());
						
						// restartLoader rather than initLoader, so each valid click discards any
						// earlier login loader and builds a new one from this bundle.
						getLoaderManager().restartLoader(LOADER_LOGIN, bundle, LoginWithAccountFragment.this);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		});
		
		
		bLoginAccountForgot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only these two host activity types are handled; in any other host the click does
				// nothing.
				if (getActivity() instanceof InitActivity){
					((InitActivity) getActivity()).navigateLowLevelContentFragment(new LoginForgotFragment(), getString(R.string.login_forgot_fragment_title), getString(R.string.login_forgot_fragment_title));
				} else if (getActivity() instanceof NavDrawerActivity){
					((NavDrawerActivity) getActivity()).navigateLowLevelContentFragment(new LoginForgotFragment(), getString(R.string.login_forgot_fragment_title), getString(R.string.login_forgot_fragment_title));
				}
			}
		});
		
	}
	
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		// An IllegalStateException from the loader manager at this point is ignored, so detaching
		// always completes.
		try{
			getLoaderManager().destroyLoader(LOADER_LOGIN);
		} catch (IllegalStateException e){
			
		}
	}

	
	/**
	 * Checks run in order and stop at the first failure, showing one message: empty email or
	 * password, then an email that does not match Patterns.EMAIL_ADDRESS, then no connection as
	 * reported by the application object.
	 */
	private boolean doValidations(){
		boolean valid = true;	

		
		if (TextUtils.isEmpty(eTLoginAccountEmail.getText().toString()) || 
				TextUtils.isEmpty(eTLoginAccountPassword.getText().toString())){
			valid = false;
			showMessage(R.string.error_message_login_empty_fields);
		} else 
		if (!Patterns.EMAIL_ADDRESS.matcher(eTLoginAccountEmail.getText().toString()).matches()){
			valid = false;
			showMessage(R.string.error_message_email_not_valid);
		} else
		if (!((BaseApplication)getActivity().getApplicationContext()).isConnectedToInternet()){
			valid = false;
			showMessage(R.string.no_internet);
		}
		
		return valid;
	}



	/**
	 * Handler bound to the thread that creates the fragment; onLoadFinished sends it a message, so
	 * the navigation runs later, after the loading dialog has been dismissed.
	 */
	@SuppressLint("HandlerLeak")
	final Handler loginFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if (getActivity() instanceof NavDrawerActivity){
				Bundle args = getArguments();
				if (args != null){
					if (args.containsKey("navigateTo")){
						// navigateTo holds the hashCode of a fragment's simple class name; only a
						// match with MyGroupsFragment selects My Groups, while any other value, a
						// missing key or missing arguments returns to main and restores the
						// previous title.
						if (args.getInt("navigateTo") == MyGroupsFragment.class.getSimpleName().hashCode()){
							((NavDrawerActivity) getActivity()).navigateBackToMain();
							((NavDrawerActivity) getActivity()).selectItem(NavDrawerActivity.DRAWER_POSITIONS.MY_GROUPS);
						} else {
							((NavDrawerActivity) getActivity()).navigateBackToMain();
							((NavDrawerActivity) getActivity()).setAbsTitleText(Preferences.INSTANCE.getPreviousAbsTitle());
						}
					} else {
						// use default;
						((NavDrawerActivity) getActivity()).navigateBackToMain();
						((NavDrawerActivity) getActivity()).setAbsTitleText(Preferences.INSTANCE.getPreviousAbsTitle());
					}
				} else {
					((NavDrawerActivity) getActivity()).navigateBackToMain();
					((NavDrawerActivity) getActivity()).setAbsTitleText(Preferences.INSTANCE.getPreviousAbsTitle());
				}
			} else if (getActivity() instanceof InitActivity){
				((InitActivity) getActivity()).goToMain();
				((InitActivity) getActivity()).setAbsTitleText(Preferences.INSTANCE.getPreviousAbsTitle());
			}
		}
	};
	
	
	@Override
	public Loader<JSONObject> onCreateLoader(int loaderID, Bundle bundle) {
		
		// Returns null for an unknown id or when the bundled JSON string cannot be parsed.
		switch (loaderID) {
		case LOADER_LOGIN:
			
			try {
				loadingDialog.show();
				// The dialog is shown here, so it appears once per loader creation, which is once
				// per valid click.
				return new AsynctaskLoaderLoginWithAccount(getActivity(), new JSONObject(bundle.getString("json")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;

		default:
			break;
		}
		
		return null;
	}

	
	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject responseData) {
		
		// 0 means no error; string resource ids are positive, so message > 0 below means a failure
		// text was chosen.
		int message = 0;
		
		switch (loader.getId()) {
		case LOADER_LOGIN:
			try{

				// Success needs a non-null response whose responseErrorCode is 0; a missing key or
				// missing data object throws JSONException and is reported as a login failure.
				if (responseData != null && responseData.getInt("responseErrorCode") == 0){
					
					User.parseLoginUserInfo(getActivity(), responseData.getJSONObject("data"));
					
					loginFinishHandler.sendEmptyMessage(0);
					
				} else {
					message = R.string.error_message_login_fail;
				}
			} catch (JSONException e){
				e.printStackTrace();
				message = R.string.error_message_login_fail;
			}
			
			break;
		default:
			break;
		}
		
		// Dismissed on every path, success or failure, before any error dialog is shown.
		loadingDialog.dismiss();
		if (message > 0){
			showMessage(message);
		}
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> arg0) {
		
	}
	
	
	/**
	 * Uses the message dialog owned by the host activity, found through the same two activity
	 * types as the navigation code.
	 */
	private void showMessage(int message){
		MessageDialog msgDialog = null;
		if (getActivity() instanceof NavDrawerActivity){
			msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
		} else if (getActivity() instanceof InitActivity){
			msgDialog = ((InitActivity)getActivity()).getMessageDialog();
		}
		
		msgDialog.setMessage(getString(message));
		msgDialog.show();
		
		
	}
	
}
