/*
 * Sends a password-reset request for an email address and reports the outcome in a dialog. A
 * button click validates the field, puts the address into a JSON string in a Bundle and restarts
 * the loader. onCreateLoader shows the blocking loading dialog and builds the request loader from
 * that string. onLoadFinished dismisses the dialog and maps the response's error code to a
 * message. How the message dialog behaves afterwards depends on whether the host is
 * NavDrawerActivity or InitActivity.
 */
package com.solrara.groundmiles.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.solrara.groundmiles.login.data.AsynctaskLoaderLoginForgot;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.LoadingDialog;
import com.solrara.groundmiles.util.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginForgotFragment extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject>{

	/**
	 * Id under which the request loader is registered; onCreateLoader, onLoadFinished and onDetach
	 * all match on it.
	 */
	private final int LOADER_FORGOT = 0;

	private EditText eTLoginForgotEmail;
	private Button bLoginForgotLogin;

	private LoadingDialog loadingDialog;

	@SuppressLint("HandlerLeak")
	final Handler loginFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				if(getActivity() instanceof NavDrawerActivity){
					((NavDrawerActivity)getActivity()).navigateBackToMain();
				}else if(getActivity() instanceof InitActivity){
					// Nothing to do when hosted by InitActivity
				}
		}
	};

	public LoginForgotFragment() {
	}

	public static LoginForgotFragment newInstance(String title) {
		LoginForgotFragment f = new LoginForgotFragment();
		return f;
	}

	private void initVars(){
		loadingDialog = new LoadingDialog(getActivity());
		// Not dismissable, so the user cannot close it while a request runs; only onLoadFinished
		// or the OK button in showMessage dismisses it.
		loadingDialog.setDismissable(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVars();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.login_forgot_fragment, container, false);
		initViews(v);
		initListeners();
		return v;
	}

	private void initViews(View v){
		eTLoginForgotEmail = (EditText)v.findViewById(R.id.eTLoginForgotEmail);
		bLoginForgotLogin = (Button)v.findViewById(R.id.bLoginForgotLogin);

	}

	private void initListeners(){
		bLoginForgotLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(doValidations()){
					try {
						JSONObject params = new JSONObject();
						params.put("email", eTLoginForgotEmail.getText().toString());
						Bundle bundle = new Bundle();
						bundle.putString("json", params.toString());
						// restartLoader drops any earlier loader with this id, so every valid
						// click sends a new request instead of returning an old result. The JSON
						// travels as a string because Bundle has no JSONObject type.
						getLoaderManager().restartLoader(LOADER_FORGOT, bundle, LoginForgotFragment.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}
			}


		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try{
			// The IllegalStateException is swallowed so that detaching finishes even if the loader
			// manager rejects the call.
			getLoaderManager().destroyLoader(LOADER_FORGOT);
		}catch(IllegalStateException e){

		}
	}

	private boolean doValidations(){

		int message = 0;

		// An empty address also fails the pattern check below, so for empty input the
		// invalid-email message replaces this one. The message stays 0 only when both checks pass.
		if(TextUtils.isEmpty(eTLoginForgotEmail.getText().toString())){
			message = R.string.error_message_empty_fields;
		}
		if(!Patterns.EMAIL_ADDRESS.matcher(eTLoginForgotEmail.getText().toString()).matches()){
			message = R.string.error_message_email_not_valid;
		}
		if(message > 0){
			showMessage(message);
			return false;
		}
		return true;
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int loaderID, Bundle bundle){
		switch (loaderID) {
		case LOADER_FORGOT:
			try {
				// Shown when the loader is created and dismissed again in onLoadFinished.
				loadingDialog.show();
				return new AsynctaskLoaderLoginForgot(getActivity(), new JSONObject(bundle.getString("json")));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Reached for an unknown id, or when the Bundle's string cannot be parsed as JSON.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject responseData) {
		int message = 0;

		switch (loader.getId()) {
		case LOADER_FORGOT:

			try {
				// Code 0 means success and code 2 means the address is unknown. Any other code, a
				// null response or a missing responseErrorCode field gives the generic error.
				if(responseData != null && responseData.getInt("responseErrorCode") == 0){
					message = R.string.login_forgot_fragment_success_message;
				}else if(responseData != null && responseData.getInt("responseErrorCode") == 2){
					message = R.string.error_message_login_email_not_found;
				}else{
					message = R.string.error_message_login_forgot_error;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				message = R.string.error_message_login_forgot_error;
			}
			break;
		}
		loadingDialog.dismiss();
		if(message > 0){
			showMessage(message);
		}
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {
	}

	private void showMessage(int message){
		if(message > 0){
			if(getActivity() instanceof NavDrawerActivity){
				MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
				msgDialog.setMessage(getString(message));
				msgDialog.show();
			}else if(getActivity() instanceof InitActivity){
				// Only under InitActivity does the OK button also dismiss the loading dialog and,
				// after the success message, go back through onBackPressed. Under
				// NavDrawerActivity no listener is set here.
				final MessageDialog msgDialog  = ((InitActivity)getActivity()).getMessageDialog();
				msgDialog.setOkButtonClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(loadingDialog != null){
							loadingDialog.dismiss();
						}
						msgDialog.dismiss();
						if(getActivity() != null && message == R.string.login_forgot_fragment_success_message){
							getActivity().onBackPressed();
						}
					}
				});
				msgDialog.setMessage(getString(message));
				msgDialog.show();
			}
		}
	}
}
