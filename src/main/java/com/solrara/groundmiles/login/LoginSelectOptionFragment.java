/*
 * Presents the sign-in choices (Facebook, existing account, new account, or skip as an anonymous
 * user) inside either an InitActivity or a NavDrawerActivity host. The Facebook path runs from the
 * login button through the session callback and a profile request, and ends in a JSON body that
 * restarts one loader. The skip path restarts the other loader with an empty JSON body.
 * onCreateLoader builds the matching async loader, and onLoadFinished stores the returned user and
 * posts to loginFinishHandler, which navigates according to the host type and the fragment
 * arguments. The single loadingDialog is shared by both paths: it is shown when a request starts
 * and dismissed on every failure and after each load finishes.
 */
package com.solrara.groundmiles.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.BaseActivity;
import android.support.v4.app.BaseApplication;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.login.data.AsynctaskLoaderCreateAnonymousUser;
import com.solrara.groundmiles.login.data.AsynctaskLoaderCreateUserFromFb;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.mygroups.MyGroupsFragment;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.LoadingDialog;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.Preferences;
import com.solrara.groundmiles.util.TrackingUtils;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both network requests report back through the LoaderCallbacks methods, which tell them apart
 * only by loader ID.
 */
public class LoginSelectOptionFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<JSONObject> {
    
    private LoginButton bLoginSelectFacebook;
    private Button bLoginSelectOptionFragmentAccount, bLoginSelectOptionFragmentNewAccount, bLoginSelectOptionFragmentSkip;
    /**
     * Created in onCreate and made non-dismissable, so it stays up until code calls dismiss on it.
     */
    private LoadingDialog loadingDialog;
    
    /**
     * Because restartLoader is used with these IDs, a repeated tap discards any earlier loader
     * with the same ID and starts a fresh request.
     */
    private final int LOADER_CREATE_NEW_USER_FROM_FACEBOOK = 0, LOADER_CREATE_ANONYMOUS_USER = 1;
    
    public static LoginSelectOptionFragment newInstance(String title) {
        LoginSelectOptionFragment f = new LoginSelectOptionFragment();
        return f;
    }

    /**
     * Runs from onCreate, which comes before onCreateView, so loadingDialog exists before any
     * listener that shows it is attached.
     */
    private void initVars() {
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View v = inflater.inflate(R.layout.login_select_option_fragment, container, false);
        
        // initViews must run first, since initListeners attaches listeners to the button fields it
        // fills in.
        initViews(v);
        initListeners();

        return v;
    }
    
    private void initViews(View v){
    	bLoginSelectFacebook = (LoginButton) v.findViewById(R.id.bLoginSelectFacebook);
        bLoginSelectOptionFragmentAccount = (Button) v.findViewById(R.id.bLoginSelectOptionFragmentAccount);
        bLoginSelectOptionFragmentNewAccount = (Button) v.findViewById(R.id.bLoginSelectOptionFragmentNewAccount);
        bLoginSelectOptionFragmentSkip = (Button) v.findViewById(R.id.bLoginSelectOptionFragmentSkip);
        
        // Skipping to an anonymous user is offered only outside the navigation drawer host.
        if(getActivity() instanceof NavDrawerActivity){
        	bLoginSelectOptionFragmentSkip.setVisibility(View.GONE);
        }
        
        // The agreement flag defaults to false, so the dialog appears until its OK button is
        // pressed. Only that listener stores true, so closing the dialog any other way shows it
        // again the next time this view is created.
        boolean showed = ((BaseActivity)getActivity()).getBooleanParameter(BupaGroundMilesApp.PARAMETERS.BOOL_SHOWED_AGREE_DIALOG, false);
        if(!showed){
        	if(getActivity() instanceof InitActivity){
        		final MessageDialog dialog = ((InitActivity)getActivity()).getMessageDialog();
        		// The privacy URL is placed into the agreement text with String.format, and the
        		// result is parsed as HTML so the link can be tapped.
        		dialog.setClickableMessage(Html.fromHtml(String.format(getString(R.string.agree_dialog_text), getString(R.string.url_privacy))),
                        getString(R.string.url_privacy_title), getActivity());
        		dialog.setOkButtonClickListener(new View.OnClickListener() {
	                
	                @Override
	                public void onClick(View v) {
	                    dialog.dismiss();
	                    ((BaseApplication)v.getContext().getApplicationContext()).setParameter(BupaGroundMilesApp.PARAMETERS.BOOL_SHOWED_AGREE_DIALOG, true);
	                    
	                }
	            });
        		// Only the InitActivity branch adjusts the text margin; the drawer branch keeps
        		// the dialog's default.
        		dialog.setTextMargin(getResources().getDimension(R.dimen.main_text_lables));
        		dialog.setOkButtonLabelMessage(getString(R.string.agree_button_text));
        		dialog.show();
        	}else if(getActivity() instanceof NavDrawerActivity){
        		final MessageDialog dialog = ((NavDrawerActivity)getActivity()).getMessageDialog();
        		dialog.setClickableMessage(Html.fromHtml(String.format(getString(R.string.agree_dialog_text), getString(R.string.url_privacy))),
                        getString(R.string.url_privacy_title), getActivity());
        		dialog.setOkButtonClickListener(new View.OnClickListener() {
	                
	                @Override
	                public void onClick(View v) {
	                    dialog.dismiss();
	                    ((BaseApplication)v.getContext().getApplicationContext()).setParameter(BupaGroundMilesApp.PARAMETERS.BOOL_SHOWED_AGREE_DIALOG, true);
	                }
	            });
        		dialog.setOkButtonLabelMessage(getString(R.string.agree_button_text));
        		dialog.show();
        	}
        }
        
    }
    
    private void initListeners() {
        // Extends the SDK button's own click listener so that super.onClick, which starts the
        // Facebook login, runs only when online. The loading dialog is shown first and dismissed
        // again on the offline branch.
        bLoginSelectFacebook.setOnClickListener(bLoginSelectFacebook.new LoginClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                if(((BaseApplication)(getActivity().getApplication())).isConnectedToInternet()){
                    super.onClick(v);
                }else{
                    loadingDialog.dismiss();
                    showMessage(R.string.error_message_skip_without_internet);
                }
            }
        });

        // Dismisses the loading dialog so a failed login does not leave the non-dismissable dialog
        // on screen.
        bLoginSelectFacebook.setOnErrorListener(new LoginButton.OnErrorListener() {
            @Override
            public void onError(FacebookException error) {
            loadingDialog.dismiss();
                if (error != null)
                    Log.e("Facebook error >>>>>>>>>>>", "message");
            }
        });

        // The permissions requested at login come from Constants.
        bLoginSelectFacebook.setReadPermissions(Constants.FACEBOOK_READ_PERMISSIONS);

        bLoginSelectFacebook.setSessionStatusCallback(new Session.StatusCallback() {
            @Override
            public void call(final Session session, SessionState state, Exception exception) {
                // Only an opened session continues; every other session state does nothing in this
                // callback.
                if (session.isOpened()) {
                    Log.i("Facebook>>>>>>>>>>>>>>>>>", "Access Token received");
                    // Fetches the signed-in user's profile asynchronously, and the result arrives
                    // in onCompleted.
                    Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            if (user != null) {
                                Log.i("Facebook>>>>>>>>>>>>>>>>>", "User ID " + user.getId());
                                Log.i("Facebook>>>>>>>>>>>>>>>>>", "Email " + user.asMap().get("email"));
                                try {
                                    // With org.json, putting a null value removes the key, so
                                    // profile fields the user did not share are left out of the
                                    // body rather than sent as null.
                                    JSONObject params = new JSONObject();
                                    params.put("fb_id", user.getId());
                                    params.put("email", user.asMap().get("email"));
                                    params.put("first_name", user.getFirstName());
                                    params.put("last_name", user.getLastName());
                                    params.put("year_of_birth", user.getBirthday());
                                    params.put("gender", user.asMap().get("gender"));
                                    
                                    // The profile callback is asynchronous and the fragment may
                                    // have been detached by then, and getString and getApplication
                                    // both need an attached activity.
                                    if(getActivity()!=null){
                                    	// A device language of "es" selects the Spanish language
                                    	// name; any other locale falls back to the English one.
                                    	if (Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
                                            params.put("language", getString(R.string.spanish_language_name));
                                        else
                                            params.put("language", getString(R.string.english_language_name));
                                        
                                        // A stored latitude of 0 is treated as no saved location,
                                        // because 0 is also the default returned when nothing was
                                        // stored. Longitude is then added without its own check.
                                        if(((BupaGroundMilesApp)getActivity().getApplication()).getFloatParameter(BupaGroundMilesApp.PARAMETERS.USER_LATITUD, 0)!=0){
                                            params.put("latitude", ((BupaGroundMilesApp)getActivity().getApplication()).getFloatParameter(BupaGroundMilesApp.PARAMETERS.USER_LATITUD, 0));
                                            params.put("longitude", ((BupaGroundMilesApp)getActivity().getApplication()).getFloatParameter(BupaGroundMilesApp.PARAMETERS.USER_LONGITUD, 0));
                                        }
                                    }
                                    
                                    
                                    // The JSON travels as a string in the loader bundle and is
                                    // parsed back into a JSONObject in onCreateLoader.
                                    if (getActivity() != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("json", params.toString());
                                        getLoaderManager().restartLoader(LOADER_CREATE_NEW_USER_FROM_FACEBOOK, bundle,
                                            LoginSelectOptionFragment.this);
                                     }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // A null user means the profile request failed, so the dialog
                                // shown at click time is closed here.
                                loadingDialog.dismiss();
                                if (getActivity() != null)
                                    showMessage(R.string.error_message_facebook_login_fail);
                            }

                        }

                    });
                }
            }

        });

        bLoginSelectOptionFragmentAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Passes this fragment's arguments on, so a value such as navigateTo still reaches
            	// the account login screen.
            	Bundle args = getArguments();
                LoginWithAccountFragment lWAF = new LoginWithAccountFragment();
                lWAF.setArguments(args);

                if(getActivity() instanceof InitActivity) {
                    ((InitActivity) getActivity()).navigateLowLevelContentFragment(lWAF, getString(R.string.login_with_account_fragment_title),
                        getString(R.string.login_with_account_fragment_title));
                } else if(getActivity() instanceof NavDrawerActivity) {
                    ((NavDrawerActivity) getActivity()).navigateLowLevelContentFragment(lWAF,
                            getString(R.string.login_with_account_fragment_title),
                            getString(R.string.login_with_account_fragment_title));
                }
            }
        });

        bLoginSelectOptionFragmentNewAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The new-account screen is opened without arguments.
                if(getActivity() instanceof InitActivity) {
                    ((InitActivity) getActivity())
                        .navigateLowLevelContentFragment(new LoginNewAccountFragment(),
                            getString(R.string.login_new_account_fragment_title),
                            getString(R.string.login_new_account_fragment_title));
                }else if(getActivity() instanceof NavDrawerActivity){
                	((NavDrawerActivity) getActivity())
                    .navigateLowLevelContentFragment(new LoginNewAccountFragment(),
                        getString(R.string.login_new_account_fragment_title),
                        getString(R.string.login_new_account_fragment_title));
                }
            }
        });

        bLoginSelectOptionFragmentSkip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The skip event is tracked before the connectivity check, so it is recorded even
                // when the device is offline.
                TrackingUtils.GoogleAnalyticsTracker(getActivity(), R.string.ga_category_ui, R.string.ga_action_ui_button,
                        R.string.ga_label_ui_button_skip);
                TrackingUtils.FlurryTrackEvent(getActivity(), R.string.ga_label_ui_button_skip);

                if(((BaseApplication)(getActivity().getApplication())).isConnectedToInternet()){
                    // The anonymous user is created from an empty JSON object, so the body is
                    // "{}".
                    JSONObject params = new JSONObject();
                    Bundle bundle = new Bundle();
                    bundle.putString("json", params.toString());
                    getLoaderManager().restartLoader(LOADER_CREATE_ANONYMOUS_USER, bundle, LoginSelectOptionFragment.this);
                }else{
                    showMessage(R.string.error_message_skip_without_internet);
                }
                
            }
        });
    }
    

    /**
     * Destroying both loaders stops results from arriving after the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        
        try{
            getLoaderManager().destroyLoader(LOADER_CREATE_NEW_USER_FROM_FACEBOOK);
            getLoaderManager().destroyLoader(LOADER_CREATE_ANONYMOUS_USER);
        }catch(IllegalStateException e){
            // The loaders may already have been destroyed.
        }
    }
    

    /**
     * Both cases rebuild the request body from the "json" string that was stored in the bundle by
     * the click handlers.
     */
    @Override
    public Loader<JSONObject> onCreateLoader(int loaderID, Bundle bundle) {
        switch (loaderID) {
            case LOADER_CREATE_NEW_USER_FROM_FACEBOOK:
                try {
                    return new AsynctaskLoaderCreateUserFromFb(getActivity(), new JSONObject(bundle.getString("json")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            case LOADER_CREATE_ANONYMOUS_USER:
                try {
                    ((BaseApplication)getActivity().getApplicationContext()).removeParameter(
                        BupaGroundMilesApp.PARAMETERS.LAST_PARK_VISITED);
                    // Shown here because the skip click, unlike the Facebook click, does not show
                    // the loading dialog itself.
                    loadingDialog.show();
                    return new AsynctaskLoaderCreateAnonymousUser(getActivity(), new JSONObject(bundle.getString("json")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

        }
        return null;
    }

    /**
     * A message of 0 means success. Any string resource ID is positive, so the check at the end
     * shows a dialog only when a failure branch set one.
     */
    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject responseData) {
        int message = 0;
        switch (loader.getId()) {
            case LOADER_CREATE_NEW_USER_FROM_FACEBOOK:
                try {
                    // Success needs both a non-null response and a responseErrorCode of 0. A
                    // missing key or a missing "data" object throws JSONException, which is
                    // handled as a failed login.
                    if (responseData != null && responseData.getInt("responseErrorCode") == 0) {

                        TrackingUtils.GoogleAnalyticsTracker(getActivity(), R.string.ga_category_ui, R.string.ga_action_ui_button,
                                R.string.ga_label_ui_button_facebook);
                        TrackingUtils.FlurryTrackEvent(getActivity(), R.string.ga_label_ui_button_facebook);

                        User.parseLoginUserInfo(getActivity(), responseData.getJSONObject("data"));
                        // Sending a message defers navigation until after onLoadFinished has
                        // returned, so the fragment transactions do not run inside the loader
                        // callback.
                        loginFinishHandler.sendEmptyMessage(0);

                    } else {
                        message = R.string.error_message_facebook_login_fail;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    message = R.string.error_message_facebook_login_fail;
                }
                break;
            case LOADER_CREATE_ANONYMOUS_USER:
                    try {
                        // Same success test as the Facebook case, but without the tracking events
                        // and with its own failure message.
                        if (responseData != null && responseData.getInt("responseErrorCode") == 0) {
                            User.parseLoginUserInfo(getActivity(), responseData.getJSONObject("data"));
                            loginFinishHandler.sendEmptyMessage(0);
                        } else {
                            message = R.string.error_message_creating_anonymous_fail;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        message = R.string.error_message_creating_anonymous_fail;
                    }
                    break;
        }
        // Runs after either case, whether it succeeded or failed, so the dialog never outlives the
        // request.
        loadingDialog.dismiss();
        if(message > 0)
            showMessage(message);
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> arg0) {}

    /**
     * Created as a field initializer on the main thread, so handleMessage runs on the UI thread.
     * Being an inner class, it keeps a reference to this fragment.
     */
    @SuppressLint("HandlerLeak")
    final Handler loginFinishHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The message contents are ignored; only the host type and the arguments decide where
            // to go.
            if(getActivity() instanceof NavDrawerActivity) {
            	Bundle args = getArguments();
            	if(args != null){
            		if(args.containsKey("navigateTo")){
            			// navigateTo is compared with the hashCode of the simple class name, so
            			// the caller must store that same int. For example, a caller that put
            			// MyGroupsFragment.class.getSimpleName().hashCode() under navigateTo lands
            			// on the My Groups drawer item. Any other value only returns to main and
            			// restores the previous title.
            			if(args.getInt("navigateTo") == MyGroupsFragment.class.getSimpleName().hashCode()){
            				((NavDrawerActivity) getActivity()).navigateBackToMain();
                            ((NavDrawerActivity) getActivity()).selectItem(NavDrawerActivity.DRAWER_POSITIONS.MY_GROUPS);
            			}else{
            				((NavDrawerActivity) getActivity()).navigateBackToMain();
                            ((NavDrawerActivity) getActivity()).setAbsTitleText(Preferences.INSTANCE.getPreviousAbsTitle());
            			}
                    }else{
                    	((NavDrawerActivity) getActivity()).navigateBackToMain();
                        ((NavDrawerActivity) getActivity()).setAbsTitleText(Preferences.INSTANCE.getPreviousAbsTitle());
                    }
            	}else{
            		((NavDrawerActivity) getActivity()).navigateBackToMain();
                    ((NavDrawerActivity) getActivity()).setAbsTitleText(Preferences.INSTANCE.getPreviousAbsTitle());
            	}
            }else if(getActivity() instanceof  InitActivity){
            	((InitActivity) getActivity()).goToMain();
            	((InitActivity) getActivity()).setAbsTitleText(Preferences.INSTANCE.getPreviousAbsTitle());
            }
        }
    };
    
    
    /**
     * Uses the host activity's shared MessageDialog, and only the two host types InitActivity and
     * NavDrawerActivity are looked up.
     */
    private void showMessage(int message){
        MessageDialog msgDialog = null;
        if (getActivity() instanceof NavDrawerActivity) {
            msgDialog = ((NavDrawerActivity) getActivity()).getMessageDialog();
        } else if (getActivity() instanceof InitActivity) {
            msgDialog = ((InitActivity) getActivity()).getMessageDialog();
        }
        msgDialog.setMessage(getString(message));
        msgDialog.show();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view on every resume, including returns from the account screens.
        TrackingUtils.GoogleAnalyticsScreen(getActivity(), R.string.ga_screen_login);
    }

}
