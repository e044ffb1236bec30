/*
 * Lets the user join the global challenge with an e-mail address once the terms box is ticked;
 * links in two HTML texts open in an in-app web view. Pressing the enter button runs
 * doValidations, and only if it passes does sendData pack the user's id, names and the e-mail into
 * JSON. That JSON goes to the loader as a string inside a Bundle. onCreateLoader shows the loading
 * dialog and builds the request loader. onLoadFinished destroys the loader, reads
 * responseErrorCode, updates the stored User and either opens the badge description through
 * requestFinishHandler or shows a message. initVars runs in onCreate, before any loader callback
 * uses loadingDialog.
 */
package com.solrara.groundmiles.mybadges;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.BaseActivity;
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

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.BadgeChallenge;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.mybadges.data.AsynctaskLoaderBadgeCompetition;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.LoadingDialog;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.webview.WebViewInformationFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment where the user enters the global challenge with an e-mail address
 * after accepting the terms and conditions.
 */

public class MyBadgesGlobalChallengeFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<JSONObject>{

	/**
	 * Loader id used by sendData when it restarts the loader and matched by the switch in
	 * onLoadFinished.
	 */
	private final int LOADER_SEND_DATA = 0;
	
	private TextView tVBadgeGlobalChallengeTandC;
	private TextView tVBadgesGlobalTermsConditions;
	private EditText eTBadgeGlobalChallengeEmail;
	
	
	private CheckBox cBBadgeGlobalChallengeTandC; 
	private Button bBadgeGlobalChallengeEnter;
	
	/**
	 * Created once in onCreate and made non-dismissable, so the user cannot close it while the
	 * request runs; shown in onCreateLoader and dismissed at the end of onLoadFinished.
	 */
	private LoadingDialog loadingDialog;
	
	 /**
     * This handler receives a message when the request has finished.
     * It is used for updating the ui when the request is finished.
     */
	 final Handler requestFinishHandler = new Handler() {
              // The message content is ignored: any message opens the global challenge badge
              // description, built as a BadgeChallenge with the value 1. onLoadFinished sends one
              // only when responseErrorCode is 0.
              public void handleMessage(Message msg) {
            	  
            	  //Open the description
            	  Bundle args = new Bundle();
      			args.putSerializable("badge",new BadgeChallenge(BupaGroundMilesApp.BADGES.GLOBAL_CHALLENGE,1));
      			Fragment mBDF = new MyBadgesDescriptionFragment();
      			mBDF.setArguments(args);
      			((NavDrawerActivity)getActivity()).navigateNoKeepingFragment(mBDF,getString(R.string.badges_description_title), MyBadgesDescriptionFragment.class.getSimpleName());
      			
                   
              }
      };
	
	public MyBadgesGlobalChallengeFragment(){
		super();
	}
	
	/**
	 * The title argument is neither stored nor set as an argument, so the result is the same as
	 * calling the no-argument constructor.
	 */
	public static MyBadgesGlobalChallengeFragment newInstance(String title){
		MyBadgesGlobalChallengeFragment f = new MyBadgesGlobalChallengeFragment();
		
		return f;
	}
	
	private void initVars() {
		loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.setDismissable(false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu would not be called for this fragment.
		setHasOptionsMenu(true);
		initVars();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_fake_to_center, menu);
		
		
		
		// The item's action view stays in the action bar but is invisible and does not react to
		// taps.
		MenuItem item = menu.findItem(R.id.create_join_group);
		View view = item.getActionView();
		
		view.setClickable(false);
		view.setVisibility(View.INVISIBLE);
		
		
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_badges_global_challenge,container,false);
		
		initViews(v);
		initListeners();
		
		return v;
	}
	
	@SuppressLint("StringFormatMatches")
	private void initViews(View v) {
		//Terms&Conditions
		tVBadgeGlobalChallengeTandC = (TextView)v.findViewById(R.id.tVBadgeGlobalChallengeTandC);
		
		Resources res = getResources();
		// The format string has one placeholder, filled with the terms URL; Html.fromHtml then
		// turns any anchor in the result into a URLSpan, which the touch listener below looks up.
		String textTC = String.format(res.getString(R.string.login_new_account_fragment_TandC_tag),
			res.getString(R.string.url_terms));
		
		tVBadgeGlobalChallengeTandC.setText(Html.fromHtml(textTC));
		
		// Handles link taps itself: a tap on a link opens that URL in a WebViewInformationFragment
		// inside the drawer activity, titled with the terms title.
		tVBadgeGlobalChallengeTandC.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            TextView widget = (TextView) v;
	            CharSequence text = widget.getText();
	            if (text instanceof Spanned) {
	                Spannable buffer = null;
	                // The text is copied into a new Spannable so a selection can be set on the
	                // copy, leaving the TextView's own text untouched; SpannedString and
	                // SpannableString are the two cases handled.
	                if (text instanceof SpannedString) {
	                	SpannedString buffer0 = ((SpannedString) text);
		                buffer = Spannable.Factory.getInstance().
		                        newSpannable(buffer0.subSequence(0, buffer0.length()));                                                                 } 
	                else {
	                	try{
	                		SpannableString buffer0 = ((SpannableString) text);
		                	buffer = Spannable.Factory.getInstance().
		                             newSpannable(buffer0.subSequence(0, buffer0.length()));
	                	}catch(Exception e){
	                		e.printStackTrace();
	                	}
	                }
	 
	                int action = event.getAction();
	 
	                // Only press and release are handled; move, cancel and other actions fall
	                // through to return false.
	                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)) {
	                    int x = (int) event.getX();
	                    int y = (int) event.getY();
	 
	                    // Turns view coordinates into text layout coordinates by removing padding
	                    // and adding scroll. For example, a touch at x 40 with 16 px total left
	                    // padding and no scroll becomes x 24.
	                    x -= widget.getTotalPaddingLeft();
	                    y -= widget.getTotalPaddingTop();
	 
	                    x += widget.getScrollX();
	                    y += widget.getScrollY();
	 
	                    Layout layout = widget.getLayout();
	                    // Finds the line under the touch point, then the character offset nearest
	                    // to x on that line. Asking for spans over the empty range at that offset
	                    // returns any clickable span that covers the character.
	                    int line = layout.getLineForVertical(y);
	                    
	                    int off = layout.getOffsetForHorizontal(line, x);
	                    
	                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
	                    
	                    if (link.length != 0) {
	                        // On release, the first span is cast to URLSpan and its URL is passed
	                        // as the "url" argument to the web view fragment.
	                        if (action == MotionEvent.ACTION_UP) {
	                        	Bundle args = new Bundle();
	        	   			 	args.putString("url", ((URLSpan)link[0]).getURL());
	    	            	
	        	   			 	WebViewInformationFragment wVF = new WebViewInformationFragment();
	        	   			 	wVF.setArguments(args);
	        	   			 	((NavDrawerActivity)getActivity()).navigateLowLevelContentFragment(wVF,getString(R.string.url_terms_title), WebViewInformationFragment.class.getSimpleName());

	                        } else if (action == MotionEvent.ACTION_DOWN) {
	                        	// On press, the link's range is only selected in the copied
	                        	// buffer, and nothing is opened yet.
	                        	try{
	                        		Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
	                        				buffer.getSpanEnd(link[0]));
	                        	}catch(Exception e){
	                        		e.printStackTrace();
	                        	}
	                        }
	                        // Returning true consumes the event when it lands on a link, so the
	                        // same listener also gets the matching release. Returning false
	                        // elsewhere leaves the touch to the TextView's normal handling.
	                        return true;
	                    }
	                }
	            }
	 
	            return false;
	        }
	    });
		
		//Terms&Conditions
		tVBadgesGlobalTermsConditions = (TextView)v.findViewById(R.id.tVBadgesGlobalTermsConditions);
		
		// This format takes three values: the privacy URL and two badge strings. Its links are
		// handled by a listener that matches the first one, except that the web view is titled
		// with the privacy title.
		String text = String.format(res.getString(R.string.badges_global_badge_terms_conditions),
			res.getString(R.string.url_privacy),
			res.getString(R.string.badges_global_badge_privacy),
			res.getString(R.string.badges_global_badge_cookie));
		
		tVBadgesGlobalTermsConditions.setText(Html.fromHtml(text));	
		
		tVBadgesGlobalTermsConditions.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            TextView widget = (TextView) v;
	            CharSequence text = widget.getText();
	            if (text instanceof Spanned) {
	                Spannable buffer = null;
	                if (text instanceof SpannedString) {
	                	SpannedString buffer0 = ((SpannedString) text);
	                    buffer = Spannable.Factory.getInstance().
	                            newSpannable(buffer0.subSequence(0, buffer0.length()));                                                                 } 
	                else {
	                	try{
	                		SpannableString buffer0 = ((SpannableString) text);
	                    	buffer = Spannable.Factory.getInstance().
	                                 newSpannable(buffer0.subSequence(0, buffer0.length()));
	                	}catch(Exception e){
	                		e.printStackTrace();
	                	}
	                }
	 
	                int action = event.getAction();
	 
	                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)) {
	                    int x = (int) event.getX();
	                    int y = (int) event.getY();
	 
	                    x -= widget.getTotalPaddingLeft();
	                    y -= widget.getTotalPaddingTop();
	 
	                    x += widget.getScrollX();
	                    y += widget.getScrollY();
	 
	                    Layout layout = widget.getLayout();
	                    int line = layout.getLineForVertical(y);
	                    
	                    int off = layout.getOffsetForHorizontal(line, x);
	                    
	                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
	                    
	                    if (link.length != 0) {
	                        if (action == MotionEvent.ACTION_UP) {
	                        	Bundle args = new Bundle();
	        	   			 	args.putString("url", ((URLSpan)link[0]).getURL());
	    	            	
	        	   			 	WebViewInformationFragment wVF = new WebViewInformationFragment();
	        	   			 	wVF.setArguments(args);
	        	   			 	((NavDrawerActivity)getActivity()).navigateLowLevelContentFragment(wVF,getString(R.string.url_privacy_title), WebViewInformationFragment.class.getSimpleName());
	                        } else if (action == MotionEvent.ACTION_DOWN) {
	                        	try{
	                        		Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
	                        				buffer.getSpanEnd(link[0]));
	                        	}catch(Exception e){
	                        		e.printStackTrace();
	                        	}
	                        }
	                        return true;
	                    }
	                }
	            }
	            return false;
	        }
	    });
		
		eTBadgeGlobalChallengeEmail = (EditText)v.findViewById(R.id.eTBadgeGlobalChallengeEmail);
		cBBadgeGlobalChallengeTandC = (CheckBox)v.findViewById(R.id.cBBadgeGlobalChallengeTandC);
		bBadgeGlobalChallengeEnter = (Button)v.findViewById(R.id.bBadgeGlobalChallengeEnter);
	}

	private void initListeners() {
		bBadgeGlobalChallengeEnter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// sendData is reached only when doValidations finds no error.
				if(doValidations()){
					sendData();
				}
			}
		});
	}
	
	/**
	 * The checks run in order and each failure overwrites message, so only the last failure is
	 * shown. An unticked box beats an invalid e-mail, which beats an empty one. An empty field
	 * also fails the e-mail pattern, so the invalid e-mail message replaces the empty-fields one.
	 */
	protected boolean doValidations() {
		boolean valid = false;
		int message = 0;
		if(TextUtils.isEmpty(eTBadgeGlobalChallengeEmail.getText().toString()))
			message=R.string.error_message_empty_fields;
		if(!Patterns.EMAIL_ADDRESS.matcher(eTBadgeGlobalChallengeEmail.getText().toString()).matches())
			message=R.string.error_message_email_not_valid;
		if(!cBBadgeGlobalChallengeTandC.isChecked()){
			message=R.string.error_message_t_and_c_not_accepted;
			// Marks the checkbox label with the warning color when the box is not ticked.
			cBBadgeGlobalChallengeTandC.setTextColor(getResources().getColor(R.color.main_text_warning_labels));
		}
		
		// Resource ids are positive, so a message above zero means at least one check failed, and
		// zero means every check passed.
		if(message>0){
        	MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
            msgDialog.setMessage(getString(message));
            msgDialog.show();
		}else
			valid=true;
		
		return valid;
	}
	
	private void sendData() {
		try {
			JSONObject params = new JSONObject();
			// The id and names come from the activity's getUser_2, while the e-mail is read from
			// the field.
			params.put("userId",((NavDrawerActivity)getActivity()).getUser_2().getId());
			params.put("email",eTBadgeGlobalChallengeEmail.getText().toString());
			params.put("first_name",((NavDrawerActivity)getActivity()).getUser_2().getFirstname());
			params.put("last_name",((NavDrawerActivity)getActivity()).getUser_2().getLastname());
			
			Bundle bundle=new Bundle();
			bundle.putString("json", params.toString());
			// restartLoader drops any earlier loader with this id, so each press sends a new
			// request with the current Bundle, whereas initLoader would reuse the existing loader.
			getLoaderManager().restartLoader(LOADER_SEND_DATA, bundle, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle params) {
		
		AsynctaskLoaderBadgeCompetition asynctaskLoaderBadgeCompetition = null;
		
		try {
			// Showing the dialog here keeps it up for the whole request, until onLoadFinished
			// dismisses it.
			loadingDialog.show();
			
			// The JSON travels through the Bundle as a string and is parsed back here; if parsing
			// throws, the method returns null as the loader.
			asynctaskLoaderBadgeCompetition = new AsynctaskLoaderBadgeCompetition(getActivity(), new JSONObject(params.getString("json")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return asynctaskLoaderBadgeCompetition;
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject responseData) {
		int id = loader.getId();
		// The id is read before the loader is destroyed and is then used to pick the switch
		// branch.
		getLoaderManager().destroyLoader(id);
		
		switch (id) {
		case LOADER_SEND_DATA:
			try {
				// Code 0 means success: the stored User is marked as registered in the challenge
				// and written back as the activity's USER parameter, then the handler opens the
				// badge description.
				if(responseData!=null && responseData.getInt("responseErrorCode")==0){
					User user = (User) ((BaseActivity)getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
					user.setRegisteredinGroundMileChallenge(true);
					((BaseActivity)getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.USER, user);
					requestFinishHandler.sendEmptyMessage(0);
				}else if(responseData!=null && responseData.getInt("responseErrorCode")==4){
					User user = (User) ((BaseActivity)getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
					user.setRegisteredinGroundMileChallenge(true);
					((BaseActivity)getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.USER, user);
					
					final MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
	            	msgDialog.setMessage(getString(R.string.error_message_badges_user_registered));
	            	msgDialog.show();
					
					// The listener is attached after show() and runs when OK is pressed: it
					// dismisses the dialog and calls the activity's onBackPressed, leaving this
					// screen.
					msgDialog.setOkButtonClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							msgDialog.dismiss();
							getActivity().onBackPressed();
						}
					});
				}else{
					final MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
	            	msgDialog.setMessage(getString(R.string.error_message_send_competition_data_fail));
	            	msgDialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				final MessageDialog msgDialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
            	msgDialog.setMessage(getString(R.string.error_message_send_competition_data_fail));
            	msgDialog.show();
			}
			break;
		default:
			break;
		}
		// Reached after every branch, so the loading dialog closes whether the request succeeded
		// or failed.
		loadingDialog.dismiss();
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {
	}
}
