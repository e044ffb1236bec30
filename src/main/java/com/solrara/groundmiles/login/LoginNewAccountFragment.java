/*
 * Collects sign-up details, checks them on the screen, and sends them to a create-user loader. The
 * create button runs doValidations, which first clears all warnings and then marks every empty
 * field at once. After that it stops at the first failing format, match, terms or connectivity
 * check. Valid input is built into a JSON string carried in a Bundle. onCreateLoader turns it back
 * into JSON for AsynctaskLoaderCreateUser while the loading dialog blocks the screen. On success
 * onLoadFinished stores the returned user and posts to loginFinishHandler, which leaves the screen
 * in a way that depends on the host activity. The terms label opens its link through a touch
 * listener rather than a click.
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
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.login.data.AsynctaskLoaderCreateUser;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.LoadingDialog;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.TrackingUtils;
import com.solrara.groundmiles.util.Util;
import com.solrara.groundmiles.webview.WebViewInformationFragment;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginNewAccountFragment extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject>{

	/**
	 * Loader id shared by restartLoader, onCreateLoader, onLoadFinished and onDetach.
	 */
	private final int LOADER_CREATE_NEW_USER = 0;

	private EditText eTLoginNewAccountFrgFirstName;
	private EditText eTLoginNewAccountFrgSurname;
	private EditText eTLoginNewAccountFrgEmail;
	private EditText eTLoginNewAccountFrgPassword;
	private EditText eTLoginNewAccountFrgRetypePassword;
	private CheckBox cBLoginNewAccountFrgTandC;
	private TextView tVLoginNewAccountFrgTandC;

	private TextView tVGLoginNewAccountFrgNameWarning;
	private TextView tVGLoginNewAccountFrgSurNameWarning;
	private TextView tVGLoginNewAccountFrgMailWarning;
	private TextView tVGLoginNewAccountFrgPasswordWarning;
	private TextView tVGLoginNewAccountFrgRePasswordWarning;
	
	private Button bLoginNewAccountFrgCreateAccount;

	private LoadingDialog loadingDialog;

	@SuppressLint("HandlerLeak")
	final Handler loginFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				if(getActivity() instanceof NavDrawerActivity){
					((NavDrawerActivity)getActivity()).navigateBackToMain();
				}else if(getActivity() instanceof InitActivity){
					((InitActivity)getActivity()).goToMain();
				}
		}
	};

	public LoginNewAccountFragment() {
	}

	public static LoginNewAccountFragment newInstance(String title) {
		LoginNewAccountFragment f = new LoginNewAccountFragment();
		return f;
	}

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.login_new_account_fragment, container, false);
		initViews(v);
		initListeners();
		return v;

	}
	
	private void initViews(View v){
		eTLoginNewAccountFrgFirstName = (EditText)v.findViewById(R.id.eTLoginNewAccountFrgFirstName);
		eTLoginNewAccountFrgSurname = (EditText)v.findViewById(R.id.eTLoginNewAccountFrgSurname);
		eTLoginNewAccountFrgEmail = (EditText)v.findViewById(R.id.eTLoginNewAccountFrgEmail);
		eTLoginNewAccountFrgPassword = (EditText)v.findViewById(R.id.eTLoginNewAccountFrgPassword);
		eTLoginNewAccountFrgRetypePassword = (EditText)v.findViewById(R.id.eTLoginNewAccountFrgRetypePassword);
		cBLoginNewAccountFrgTandC = (CheckBox)v.findViewById(R.id.cBLoginNewAccountFrgTandC);
		tVLoginNewAccountFrgTandC = (TextView)v.findViewById(R.id.tVLoginNewAccountFrgTandC);
		// The terms URL string is placed into the HTML template before parsing, so the label
		// carries a link span pointing to that URL.
		String textTC = String.format(getString(R.string.login_new_account_fragment_TandC_tag), getString(R.string.url_terms));
		tVLoginNewAccountFrgTandC.setText(Html.fromHtml(textTC));
		// Opens a tapped link of the terms text in an in-app web view
		tVLoginNewAccountFrgTandC.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The label's text is copied into a new Spannable so that its spans can be looked
				// up and a selection set on the copy.
				TextView widget = (TextView) v;
		        Object text = widget.getText();
		        if (text instanceof Spanned) {
		            Spannable buffer = null;
		            if(text instanceof SpannedString){
		            	SpannedString buffer0 = (SpannedString) text;
			            buffer = Spannable.Factory.getInstance().newSpannable(buffer0.subSequence(0, buffer0.length()));
		            }else{
		            	try{
		            		SpannableString buffer0 = (SpannableString) text;
			            	buffer = Spannable.Factory.getInstance().newSpannable(buffer0.subSequence(0, buffer0.length()));	
		            	}catch(Exception e){
		            		e.printStackTrace();
		            	}
		            	
		            }
		            

		            int action = event.getAction();

		            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
		                int x = (int) event.getX();
		                int y = (int) event.getY();

		                // Converts the touch point from view coordinates to text coordinates by
		                // removing padding and adding scroll, then to a character offset through
		                // the layout. For example, a touch at x=50 with 10 px left padding and no
		                // scroll becomes x=40 on the line found for y.
		                x -= widget.getTotalPaddingLeft();
		                y -= widget.getTotalPaddingTop();

		                x += widget.getScrollX();
		                y += widget.getScrollY();

		                Layout layout = widget.getLayout();
		                int line = layout.getLineForVertical(y);
		                int off = layout.getOffsetForHorizontal(line, x);

		                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

		                // ACTION_UP opens the first span's URL in a WebViewInformationFragment
		                // inside the host activity, and ACTION_DOWN highlights the span. Returning
		                // true consumes both events, so the press and release reach the same
		                // handler.
		                if (link.length != 0) {
		                    if (action == MotionEvent.ACTION_UP) {
		                    	Bundle args = new Bundle();
		                    	args.putString("url", ((URLSpan) link[0]).getURL());
		                    	WebViewInformationFragment wVF = new WebViewInformationFragment();
		                    	wVF.setArguments(args);
		                    	if(getActivity() != null && getActivity() instanceof NavDrawerActivity){
		                    		((NavDrawerActivity)getActivity()).navigateLowLevelContentFragment(wVF, getString(R.string.url_terms_title), WebViewInformationFragment.class.getSimpleName());
								}else if(getActivity() != null && getActivity() instanceof InitActivity){
									((InitActivity)getActivity()).navigateLowLevelContentFragment(wVF, getString(R.string.url_terms_title), WebViewInformationFragment.class.getSimpleName());
								}
		                    } else if (action == MotionEvent.ACTION_DOWN) {
		                    	try{
		                    		Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
		                    	}catch(Exception e){
		                    		e.printStackTrace();
		                    	}
		                        
		                    }
		                    return true;
		                }
		            }

		        }

		        // Touches outside a link, and other actions such as MOVE, are not consumed and go
		        // to the view's normal handling.
		        return false;
			}
		});
		bLoginNewAccountFrgCreateAccount = (Button)v.findViewById(R.id.bLoginNewAccountFrgCreateAccount);
		tVGLoginNewAccountFrgNameWarning = (TextView)v.findViewById(R.id.tVGLoginNewAccountFrgNameWarning);
		tVGLoginNewAccountFrgSurNameWarning = (TextView)v.findViewById(R.id.tVGLoginNewAccountFrgSurNameWarning);
		tVGLoginNewAccountFrgMailWarning = (TextView)v.findViewById(R.id.tVGLoginNewAccountFrgMailWarning);
		tVGLoginNewAccountFrgPasswordWarning = (TextView)v.findViewById(R.id.tVGLoginNewAccountFrgPasswordWarning);
		tVGLoginNewAccountFrgRePasswordWarning = (TextView)v.findViewById(R.id.tVGLoginNewAccountFrgRePasswordWarning);

	}

	private void initListeners(){
		tVLoginNewAccountFrgTandC.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		bLoginNewAccountFrgCreateAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean valid = doValidations();
				try {
					if(valid){
						JSONObject params = new JSONObject();
						params.put("email", eTLoginNewAccountFrgEmail.getText().toString());
						params.put("first_name", eTLoginNewAccountFrgFirstName.getText().toString());
						params.put("last_name", eTLoginNewAccountFrgSurname.getText().toString());
						// The password is sent only after passing through Util.md5, never as
						// typed.
						params.put("password", Util.md5(eTLoginNewAccountFrgPassword.getText().toString()));
						// The language name depends on the device locale: Spanish for "es",
						// English for every other language.
						if(Locale.getDefault().getLanguage().equalsIgnoreCase("es")){
							params.put("language", getString(R.string.spanish_language_name));
						}else{
							params.put("language", getString(R.string.english_language_name));
						}
						
						// Coordinates are added only when a stored latitude exists. The default of
						// 0 is read as no stored location, so an exact 0 latitude is also left
						// out.
						if(((BupaGroundMilesApp)getActivity().getApplication()).getFloatParameter(BupaGroundMilesApp.PARAMETERS.USER_LATITUD, 0) != 0){
							params.put("latitude", ((BupaGroundMilesApp)getActivity().getApplication()).getFloatParameter(BupaGroundMilesApp.PARAMETERS.USER_LATITUD, 0));
							params.put("longitude", ((BupaGroundMilesApp)getActivity().getApplication()).getFloatParameter(BupaGroundMilesApp.PARAMETERS.USER_LONGITUD, 0));
						}
						
						Bundle bundle = new Bundle();
						bundle.putString("json", params.toString());
						// Restarting rather than initializing makes each valid click send a new
						// request with the current field values.
						getLoaderManager().restartLoader(LOADER_CREATE_NEW_USER, bundle, LoginNewAccountFragment.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private boolean doValidations(){
		// Warnings from an earlier attempt are hidden first, so only problems with the current
		// input stay visible.
		clearWarnings();
		boolean failedFromFields = false;

		// The empty-field checks are not chained, so every missing field gets its own warning in
		// one pass before the single summary message.
		if(TextUtils.isEmpty(eTLoginNewAccountFrgEmail.getText().toString())){
			tVGLoginNewAccountFrgMailWarning.setVisibility(View.VISIBLE);
			failedFromFields = true;
		}

		if(TextUtils.isEmpty(eTLoginNewAccountFrgFirstName.getText().toString())){
			tVGLoginNewAccountFrgNameWarning.setVisibility(View.VISIBLE);
			failedFromFields = true;
		}

		if(TextUtils.isEmpty(eTLoginNewAccountFrgSurname.getText().toString())){
			failedFromFields = true;
			tVGLoginNewAccountFrgSurNameWarning.setVisibility(View.VISIBLE);
		}

		if(TextUtils.isEmpty(eTLoginNewAccountFrgPassword.getText().toString())){
			tVGLoginNewAccountFrgPasswordWarning.setText(((BupaGroundMilesApp)getActivity().getApplication()).getString(R.string.login_new_account_fragment_password_warning));
			tVGLoginNewAccountFrgPasswordWarning.setVisibility(View.VISIBLE);
			failedFromFields = true;
		}

        // This check also runs for an empty password, because its length is 0. The length warning
        // text then replaces the empty-field text set just above, while the field still counts as
        // failed.
        if(eTLoginNewAccountFrgPassword.getText().length() < 8){
			tVGLoginNewAccountFrgPasswordWarning.setText(((BupaGroundMilesApp)getActivity().getApplication()).getString(R.string.login_new_account_fragment_password_length_warning));
			tVGLoginNewAccountFrgPasswordWarning.setVisibility(View.VISIBLE);
			failedFromFields = true;
		}
		
		if(TextUtils.isEmpty(eTLoginNewAccountFrgRetypePassword.getText().toString())){
			tVGLoginNewAccountFrgRePasswordWarning.setVisibility(View.VISIBLE);
			failedFromFields = true;
		}
		
		// The checks after this run only when no field failed, and in this order: email format,
		// password match, terms accepted, and connectivity. Only the first failure is reported.
		if(failedFromFields){
			showMessage(R.string.error_message_create_empty_fields);
			return false;

		}else if(!Patterns.EMAIL_ADDRESS.matcher(eTLoginNewAccountFrgEmail.getText().toString()).matches()){
			tVGLoginNewAccountFrgMailWarning.setVisibility(View.VISIBLE);
			showMessage(R.string.error_message_email_not_valid);
			return false;
		}else if(!eTLoginNewAccountFrgPassword.getText().toString().equals(eTLoginNewAccountFrgRetypePassword.getText().toString())){
			showMessage(R.string.error_message_password_dosent_match);
			tVGLoginNewAccountFrgRePasswordWarning.setVisibility(View.VISIBLE);
			return false;
		}else if(!cBLoginNewAccountFrgTandC.isChecked()){
			showMessage(R.string.error_message_t_and_c_not_accepted);
			// The terms label turns to the warning colour; clearWarnings resets it on the next
			// attempt.
			tVLoginNewAccountFrgTandC.setTextColor(getResources().getColor(R.color.main_text_warning_labels));
			return false;
		}else if(!((BaseApplication)getActivity().getApplicationContext()).isConnectedToInternet()){
			showMessage(R.string.no_internet);
			return false;
		}
		return true;
	}
	
	private void clearWarnings(){
		tVLoginNewAccountFrgTandC.setTextColor(getResources().getColor(R.color.main_text_lables));
		tVGLoginNewAccountFrgNameWarning.setVisibility(View.INVISIBLE);
		tVGLoginNewAccountFrgSurNameWarning.setVisibility(View.INVISIBLE);
		tVGLoginNewAccountFrgMailWarning.setVisibility(View.INVISIBLE);
		tVGLoginNewAccountFrgPasswordWarning.setVisibility(View.INVISIBLE);
		tVGLoginNewAccountFrgRePasswordWarning.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try{
			// The IllegalStateException is swallowed so that detaching still finishes.
			getLoaderManager().destroyLoader(LOADER_CREATE_NEW_USER);
		}catch(IllegalStateException e){

		}
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int loaderID, Bundle bundle){
		switch (loaderID) {
		case LOADER_CREATE_NEW_USER:
			try {
				// The loading dialog appears as the loader is built and is dismissed in
				// onLoadFinished whatever the result.
				loadingDialog.show();
				return new AsynctaskLoaderCreateUser(getActivity(), new JSONObject(bundle.getString("json")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		// Reached for an unknown id, or when the JSON string cannot be parsed.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject responseData) {
		int message = 0;

		switch (loader.getId()) {
		case LOADER_CREATE_NEW_USER:
			try {
				// Only response code 0 counts as success. It logs tracking events, saves the user
				// from the "data" object and triggers navigation. Any other code, a null response
				// or missing fields show the create-account failure message.
				if(responseData != null && responseData.getInt("responseErrorCode") == 0){
					TrackingUtils.GoogleAnalyticsTracker(getActivity(), R.string.ga_category_ui,
							R.string.ga_action_ui_button, R.string.ga_label_ui_button_manual);
					TrackingUtils.FlurryTrackEvent(getActivity(), R.string.ga_label_ui_button_manual);
					User.parseLoginUserInfo(getActivity(), responseData.getJSONObject("data"));					
					loginFinishHandler.sendEmptyMessage(0);
				}else{
					message = R.string.error_message_create_account_fail;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				message = R.string.error_message_create_account_fail;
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

	/**
	 * Picks the message dialog of whichever host activity is showing the fragment; a message id of
	 * 0 shows nothing.
	 */
	private void showMessage(int message){
		if(message > 0){
			MessageDialog msgDialog = null;
			if(getActivity() instanceof NavDrawerActivity){
				msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
			}else if(getActivity() instanceof InitActivity){
				msgDialog  = ((InitActivity)getActivity()).getMessageDialog();
			}
			msgDialog.setMessage(getString(message));
			msgDialog.show();
		}
	}
}
