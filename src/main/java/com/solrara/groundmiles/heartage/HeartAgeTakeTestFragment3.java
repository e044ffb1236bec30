/*
 * Runs the third and last heart-age questionnaire step: cholesterol values, blood pressure answers
 * and weekly activity, then sends them with the earlier answers to a server and stores the
 * returned heart age. The views are bound in onCreateView and the listeners then toggle sections.
 * On submit, isForm3Full checks every question, marks each one valid or invalid through
 * validateForms, and writes the fields that uploadData later reads. uploadData builds a JSON body
 * and starts a loader; onLoadFinished turns the response into a HeartAge parameter and, after a
 * delay, navigates to HeartAgeVerticalPager.
 */
package com.solrara.groundmiles.heartage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.heartage.data.AsynctaskLoaderHeartAgeTakeTest;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.HeartAge;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.LoadingDialog;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartAgeTakeTestFragment3 extends SherlockFragment implements LoaderManager.LoaderCallbacks<JSONObject> {
	
	private LinearLayout lLHeartAgeCholesterol;
	private RadioGroup rGHeartCholesterolSwitch, rGHeartPressureSwitch, rGHeartAgeChoresterolTotal, rGHeartAgeChoresterolHdl;
	private RadioGroup rGHeartHighPressureSwitch, rGHeartMedicationSwitch;
	private TextView tVHeartAgeTotalCholesterolValidation, tVHeartAgeHdlCholesterolValidation, tVHeartAgeBloodPressureValidation, 
					tVHeartAgeKnowCholesterolValidation, tVHeartAgePhysicalActivityValidation, tVHeartAgeHighBloodPressureValidation, 
					tVHeartAgeMedicationValidation, tVHeartAgeSystolicValidation;
					
	private LinearLayout lLHeartAgeBloodPreasureYes, lLHeartAgeBloodPreasureNo;
	private EditText eTHeartAgeCholesterolLevel, eTHeartAgeHDCholesterol, eTHeartAgeBloodPreasure, eTHeartAgePhysicalActivity;
	/**
	 * Result flags and yes/no answers written by isForm3Full and later read by uploadData, so they
	 * reflect the last validation run.
	 */
	private boolean isTotalCholesterolValidate, isHdlCholesterolValidate, isSystolicPressionValidate, highBloodPresure, medications;
	/**
	 * Cholesterol values as sent to the server, always in mg/dL; both are set to 0 when the user
	 * does not know their cholesterol.
	 */
	private double totalMg, hdlMg;
	
	private LoadingDialog loadingDialog;
	/**
	 * One loader id, shared by restartLoader in uploadData, onCreateLoader and onLoadFinished.
	 */
	private final int LOADER_TAKE_TEST = 0;
	private Button bHeartAgeForm3;
	
	/**
	 * Turns the submission time into year-month-day text for the stored HeartAge.
	 */
	SimpleDateFormat formaterForAPI = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Each key selects one inclusive pair of bounds in validateRanges.
	 */
	public enum range {
		TOTAL_MGDL, TOTAL_MMOL, HDL_MGDL, HDL_MMOL, SYSTOLIC,
	}
	
	public HeartAgeTakeTestFragment3(){}

	public static HeartAgeTakeTestFragment3 newInstance(String title) {
		HeartAgeTakeTestFragment3 f = new HeartAgeTakeTestFragment3();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without setHasOptionsMenu, onCreateOptionsMenu would not be called for this fragment.
		setHasOptionsMenu(true);
		// The loading dialog is created here, before any view or loader callback can use it.
		initVars();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fake_to_center, menu);
		MenuItem item = menu.findItem(R.id.create_join_group);
		View view = item.getActionView();
		// The item stays in the menu, but its action view is neither clickable nor visible.
		view.setClickable (false);
		view.setVisibility (View.INVISIBLE);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	private void initVars() {
		loadingDialog =  new LoadingDialog(getActivity());
		// The dialog cannot be dismissed by the user, so it stays up until onLoadFinished closes
		// it.
		loadingDialog.setDismissable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.heart_age_form3, container, false);
		// initViews must run before initListeners, because the listeners are attached to the
		// fields that initViews fills.
		initViews(v);
		initListeners();
		return v;
	}
	
	private void initViews(View v) {
		rGHeartCholesterolSwitch = (RadioGroup) v.findViewById(R.id.rGHeartCholesterolSwitch);
		rGHeartPressureSwitch = (RadioGroup) v.findViewById(R.id.rGHeartPressureSwitch);
		
		rGHeartAgeChoresterolTotal = (RadioGroup) v.findViewById(R.id.rGHeartAgeChoresterolTotal);
		rGHeartAgeChoresterolHdl = (RadioGroup) v.findViewById(R.id.rGHeartAgeChoresterolHdl);
		rGHeartHighPressureSwitch = (RadioGroup) v.findViewById(R.id.rGHeartHighPressureSwitch);
		rGHeartMedicationSwitch = (RadioGroup) v.findViewById(R.id.rGHeartMedicationSwitch);
		
		//Validation views
		tVHeartAgeTotalCholesterolValidation = (TextView) v.findViewById(R.id.tVHeartAgeTotalCholesterolValidation);
		tVHeartAgeHdlCholesterolValidation = (TextView) v.findViewById(R.id.tVHeartAgeHdlCholesterolValidation);
		tVHeartAgeBloodPressureValidation = (TextView) v.findViewById(R.id.tVHeartAgeBloodPressureValidation);
		tVHeartAgeKnowCholesterolValidation = (TextView) v.findViewById(R.id.tVHeartAgeKnowCholesterolValidation);
		tVHeartAgePhysicalActivityValidation = (TextView) v.findViewById(R.id.tVHeartAgePhysicalActivityValidation);
		tVHeartAgeHighBloodPressureValidation = (TextView) v.findViewById(R.id.tVHeartAgeHighBloodPressureValidation);
		tVHeartAgeMedicationValidation = (TextView) v.findViewById(R.id.tVHeartAgeMedicationValidation);
		tVHeartAgeSystolicValidation = (TextView) v.findViewById(R.id.tVHeartAgeSystolicValidation);
		
		lLHeartAgeCholesterol = (LinearLayout) v.findViewById(R.id.lLHeartAgeCholesterol);
		
		eTHeartAgeCholesterolLevel = (EditText) v.findViewById(R.id.eTHeartAgeCholesterolLevel);
		eTHeartAgeHDCholesterol = (EditText) v.findViewById(R.id.eTHeartAgeHDCholesterol);
		lLHeartAgeBloodPreasureYes = (LinearLayout) v.findViewById(R.id.lLHeartAgeBloodPreasureYes);
		lLHeartAgeBloodPreasureNo = (LinearLayout) v.findViewById(R.id.lLHeartAgeBloodPreasureNo);
		
		eTHeartAgeBloodPreasure = (EditText) v.findViewById(R.id.eTHeartAgeBloodPreasure);
		eTHeartAgePhysicalActivity = (EditText) v.findViewById(R.id.eTHeartAgePhysicalActivity);
		
		bHeartAgeForm3 = (Button) v.findViewById(R.id.bHeartAgeForm3);
	}
	
	private void initListeners() {
		// The cholesterol values section is shown only after a "yes" answer; a "no" hides it, and
		// no value is read from it.
		rGHeartCholesterolSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rBHeartAgeChoresterolYes:
						lLHeartAgeCholesterol.setVisibility(View.VISIBLE);
						break;
					case R.id.rBHeartAgeChoresterolNo:
						lLHeartAgeCholesterol.setVisibility(View.GONE);
						break;
				}
			}
		});
		
		// Switches between the systolic entry section and the high-pressure and medication
		// questions, and clears error marks left on the section being hidden.
		rGHeartPressureSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rBHeartAgePressureYes:
						lLHeartAgeBloodPreasureYes.setVisibility(View.VISIBLE);
						lLHeartAgeBloodPreasureNo.setVisibility(View.GONE);
						validateForms(R.id.rGHeartMedicationSwitch, false);
						validateForms(R.id.rGHeartHighPressureSwitch, false);
						break;
					case R.id.rBHeartAgePressureNo:
						lLHeartAgeBloodPreasureYes.setVisibility(View.GONE);
						lLHeartAgeBloodPreasureNo.setVisibility(View.VISIBLE);
						validateForms(R.id.eTHeartAgeBloodPreasure, false);
						break;
				}
			}
		});
		
        bHeartAgeForm3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isForm3Full runs on every tap and refreshes all error marks; the connectivity
				// check comes only after the form passes, and the dialog opens only when both
				// checks pass.
				if(isForm3Full()) {
					if (!isOnline()) {
						Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
					} else {
						HeartAgeEndFormsDialog dialog = new HeartAgeEndFormsDialog();
						dialog.show(getActivity().getSupportFragmentManager(), HeartAgeEndFormsDialog.TAG);
					}
				}
					
			}
		});
	}
	
	private boolean isOnline() {
	    ConnectivityManager cm =  (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo can return null when no network is active, which counts as offline.
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Each of the three parts must pass for the form to count as full. No part returns early, so
	 * every unanswered or out-of-range question is marked in the same pass and the user sees all
	 * errors at once.
	 */
	private boolean isForm3Full() {
		boolean isFull = true;
		boolean part1 = false;
		boolean part2 = false;
		boolean part3 = false;
		switch (rGHeartCholesterolSwitch.getCheckedRadioButtonId()) {
			case R.id.rBHeartAgeChoresterolYes:
				// The answered switch has its own error mark cleared before its values are
				// checked.
				validateForms(R.id.rGHeartCholesterolSwitch, false);
				//cholesterol total
				if (TextUtils.isEmpty(eTHeartAgeCholesterolLevel.getText())) {
					isTotalCholesterolValidate = false;
					validateForms(R.id.eTHeartAgeCholesterolLevel, true);
				} else if (!TextUtils.isEmpty(eTHeartAgeCholesterolLevel.getText())) {
					// Text that does not parse becomes NaN, and validateRanges then rejects it, so
					// the field is marked invalid.
					double totalInput = parseInput(eTHeartAgeCholesterolLevel.getText().toString());
					// Any checked id other than the mg/dL button, including no selection, is
					// treated as mmol/L.
					switch (rGHeartAgeChoresterolTotal.getCheckedRadioButtonId()) {
						case R.id.rBHeartAgeChoresterolTotalLevelMg:
							isTotalCholesterolValidate = validateRanges(range.TOTAL_MGDL, totalInput);
							totalMg = totalInput;
							break;
						default:
							isTotalCholesterolValidate = validateRanges(range.TOTAL_MMOL, totalInput);
							// mmol/L to mg/dL
							totalMg = totalInput * 38.67;
							break;
					}
					if (isTotalCholesterolValidate) {
						validateForms(R.id.eTHeartAgeCholesterolLevel, false);
					} else {
						validateForms(R.id.eTHeartAgeCholesterolLevel, true);
					}
				}
				//Cholesterol HDL
				if (TextUtils.isEmpty(eTHeartAgeHDCholesterol.getText())) {
					isHdlCholesterolValidate = false;
					validateForms(R.id.eTHeartAgeHDCholesterol, true);
				} else if (!TextUtils.isEmpty(eTHeartAgeHDCholesterol.getText())) {
					double hdlInput = parseInput(eTHeartAgeHDCholesterol.getText().toString());
					switch (rGHeartAgeChoresterolHdl.getCheckedRadioButtonId()) {
						case R.id.rBHeartAgeChoresterolHdlLevelMg:
							isHdlCholesterolValidate = validateRanges(range.HDL_MGDL, hdlInput);
							hdlMg = hdlInput;
							break;
						default:
							isHdlCholesterolValidate = validateRanges(range.HDL_MMOL, hdlInput);
							// HDL uses the same factor: 1.3 mmol/L becomes 50.271 mg/dL.
							hdlMg = hdlInput * 38.67;
							break;
					}
					if (isHdlCholesterolValidate) {
						validateForms(R.id.eTHeartAgeHDCholesterol, false);
					} else {
						validateForms(R.id.eTHeartAgeHDCholesterol, true);
					}
				}
				// Part one passes only when both values parsed and fell within the range for their
				// selected unit.
				if(isHdlCholesterolValidate && isTotalCholesterolValidate) {
					part1 = true;
				} else {
					part1 = false;
				}
				break;
			case R.id.rBHeartAgeChoresterolNo:
				validateForms(R.id.rGHeartCholesterolSwitch, false);
				totalMg = 0;
				hdlMg = 0;
				part1 = true;
				break;
			// A RadioGroup reports -1 when no button is checked.
			case -1:
				validateForms(R.id.rGHeartCholesterolSwitch, true);
				part1 = false;
				break;
		}
		//blood preasure
		switch (rGHeartPressureSwitch.getCheckedRadioButtonId()) {
			case R.id.rBHeartAgePressureYes:
				validateForms(R.id.rGHeartPressureSwitch, false);
				if(TextUtils.isEmpty(eTHeartAgeBloodPreasure.getText())) {
					part2 = false;
					validateForms(R.id.eTHeartAgeBloodPreasure, true);
				} else {
					// The error mark is cleared first and may be set again just below if the value
					// falls outside 60 to 220.
					validateForms(R.id.eTHeartAgeBloodPreasure, false);
					double pressureInput = parseInput(eTHeartAgeBloodPreasure.getText().toString());
					isSystolicPressionValidate = validateRanges(range.SYSTOLIC, pressureInput);
					if (isSystolicPressionValidate) {
						validateForms(R.id.eTHeartAgeBloodPreasure, false);
					} else {
						validateForms(R.id.eTHeartAgeBloodPreasure, true);
					}
					part2 = isSystolicPressionValidate;
				}
				break;
			case R.id.rBHeartAgePressureNo:
				validateForms(R.id.rGHeartPressureSwitch, false);
				// Only the "no" branch records the high-pressure answer; highBloodPresure
				// otherwise keeps the value from an earlier run.
				switch (rGHeartHighPressureSwitch.getCheckedRadioButtonId()) {
					case R.id.rBHeartAgeHighPressureYes:
						validateForms(R.id.rGHeartHighPressureSwitch, false);
						highBloodPresure = true;
						part2 = true;
						break;
					case R.id.rBHeartAgeHighPressureNo:
						validateForms(R.id.rGHeartHighPressureSwitch, false);
						highBloodPresure = false;
						part2 = true;
						break;
					case -1:
						validateForms(R.id.rGHeartHighPressureSwitch, true);
						part2 = false;
						break;
				}
				//an answered medication question keeps the result of the high pressure question
				switch (rGHeartMedicationSwitch.getCheckedRadioButtonId()) {
					case R.id.rBHeartAgeMedicationPressureYes:
						validateForms(R.id.rGHeartMedicationSwitch, false);
						medications = true;
						break;
					case R.id.rBHeartAgeMedicationPressureNo:
						validateForms(R.id.rGHeartMedicationSwitch, false);
						medications = false;
						break;
					case -1:
						validateForms(R.id.rGHeartMedicationSwitch, true);
						part2 = false;
						break;
				}
				break;
			case -1:
				validateForms(R.id.rGHeartPressureSwitch, true);
				part2 = false;
				break;
		}
		//Physical activity
		if(TextUtils.isEmpty(eTHeartAgePhysicalActivity.getText())) {
			validateForms(R.id.eTHeartAgePhysicalActivity, true);
			part3 = false;
		} else if (!TextUtils.isEmpty(eTHeartAgePhysicalActivity.getText())) {
			validateForms(R.id.eTHeartAgePhysicalActivity, false);
			part3 = true;
		}
		isFull = (part1 && part2 && part3) ? true : false;
		return isFull;
	}

	/**
	 * Returns NaN instead of throwing, so callers can pass the result straight to validateRanges.
	 */
	private double parseInput(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/**
	 * Validate forms elements and setting backgrounds
	 * @param id Item resource Id that is validated
	 * @param flag Invalidation flag, invalid = true
	 */
	private void validateForms(int id, boolean flag) {
		// Each id maps to one question: its background and error text are set to invalid when flag
		// is true and reset otherwise. Ids without a case are ignored.
		switch (id) {
		case R.id.rGHeartCholesterolSwitch:
			if(flag) {
				rGHeartCholesterolSwitch.setBackgroundResource(R.drawable.heart_age_rg_shape);
				tVHeartAgeKnowCholesterolValidation.setVisibility(View.VISIBLE);
			} else {
				rGHeartCholesterolSwitch.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				tVHeartAgeKnowCholesterolValidation.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.eTHeartAgeCholesterolLevel:
			if(flag) {
				eTHeartAgeCholesterolLevel.setBackgroundResource(R.drawable.heart_age_age_invalid_bg);
				//set error text for the selected unit
				switch (rGHeartAgeChoresterolTotal.getCheckedRadioButtonId()) {
					case R.id.rBHeartAgeChoresterolTotalLevelMg:
						tVHeartAgeTotalCholesterolValidation.setText(getString(R.string.heart_age_empty_total_cholesterol_mg));
						break;
					default:
						tVHeartAgeTotalCholesterolValidation.setText(getString(R.string.heart_age_empty_total_cholesterol_mmol));
						break;
				}
				tVHeartAgeTotalCholesterolValidation.setVisibility(View.VISIBLE);
			} else {
				eTHeartAgeCholesterolLevel.setBackgroundResource(R.drawable.heart_age_age_bg);
				tVHeartAgeTotalCholesterolValidation.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.eTHeartAgeHDCholesterol:
			if(flag) {
				eTHeartAgeHDCholesterol.setBackgroundResource(R.drawable.heart_age_age_invalid_bg);
				//set error text for the selected unit
				switch (rGHeartAgeChoresterolHdl.getCheckedRadioButtonId()) {
					case R.id.rBHeartAgeChoresterolHdlLevelMg:
						tVHeartAgeHdlCholesterolValidation.setText(getString(R.string.heart_age_empty_hdl_cholesterol_mg));
						break;
					default:
						tVHeartAgeHdlCholesterolValidation.setText(getString(R.string.heart_age_empty_hdl_cholesterol_mmol));
						break;
				}
				tVHeartAgeHdlCholesterolValidation.setVisibility(View.VISIBLE);
			} else {
				eTHeartAgeHDCholesterol.setBackgroundResource(R.drawable.heart_age_age_bg);
				tVHeartAgeHdlCholesterolValidation.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.rGHeartPressureSwitch:
			if(flag) {
				rGHeartPressureSwitch.setBackgroundResource(R.drawable.heart_age_rg_shape);
				tVHeartAgeBloodPressureValidation.setVisibility(View.VISIBLE);
			} else {
				rGHeartPressureSwitch.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				tVHeartAgeBloodPressureValidation.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.eTHeartAgeBloodPreasure:
			if(flag) {
				// GONE removes the systolic message from the layout, while the other questions use
				// INVISIBLE, which keeps its space.
				tVHeartAgeSystolicValidation.setVisibility(View.VISIBLE);
				eTHeartAgeBloodPreasure.setBackgroundResource(R.drawable.heart_age_age_invalid_bg);
			} else {
				tVHeartAgeSystolicValidation.setVisibility(View.GONE);
				eTHeartAgeBloodPreasure.setBackgroundResource(R.drawable.heart_age_age_bg);
			}
			break;
		case R.id.rGHeartHighPressureSwitch:
			if(flag) {
				rGHeartHighPressureSwitch.setBackgroundResource(R.drawable.heart_age_rg_shape);
				tVHeartAgeHighBloodPressureValidation.setVisibility(View.VISIBLE);
			} else {
				rGHeartHighPressureSwitch.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				tVHeartAgeHighBloodPressureValidation.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.rGHeartMedicationSwitch:
			if(flag) {
				rGHeartMedicationSwitch.setBackgroundResource(R.drawable.heart_age_rg_shape);
				tVHeartAgeMedicationValidation.setVisibility(View.VISIBLE);
			} else {
				rGHeartMedicationSwitch.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				tVHeartAgeMedicationValidation.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.eTHeartAgePhysicalActivity:
			if(flag) {
				eTHeartAgePhysicalActivity.setBackgroundResource(R.drawable.heart_age_age_invalid_bg);
				tVHeartAgePhysicalActivityValidation.setVisibility(View.VISIBLE);
			} else {
				eTHeartAgePhysicalActivity.setBackgroundResource(R.drawable.heart_age_age_bg);
				tVHeartAgePhysicalActivityValidation.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Both bounds are inclusive, so 545 mg/dL total passes while 545.1 fails. Any comparison with
	 * NaN is false, so unparsed input is always out of range.
	 */
	private boolean validateRanges(range key, double input) {
		boolean isInRange = false;
		switch (key) {
			case TOTAL_MGDL:
				if(input >= 38 && input <= 545) {
					isInRange = true;
				} else {
					isInRange = false;
				}
				break;
			case HDL_MGDL:
				if(input >= 19 && input <= 116) {
					isInRange = true;
				} else {
					isInRange = false;
				}
				break;
			case TOTAL_MMOL:
				if(input >= 1 && input <= 14.1) {
					isInRange = true;
				} else {
					isInRange = false;
				}
				break;
			case HDL_MMOL:
				if(input >= 0.5 && input <= 3) {
					isInRange = true;
				} else {
					isInRange = false;
				}
				break;
			case SYSTOLIC:
				if(input >= 60 && input <= 220) {
					isInRange = true;
				} else {
					isInRange = false;
				}
				break;
		}
		return isInRange;
	}
	
	@SuppressLint("HandlerLeak")
	final Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (getActivity() != null) {
        		((NavDrawerActivity)getActivity()).navigateContentFragment(new HeartAgeVerticalPager(), getString(R.string.heart_age_title), HeartAgeVerticalPager.class.getSimpleName());    
        	}
        }
    };
	
	/**
	 * Fields from the earlier steps come from the stored HeartAgeObject, and fields from this step
	 * come from the view state and the values set by isForm3Full. The whole object is passed to
	 * the loader as one JSON string in the bundle.
	 */
	public void uploadData() {
		try {
			JSONObject params = new JSONObject();
			String userId = ((User)((BupaGroundMilesApp)getActivity().getApplication()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER)).getId();
			params.put("userId", userId);
			// setUserId changes the stored object itself, so the user id stays on it after this
			// call.
			HeartAgeObject hAO = (HeartAgeObject) ((BupaGroundMilesApp)getActivity().getApplicationContext()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.HEART_AGE_OBJECT);
			hAO.setUserId(userId);
			params.put("person_age", hAO.getPersonAge());
			params.put("person_gender", hAO.getPersonGender());
			params.put("person_ethnicity", hAO.getPersonEthnicity());
			params.put("person_is_smoker", hAO.isPersonIsSmoker());
			params.put("smoking_stopped_in_last_year", hAO.isSmokingStoppedInLastYear());
			params.put("person_height_cm", hAO.getPersonHeightCm());
			params.put("person_weight_kg", hAO.getPersonWeightKg());
			params.put("heartdisease_mother_age", hAO.getHeartDiseaseMotherAge());
			params.put("heartdisease_father_age", hAO.getHeartDiseaseFatherAge());
			params.put("cholesterol_total_mgdl", totalMg);
			params.put("cholesterol_hdl_mgdl", hdlMg);
			
			// Systolic pressure is sent as the raw field text only when the user said they know
			// it; otherwise an empty string is sent.
			params.put("blood_pressure_mmhg", rGHeartPressureSwitch.getCheckedRadioButtonId() == R.id.rBHeartAgePressureYes ? eTHeartAgeBloodPreasure.getText().toString() : "");
			params.put("blood_pressure_doctor_high", highBloodPresure);
			params.put("blood_pressure_medication", medications);
			
			params.put("activity_average_week", eTHeartAgePhysicalActivity.getText().toString());
			
			// These two fields are always sent as false.
			params.put("person_heart_condition", false);
			params.put("person_is_diabetic", false);
			Bundle bundle = new Bundle();
			bundle.putString("json", params.toString());
			// restartLoader drops any earlier loader with this id, so each submit builds a fresh
			// loader from the new bundle.
			getLoaderManager().restartLoader(LOADER_TAKE_TEST, bundle, HeartAgeTakeTestFragment3.this);
		} catch (JSONException e) {e.printStackTrace();}
	}
	
	
	@Override
	public Loader<JSONObject> onCreateLoader(int loaderID, Bundle bundle) {
		switch (loaderID) {
			case LOADER_TAKE_TEST:
				try {
					loadingDialog.show();
					return new AsynctaskLoaderHeartAgeTakeTest(getActivity(), new JSONObject(bundle.getString("json")));
				} catch (JSONException e) {e.printStackTrace();}
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject responseData) {
		int message = 0;
		switch (loader.getId()) {
			case LOADER_TAKE_TEST:
				try {
					if(responseData == null || responseData.getInt("responseErrorCode") != 5) {
						message = R.string.error_message_login_forgot_error;
					}
				}catch (JSONException e) {e.printStackTrace();}
				break;
		}
		// The dialog is closed on both the error and the success path.
		loadingDialog.dismiss();
		
		if(message > 0) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		} else {
			String date = formaterForAPI.format(new Date (System.currentTimeMillis()));
			if(getActivity() != null) {
				HeartAgeObject hAO = (HeartAgeObject) ((BupaGroundMilesApp)getActivity().getApplicationContext()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.HEART_AGE_OBJECT);
				try {
					// optJSONObject returns null for a missing key, so a missing result or
					// scenarios object makes this chain throw the NullPointerException handled
					// below.
					JSONObject scenario = responseData.optJSONObject("result").optJSONObject("scenarios");
					// The first value is the person's real age, parsed from the stored text. A
					// missing capped_heart_age makes optInt return 0.
					HeartAge hearAge = new HeartAge(date, Integer.parseInt(hAO.getPersonAge()), scenario.optInt("capped_heart_age"));
					hearAge.setFisrtTime(true);
					
					((NavDrawerActivity)getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.HEART_AGE, hearAge);
				} catch (NullPointerException e) {
					//missing result data: heart age falls back to the person's age
					HeartAge hearAge = new HeartAge(date, Integer.parseInt(hAO.getPersonAge()), Integer.parseInt(hAO.getPersonAge()));
					((NavDrawerActivity)getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.HEART_AGE, hearAge);
				}
			}
			
			// postDelayed runs this Runnable on the handler's thread after 2000 ms, without going
			// through handleMessage. The attachment check guards against the fragment being
			// detached during the delay.
			finishHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						((NavDrawerActivity)getActivity()).navigateContentFragment(new HeartAgeVerticalPager(), getString(R.string.heart_age_title), HeartAgeVerticalPager.class.getSimpleName());    
					}
				}
			}, 2000);
		}
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {}
}
