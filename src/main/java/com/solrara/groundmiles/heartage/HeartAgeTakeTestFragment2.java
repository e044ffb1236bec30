/*
 * Collects the second page of a heart-age questionnaire: height, weight, whether parents had heart
 * problems, and the mother's and/or father's age when they did. Height and weight come from picker
 * dialogs whose callbacks store metres/centimetres and grams/kilos in fields and write formatted
 * text into the tapped views. The unit each picker opens in starts from activity parameters read
 * in onCreate. The submit button runs isForm2Full, which styles every field through validateForm.
 * Only when all checks pass does it fill the shared HeartAgeObject, store it back in the
 * application's parameters and ask NavDrawerActivity to show the third page.
 */
package com.solrara.groundmiles.heartage;

import android.os.Bundle;
import android.support.v4.app.BaseActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.settings.utils.HeightPickerDialog;
import com.solrara.groundmiles.settings.utils.WeightNumberPickerDialog;
import com.solrara.groundmiles.util.LoadingDialog;
import com.solrara.groundmiles.util.Util;

import java.text.SimpleDateFormat;

/**
 * Class for the take test fragment form 2.
 *
 */
public class HeartAgeTakeTestFragment2 extends SherlockFragment {

	/**
	 * Error labels that validateForm shows or hides; the parents label is toggled directly in
	 * isForm2Full.
	 */
	private TextView tVHeartAgeHeightValidation, tVHeartAgeWeightValidation, tVHeartAgeMotherAgeValidation, tVHeartAgeFatherAgeValidation, tVHeartAgeHeartProblemsValidation, tVHeartAgeParentsValidation;
	/**
	 * Tap targets that open the pickers; empty text here means no value has been picked yet, both
	 * for choosing the picker's start value and for validation.
	 */
	private TextView tVHeartAgeHeight, tVHeartAgeWeight;
	private LinearLayout lLHeartAgeMother, lLHeartAgeFather;
	private RelativeLayout rLHeartAgeParents, rLparentsContainer;
	private RadioGroup rGHeartParentsSwitch;
	private RadioButton rBHeartAgeParentsYes, rBHeartAgeParentsNo;
	private CheckBox cBHeartAgeMother, cBHeartAgeFather;
	private EditText eTHeartAgeMotherAge, eTHeartAgeFatherAge;
	private Button bHeartAgeForm2;
	
	/**
	 * Unit the height picker opens in; replaced by whatever unit the user last picked, so the next
	 * dialog reopens in that unit.
	 */
	private Constants.DISTANCE_UNITS_TYPE heightSelectedUnitsType;
	/**
	 * Height in metres as returned by the picker; the centimetre copy is derived as metres × 100,
	 * e.g. 1.8 → 180.0, and is what submit stores.
	 */
	private double heightSelectedMeters;
	private double heightSelectedCentimeters;
	private Constants.WEIGHT_UNITS_TYPE weightSelectedUnitsType;
	/**
	 * Kilos derived from the picker's grams by dividing by 1000, e.g. 80000.0 → 80.0; this is the
	 * value submit stores.
	 */
	private double weightSelectedKilos;
	/**
	 * Raw picker value in grams, passed back as the start value when the weight picker reopens.
	 */
	private double weightSelectedGrams;
	
	private LoadingDialog loadingDialog;
	
	public static HeartAgeTakeTestFragment2 newInstance(String title) {
		
		HeartAgeTakeTestFragment2 f = new HeartAgeTakeTestFragment2();
		
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this flag onCreateOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);
		// Runs before onCreateView, so both unit types are set before any picker listener reads
		// them; the host activity must be a BaseActivity.
		initVars();
	}
	
	//==============================================================================================
	// CONTENT FRAGMENT MENU
	
	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		// The found item's action view is made invisible and unclickable, so the item is inflated
		// but shows nothing and takes no taps.
		inflater.inflate(R.menu.menu_fake_to_center, menu);
		MenuItem item = menu.findItem(R.id.create_join_group);
		View view = item.getActionView();
		view.setClickable(false);
		view.setVisibility(View.INVISIBLE);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
    /**
     * Reads the stored height and weight unit types from the host activity's parameters. When one
     * is absent it uses the default and writes it back, so later reads of the same parameter find
     * a value.
     */
    private void initVars() {
        
    	loadingDialog = new LoadingDialog(getActivity());
    	loadingDialog.setDismissable(false);
    	
    	
    	heightSelectedUnitsType = (Constants.DISTANCE_UNITS_TYPE)((BaseActivity)getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.METRIC_HEIGHT);
    	if (heightSelectedUnitsType == null){
    		// default option = feet
    		heightSelectedUnitsType = Constants.DISTANCE_UNITS_TYPE.FOOT;
    		((BaseActivity)getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.METRIC_HEIGHT, heightSelectedUnitsType);
    	}
    	
    	weightSelectedUnitsType = (Constants.WEIGHT_UNITS_TYPE)((BaseActivity)getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.METRIC_WEIGHT);
    	if (weightSelectedUnitsType == null){
    		// default option = pounds
    		weightSelectedUnitsType = Constants.WEIGHT_UNITS_TYPE.POUNDS;
    		((BaseActivity)getActivity()).setParameter(BupaGroundMilesApp.PARAMETERS.METRIC_WEIGHT, weightSelectedUnitsType);
    	}
    	
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.heart_age_form2, container, false);
		
		
		// initViews must run before initListeners, since the listeners are attached to the fields
		// it assigns.
		initViews(v);
		initListeners();
		
		return v;
	}
	
	private void initViews(View v) {
		
        // This container and rLHeartAgeParents are shown and hidden together by the yes/no radio
        // listener.
        rLparentsContainer = (RelativeLayout)v.findViewById(R.id.rLparentsContainer);
        
		// Initiatilize the text views
		tVHeartAgeParentsValidation = (TextView)v.findViewById(R.id.tVHeartAgeParentsValidation);
		tVHeartAgeHeightValidation = (TextView)v.findViewById(R.id.tVHeartAgeHeightValidation);
		tVHeartAgeWeightValidation = (TextView)v.findViewById(R.id.tVHeartAgeWeightValidation);
		tVHeartAgeHeartProblemsValidation = (TextView)v.findViewById(R.id.tVHeartAgeHeartProblemsValidation);
		tVHeartAgeFatherAgeValidation = (TextView)v.findViewById(R.id.tVHeartAgeFatherAgeValidation);
		tVHeartAgeMotherAgeValidation = (TextView)v.findViewById(R.id.tVHeartAgeMotherAgeValidation);
		tVHeartAgeHeight = (TextView)v.findViewById(R.id.tVHeartAgeHeight);
		tVHeartAgeWeight = (TextView)v.findViewById(R.id.tVHeartAgeWeight);
		// Initialize the radiogroup
		rGHeartParentsSwitch = (RadioGroup)v.findViewById(R.id.rGHeartParentsSwitch);
		rBHeartAgeParentsYes = (RadioButton)v.findViewById(R.id.rBHeartAgeParentsYes);
		rBHeartAgeParentsNo = (RadioButton)v.findViewById(R.id.rBHeartAgeParentsNo);
		rLHeartAgeParents = (RelativeLayout)v.findViewById(R.id.rLHeartAgeParents);
		// Initialize the checkboxes
		cBHeartAgeMother = (CheckBox)v.findViewById(R.id.cBHeartAgeMother);
		cBHeartAgeFather = (CheckBox)v.findViewById(R.id.cBHeartAgeFather);
		// Initialize the linear layouts
		lLHeartAgeMother = (LinearLayout)v.findViewById(R.id.lLHeartAgeMother);
		// edit texts
		eTHeartAgeMotherAge = (EditText)v.findViewById(R.id.eTHeartAgeMotherAge);
		// linear layout Father
		lLHeartAgeFather = (LinearLayout)v.findViewById(R.id.lLHeartAgeFather);
		//  Edit text 
		eTHeartAgeFatherAge = (EditText)v.findViewById(R.id.eTHeartAgeFatherAge);
		// Button
		bHeartAgeForm2 = (Button)v.findViewById(R.id.bHeartAgeForm2);
		
	}
	
	private void initListeners() {
		
		tVHeartAgeHeight.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				HeightPickerDialog nPD;
				// With no height chosen yet the dialog starts at 1.8 m; otherwise it starts at the
				// last picked metres.
				if (tVHeartAgeHeight.getText().toString().equalsIgnoreCase("")){
					nPD = new HeightPickerDialog(getActivity(), heightSelectedUnitsType, 1.8);
				} else {
					nPD = new HeightPickerDialog(getActivity(), heightSelectedUnitsType, heightSelectedMeters);
				}
				
				nPD.show();
				nPD.setOnHeightSelectedListener(new HeightPickerDialog.OnHeightSelected() {
					
					@Override
					public void onHeigtSelected(double heigtSelected,
							Constants.DISTANCE_UNITS_TYPE typeSelected) {
						
						// Both height fields are refreshed on every pick, so the centimetres sent
						// on submit always match the text shown.
						heightSelectedMeters = heigtSelected;
						heightSelectedCentimeters = heightSelectedMeters * 100.0;
						// Only CENTIMETERS gets the one-decimal centimetre display; any other unit
						// falls to the feet-and-inches text.
						if (typeSelected == Constants.DISTANCE_UNITS_TYPE.CENTIMETERS) {
							tVHeartAgeHeight.setText("" + Util.formatOneDecimalForced(Util.convertDistanceUnitsFromTo(heightSelectedMeters, Constants.DISTANCE_UNITS_TYPE.METERS, Constants.DISTANCE_UNITS_TYPE.CENTIMETERS)) + " " + getString(R.string.settings_short_unit_centimeters));
						} else {
							double footHeight = Util.convertDistanceUnitsFromTo(heightSelectedMeters, Constants.DISTANCE_UNITS_TYPE.METERS, Constants.DISTANCE_UNITS_TYPE.FOOT);
							long foot = Math.round(footHeight);
							long inches = Math.round((footHeight - foot) * 100.0);
							tVHeartAgeHeight.setText("" + Util.formatNoDecimals(foot) + getString(R.string.settings_short_unit_foot) + " " + Util.formatNoDecimals2Digits(inches) + getString(R.string.settings_short_unit_inches));
						}
						
						// Saved so the next opening of the picker uses the unit just chosen.
						heightSelectedUnitsType = typeSelected;
					}
				});
				
			}
		});
		
		tVHeartAgeWeight.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				WeightNumberPickerDialog nPD;
				// With no weight chosen yet the dialog starts at 80000.0 grams (80 kg); otherwise
				// it starts at the last picked grams.
				if (tVHeartAgeWeight.getText().toString().equalsIgnoreCase("")){
					nPD = new WeightNumberPickerDialog(getActivity(), weightSelectedUnitsType, 80000.0);
				} else {
					nPD = new WeightNumberPickerDialog(getActivity(), weightSelectedUnitsType, weightSelectedGrams);
				}
				
				nPD.show();
				nPD.setOnWeightSelectedListener(new WeightNumberPickerDialog.OnWeightSelected() {
					
					@Override
					public void onWeightSelected(double weightSelected,
							Constants.WEIGHT_UNITS_TYPE typeSelected) {
						weightSelectedGrams = weightSelected;
						weightSelectedKilos = weightSelectedGrams / 1000.0;
						
						if (typeSelected == Constants.WEIGHT_UNITS_TYPE.KILOGRAMS){
							// getString needs an attached fragment; when detached, the text is
							// left as it was, but the stored grams, kilos and unit are still
							// updated.
							if (getActivity() != null) {
								tVHeartAgeWeight.setText("" + 
		        				Util.formatOneDecimalForced((Util.convertWeightUnitsFromTo(weightSelectedGrams, Constants.WEIGHT_UNITS_TYPE.GRAMS, Constants.WEIGHT_UNITS_TYPE.KILOGRAMS))) + 
		        				" " + getString(R.string.settings_short_unit_kilograms));
							}
						}
						else{
							// Any unit other than KILOGRAMS is displayed in pounds.
							String pounds = "";
							if (getActivity() != null) {
								pounds = "" + Util.formatOneDecimalForced((Util.convertWeightUnitsFromTo(weightSelectedGrams, Constants.WEIGHT_UNITS_TYPE.GRAMS, Constants.WEIGHT_UNITS_TYPE.POUNDS)));
								tVHeartAgeWeight.setText(pounds + " " + getString(R.string.settings_short_unit_pounds));
							}
						}
						
						weightSelectedUnitsType = typeSelected;
					}
				});
				
			}
		});
		
		rGHeartParentsSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Yes shows both parent containers; No hides them with GONE so they take no space.
				// Checkbox states and typed ages are kept either way, but submit and validation
				// only use them while Yes is checked.
				switch(checkedId) {
					case R.id.rBHeartAgeParentsYes:
						rLparentsContainer.setVisibility(View.VISIBLE);
						rLHeartAgeParents.setVisibility(View.VISIBLE);
						
						break;
					case R.id.rBHeartAgeParentsNo:
						rLparentsContainer.setVisibility(View.GONE);
						rLHeartAgeParents.setVisibility(View.GONE);
						
						break;
				}
			}
		});
		
		cBHeartAgeMother.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// Shows or hides the mother's age row, then asks the enclosing views to redraw
				// after the change in size.
				if (isChecked) {
					lLHeartAgeMother.setVisibility(View.VISIBLE);
				} else {
					lLHeartAgeMother.setVisibility(View.GONE);
				}
				View view = ((View)lLHeartAgeFather.getParent());
				view.invalidate();
				((View)lLHeartAgeFather.getParent().getParent()).invalidate();
			}
		});
		
		cBHeartAgeFather.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if (isChecked) {
					// Same as the mother box, but the father's row invalidates one more ancestor
					// level.
					lLHeartAgeFather.setVisibility(View.VISIBLE);
				} else {
					lLHeartAgeFather.setVisibility(View.GONE);
				}
				
				((View)lLHeartAgeFather.getParent()).invalidate();
				((View)lLHeartAgeFather.getParent().getParent()).invalidate();
				((View)lLHeartAgeFather.getParent().getParent().getParent()).invalidate();
			}
		});
		
		bHeartAgeForm2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// isForm2Full also updates every field's error styling, so each tap refreshes the
				// styling even when the form is incomplete.
				if (isForm2Full()) {
					
					if (getActivity() != null) {
						
						// The object is read, updated and written back under the same key before
						// navigating, so the next page reads these values from the application's
						// parameters.
						HeartAgeObject hAO = (HeartAgeObject)((BupaGroundMilesApp)getActivity().getApplicationContext()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.HEART_AGE_OBJECT); 
						hAO.setPersonHeightCm(heightSelectedCentimeters);
						hAO.setPersonWeightKg(weightSelectedKilos);
						// The age is 0 when No is checked or that parent's box is unchecked. A
						// parse failure also leaves 0, but isForm2Full has already required a
						// parsable age of at least 20 in the checked case.
						int motherAge = 0;
						try {
							motherAge = (rBHeartAgeParentsYes.isChecked() && cBHeartAgeMother.isChecked()) ? Integer.parseInt(eTHeartAgeMotherAge.getText().toString()) : 0;
						} catch (NumberFormatException e) {
						}
						hAO.setHeartDiseaseMotherAge(motherAge);
						int fatherAge = 0;
						try {
							fatherAge = (rBHeartAgeParentsYes.isChecked() && cBHeartAgeFather.isChecked()) ? Integer.parseInt(eTHeartAgeFatherAge.getText().toString()) : 0;
						} catch (NumberFormatException e) {
						}
						hAO.setHeartDiseaseFatherAge(fatherAge);
						
						((BupaGroundMilesApp)getActivity().getApplicationContext()).setParameter(BupaGroundMilesApp.PARAMETERS.HEART_AGE_OBJECT, hAO);
					
						((NavDrawerActivity)getActivity()).goToHeartAgeFragment3();
					}
					
				} 
			}
		});
	}
	
	SimpleDateFormat formaterForAPI = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Each of the six part flags covers one group: height, weight, yes/no answer, at least one
	 * parent chosen, mother age and father age. There is no early return, so every error label is
	 * updated on one tap. The result is true only when all six flags are true.
	 */
	private boolean isForm2Full() {
		
		boolean full = true;
		boolean part1 = false;
		boolean part2 = false;
		boolean part3 = false;
		boolean part4 = false;
		boolean part5 = false;
		boolean part6 = false;
		
		
		// Check for the height text
		if (tVHeartAgeHeight.getText().equals("")) {
			validateForm(R.id.tVHeartAgeHeight, true);
		} else {
			part1 = true;
			validateForm(R.id.tVHeartAgeHeight, false);
		}
		
		// Check for the weight text
		if (tVHeartAgeWeight.getText().equals("")) {
			validateForm(R.id.tVHeartAgeWeight, true);
		} else {
			part2 = true;
			validateForm(R.id.tVHeartAgeWeight, false);
		}
		
		// Check for the Radiogroup
		switch (rGHeartParentsSwitch.getCheckedRadioButtonId()) {
			case -1: 
				validateForm(R.id.rGHeartParentsSwitch, true);
				break;
			case R.id.rBHeartAgeParentsYes:
				part3 = true;
				
				validateForm(R.id.rGHeartParentsSwitch, false);
				break;
			case R.id.rBHeartAgeParentsNo:
				part3 = true;
				validateForm(R.id.rGHeartParentsSwitch, false);
				break;
		}
		
		// Yes with neither parent checked flags both checkboxes and shows the shared parents
		// label. In every other case, including No, this group passes.
		if (rBHeartAgeParentsYes.isChecked() && !cBHeartAgeMother.isChecked() && !cBHeartAgeFather.isChecked()) {
			
				part4 = false;
				validateForm(R.id.cBHeartAgeMother, true);
				validateForm(R.id.cBHeartAgeFather, true);
				
				tVHeartAgeParentsValidation.setVisibility(View.VISIBLE);
				
		} else {
			validateForm(R.id.cBHeartAgeMother, false);
			validateForm(R.id.cBHeartAgeFather, false);
			tVHeartAgeParentsValidation.setVisibility(View.INVISIBLE);
			part4 = true;
		}
		
		// Mother age has three cases. If Yes and her box are checked and the field is empty, it
		// shows an error. If they are checked and it holds text, part5 is set by validateRange,
		// e.g. "45" passes and "19" gets error styling. Otherwise the age is not required and
		// passes. Text that fails to parse leaves part5 false and the styling unchanged.
		if (rBHeartAgeParentsYes.isChecked() && cBHeartAgeMother.isChecked() && TextUtils.isEmpty(eTHeartAgeMotherAge.getText().toString())) {
			validateForm(R.id.eTHeartAgeMotherAge, true);
		} else if (rBHeartAgeParentsYes.isChecked() && cBHeartAgeMother.isChecked() && !TextUtils.isEmpty(eTHeartAgeMotherAge.getText().toString())) {
			try {
				part5 = validateRange(Integer.parseInt(eTHeartAgeMotherAge.getText().toString()));
				if (part5) {
					validateForm(R.id.eTHeartAgeMotherAge, false);
				} else {
					validateForm(R.id.eTHeartAgeMotherAge, true);
				}
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		} else {
			part5 = true;
		}
		
		// Father age follows the same three cases as the mother age, using part6.
		if (rBHeartAgeParentsYes.isChecked() && cBHeartAgeFather.isChecked() && TextUtils.isEmpty(eTHeartAgeFatherAge.getText().toString())) {
			validateForm(R.id.eTHeartAgeFatherAge, true);
		} else if (rBHeartAgeParentsYes.isChecked() && cBHeartAgeFather.isChecked() && !TextUtils.isEmpty(eTHeartAgeFatherAge.getText().toString())) {
			try {
				part6 = validateRange(Integer.parseInt(eTHeartAgeFatherAge.getText().toString()));
				if (part6) {
					validateForm(R.id.eTHeartAgeFatherAge, false);
				} else {
					validateForm(R.id.eTHeartAgeFatherAge, true);
				}
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		} else {
			part6 = true;
		}
		// A single false part makes the whole form incomplete.
		if (!part1 || !part2 || !part3 || !part4 || !part5 || !part6) {
			full = false;
		}
		return full;
	}
	
	/**
	 * Accepts any age of 20 or more with no upper bound, e.g. 19 → false, 20 → true.
	 */
	private boolean validateRange(int age) {
		
		if (age >= 20) return true;
		else return false;
	}

	/**
	 * Maps a view id to its styling. An error sets the invalid background or checkbox drawable and
	 * shows the matching label. No error restores the normal look and hides the label. Ids not
	 * listed do nothing. The checkboxes have no label of their own here.
	 */
	private void validateForm(int field, boolean error) {

		switch (field) {
			case R.id.tVHeartAgeHeight:
				if (error){
					tVHeartAgeHeight.setBackgroundResource(R.drawable.heart_age_spinner_invalid_bg);
					tVHeartAgeHeightValidation.setVisibility(View.VISIBLE);
				} else {
					tVHeartAgeHeight.setBackgroundResource(R.drawable.heart_age_spinner_bg);
					tVHeartAgeHeightValidation.setVisibility(View.INVISIBLE);
				}
				
				break;
			case R.id.tVHeartAgeWeight:
				if (error) {
					tVHeartAgeWeight.setBackgroundResource(R.drawable.heart_age_spinner_invalid_bg);
					tVHeartAgeWeightValidation.setVisibility(View.VISIBLE);
				} else {
					tVHeartAgeWeight.setBackgroundResource(R.drawable.heart_age_spinner_bg);
					tVHeartAgeWeightValidation.setVisibility(View.INVISIBLE);
				}
				
				break;
			case R.id.rGHeartParentsSwitch:
				if (error) {
					rGHeartParentsSwitch.setBackgroundResource(R.drawable.heart_age_rg_shape);
					tVHeartAgeHeartProblemsValidation.setVisibility(View.VISIBLE);
				} else {
					rGHeartParentsSwitch.setBackgroundResource(android.R.color.transparent);
					tVHeartAgeHeartProblemsValidation.setVisibility(View.INVISIBLE);
				}
				
				break;
			case R.id.cBHeartAgeMother:
				if (error) {
					cBHeartAgeMother.setButtonDrawable(R.drawable.heart_age_checkbox_invalid_selector);
				} else {
					cBHeartAgeMother.setButtonDrawable(R.drawable.heart_age_check_box_selector);
				}
				
				break;
			case R.id.cBHeartAgeFather:
				if (error) {
					cBHeartAgeFather.setButtonDrawable(R.drawable.heart_age_checkbox_invalid_selector);
				} else {
					cBHeartAgeFather.setButtonDrawable(R.drawable.heart_age_check_box_selector);
				}
				
				break;
			case R.id.eTHeartAgeMotherAge:
				if (error) {
					eTHeartAgeMotherAge.setBackgroundResource(R.drawable.heart_age_age_invalid_bg);
					tVHeartAgeMotherAgeValidation.setVisibility(View.VISIBLE);
				} else {
					eTHeartAgeMotherAge.setBackgroundResource(R.drawable.heart_age_age_bg);
					// The age labels are hidden with GONE, which frees their space, while the
					// other labels use INVISIBLE and keep theirs.
					tVHeartAgeMotherAgeValidation.setVisibility(View.GONE);
				}
				
				break;
			case R.id.eTHeartAgeFatherAge:
				if (error) {
					eTHeartAgeFatherAge.setBackgroundResource(R.drawable.heart_age_age_invalid_bg);
					tVHeartAgeFatherAgeValidation.setVisibility(View.VISIBLE);
				} else {
					eTHeartAgeFatherAge.setBackgroundResource(R.drawable.heart_age_age_bg);
					tVHeartAgeFatherAgeValidation.setVisibility(View.GONE);
				}
				
				break;
		}
	}
	
}
