/*
 * Shows a dialog with three number wheels for choosing a step length, either as whole meters plus
 * tenths or as feet plus a second fraction wheel, and a unit wheel that switches between the two.
 * The constructor loads labels and ranges from resources and builds the layout for the given unit.
 * configureMeterLayout and configureFootsLayout each replace the ranges, labels and listeners on
 * the same three wheels. The listeners on the first two wheels keep currentStepMeters in meters,
 * and that value seeds the other layout when the unit wheel changes. Save reports meters together
 * with the unit on screen.
 */
package com.solrara.groundmiles.settings.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.util.Arrays;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants.DISTANCE_UNITS_TYPE;
import com.solrara.groundmiles.util.Util;

import net.simonvt.numberpicker.NumberPicker;
import net.simonvt.numberpicker.NumberPicker.OnValueChangeListener;

public class StepNumberPickerDialog {
	
	private Dialog dialog;
	
	private NumberPicker nPSettingsDialogFirstAmount;
	private NumberPicker nPSettingsDialogSecondAmount;
	private NumberPicker nPSettingsDialogUnit;
	private Button bSettingsNPDialogSave;
	
	/**
	 * Unit of the layout on screen; the unit wheel listeners switch it and the save button reports
	 * it.
	 */
	private DISTANCE_UNITS_TYPE currentTypeSelected;
	/**
	 * Step in meters for the current selection; each layout builder reads it to place the wheels,
	 * so switching units carries the last choice over.
	 */
	private double currentStepMeters;
	
	private String[] stepUnits;
	private String[] decimalUnits;
	private String[] stepFootUnits;
	private String[] stepInchesUnits;
		
	/**
	 * Range of the first wheel in meter mode, read from integer resources.
	 */
	private int minStepMeters;
	private int maxStepMeters;
	
	private OnStepSelected onStepSelected;
	
	public void setOnStepSelectedListener(final OnStepSelected onStepSelected) {
		this.onStepSelected = onStepSelected;
	}
	
	public interface OnStepSelected {
	    void onStepSelected(double meterStep, DISTANCE_UNITS_TYPE valueType);
	}
	
	/**
	 * heightInMeters is the starting step in meters; type picks which layout is built first.
	 */
	@SuppressWarnings("deprecation")
	public StepNumberPickerDialog(Context context, DISTANCE_UNITS_TYPE type, double heightInMeters) {

		dialog = new Dialog(context, R.style.ProgressDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
		dialog.setContentView(R.layout.settings_simple_number_picker_dialog);
		dialog.setCancelable(true);
		
		currentTypeSelected = type;
		currentStepMeters = heightInMeters;
		
		stepUnits = context.getResources().getStringArray(R.array.settings_step_units);
		decimalUnits = context.getResources().getStringArray(R.array.settings_height_decimal_units);
		stepFootUnits = context.getResources().getStringArray(R.array.settings_step_foot_units);
		stepInchesUnits = context.getResources().getStringArray(R.array.settings_height_inches_units);
		
		minStepMeters = context.getResources().getInteger(R.integer.km_stride_length_min_first);
		maxStepMeters = context.getResources().getInteger(R.integer.km_stride_length_max_first);
		
		nPSettingsDialogFirstAmount = (NumberPicker)dialog.findViewById(R.id.nPSettingsDialogFirstAmount);
		nPSettingsDialogSecondAmount = (NumberPicker)dialog.findViewById(R.id.nPSettingsDialogSecondAmount);
		nPSettingsDialogUnit = (NumberPicker)dialog.findViewById(R.id.nPSettingsDialogUnit);
		// Unit wheel positions are read as 0 for meters and 1 for feet by the layouts' unit
		// listeners.
		nPSettingsDialogUnit.setMinValue(0);
		nPSettingsDialogUnit.setMaxValue(stepUnits.length-1);
		nPSettingsDialogUnit.setDisplayedValues(stepUnits);
		nPSettingsDialogUnit.setFocusable(true);
		nPSettingsDialogUnit.setFocusableInTouchMode(true);
		bSettingsNPDialogSave = (Button)dialog.findViewById(R.id.bSettingsNPDialogSave);
		
		if(type == DISTANCE_UNITS_TYPE.METERS){
			
			//Meters format
			configureMeterLayout();
			
		} else {
			
			//Foots format
			configureFootsLayout();
		}
		
		bSettingsNPDialogSave = (Button)dialog.findViewById(R.id.bSettingsNPDialogSave);
		bSettingsNPDialogSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Without a listener the tap does nothing and the dialog stays open.
				if(onStepSelected != null){
					if(currentTypeSelected == DISTANCE_UNITS_TYPE.METERS)
					{
						// Both branches deliver meters; only the conversion path differs.
						onStepSelected.onStepSelected(getStepFromMetersToMeters(), currentTypeSelected);
					} else {
						onStepSelected.onStepSelected(getStepFromFootToMeters(), currentTypeSelected);
					}
					dismiss();
				}
				
			}
		});
	}
	
	
	/**
	 * Sets the configuration for available in meters
	 */
	private void configureMeterLayout(){
		
		
		//Get the stored values
		long integerPart = (long)(currentStepMeters);
		// Tenths of a meter, for example 0.7 gives integerPart 0 and decimals close to 7.
		double decimals = (currentStepMeters - integerPart) * 10;
		
		
		//Setting the values
		nPSettingsDialogFirstAmount.setDisplayedValues(null);
		nPSettingsDialogFirstAmount.setMinValue(minStepMeters);
		nPSettingsDialogFirstAmount.setMaxValue(maxStepMeters);
		nPSettingsDialogFirstAmount.setOnValueChangedListener(new OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				
				//If value below the min stride
				if(newVal == 0)
				{
					nPSettingsDialogSecondAmount.setMinValue(5);
					nPSettingsDialogSecondAmount.setMaxValue(decimalUnits.length-1);
					nPSettingsDialogSecondAmount.setDisplayedValues(Arrays.copyOfRange(decimalUnits, 5, decimalUnits.length));
				} else {
					// Above 0 the tenths run from 0 to 5, for example 1 and 5 give 1.5 m.
					nPSettingsDialogSecondAmount.setDisplayedValues(decimalUnits);
					nPSettingsDialogSecondAmount.setMinValue(0);
					nPSettingsDialogSecondAmount.setMaxValue(5);
				}
				currentStepMeters = getStepFromMetersToMeters();
			}
		});
		nPSettingsDialogFirstAmount.setValue((int)(integerPart));
		
		
		nPSettingsDialogSecondAmount.setDisplayedValues(null);
		
		// Repeats the listener's range rule so the first display matches what scrolling would
		// give. The range is set before the labels, so that no value of the former range (the
		// inches) is left beyond them.
		if((int)integerPart == 0){
			nPSettingsDialogSecondAmount.setMinValue(5);
			nPSettingsDialogSecondAmount.setMaxValue(decimalUnits.length-1);
		} else {
			nPSettingsDialogSecondAmount.setMinValue(0);
			nPSettingsDialogSecondAmount.setMaxValue(5);
		}
		nPSettingsDialogSecondAmount.setValue(0);
		// The labels start at the wheel's minimum, so each value shows its own tenth.
		nPSettingsDialogSecondAmount.setDisplayedValues(Arrays.copyOfRange(decimalUnits, nPSettingsDialogSecondAmount.getMinValue(), decimalUnits.length));
		// Rounding absorbs floating residue, so a decimals value of 6.999… selects 7.
		nPSettingsDialogSecondAmount.setValue((int)(Math.round(decimals)));
		nPSettingsDialogSecondAmount.setOnValueChangedListener(new OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				currentStepMeters = getStepFromMetersToMeters();
			}
		});
		
		
		// The meter layout sets the unit wheel to meters itself, since it is also reached by
		// switching from feet.
		nPSettingsDialogUnit.setValue(0);
		nPSettingsDialogUnit.setOnValueChangedListener(new OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
								
				//Switching to Foot/Inches value
				if(newVal == 1)
				{
					configureFootsLayout();
					currentTypeSelected = DISTANCE_UNITS_TYPE.FOOT;
				}
			}
		});
	}
	
	/**
	 * Meters are the first wheel plus the second divided by 10, for example 1 and 2 give 1.2.
	 */
	private double getStepFromMetersToMeters(){
		
		double units = (double)nPSettingsDialogFirstAmount.getValue();
		double decimal = (double)nPSettingsDialogSecondAmount.getValue()/10;
		return (units + decimal);
	}
	
	/**
	 * Configures the number pickers layout for foot/inches
	 */
	private void configureFootsLayout(){
		
		// The foot layout sets the unit wheel itself, since it is also reached from the
		// constructor and from the meter layout.
		nPSettingsDialogUnit.setValue(1);
		nPSettingsDialogSecondAmount.setVisibility(View.VISIBLE);
		// First wheel positions start at 0 and stand for feet minus one, as
		// getStepFromFootToMeters adds 1 back.
		nPSettingsDialogFirstAmount.setMinValue(0);
		nPSettingsDialogFirstAmount.setMaxValue(stepFootUnits.length-1);
		nPSettingsDialogFirstAmount.setOnValueChangedListener(new OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				
				
				//If value below minimum
				if(newVal == 0)
				{
					
					nPSettingsDialogSecondAmount.setDisplayedValues(null);
					nPSettingsDialogSecondAmount.setMinValue(6);
					nPSettingsDialogSecondAmount.setMaxValue(stepInchesUnits.length-1);
					nPSettingsDialogSecondAmount.setDisplayedValues(Arrays.copyOfRange(stepInchesUnits, 6, stepInchesUnits.length));
				
				//If value above maximun
				} else if(newVal == 3)
				{
					nPSettingsDialogSecondAmount.setDisplayedValues(null);
					nPSettingsDialogSecondAmount.setDisplayedValues(stepInchesUnits);
					nPSettingsDialogSecondAmount.setMinValue(0);
					nPSettingsDialogSecondAmount.setMaxValue(8);
				
				//Default
				} else {
					nPSettingsDialogSecondAmount.setDisplayedValues(null);
					nPSettingsDialogSecondAmount.setDisplayedValues(stepInchesUnits);
					nPSettingsDialogSecondAmount.setMinValue(0);
					nPSettingsDialogSecondAmount.setMaxValue(stepInchesUnits.length-1);
				}
				// Refreshed after the range change so currentStepMeters matches the second wheel's
				// value within its new range.
				currentStepMeters = getStepFromFootToMeters();
			}
		});
		
		nPSettingsDialogFirstAmount.setDisplayedValues(stepFootUnits);
		
		//Calculate the Foot and Inches values
		double englishHeight = Util.convertDistanceUnitsFromTo(currentStepMeters, DISTANCE_UNITS_TYPE.METERS, DISTANCE_UNITS_TYPE.FOOT);
		long foots = (long) englishHeight;
		// The fraction of a foot is scaled by 100 to match the second wheel, for example 2.30 feet
		// gives foots 2, inches 30 and first wheel position 1.
		double inches = (englishHeight - foots) * 100;
		
		nPSettingsDialogFirstAmount.setValue((int)(foots) -1);
				
		nPSettingsDialogSecondAmount.setDisplayedValues(null);
		nPSettingsDialogSecondAmount.setDisplayedValues(stepInchesUnits);
		nPSettingsDialogSecondAmount.setMinValue(0);
		nPSettingsDialogSecondAmount.setMaxValue(stepInchesUnits.length-1);
		// The value is set against the full range; the narrowing below comes after it.
		nPSettingsDialogSecondAmount.setValue((int)(Math.round(inches)));
		
		//Setting the correct PSettingsDialogSecondAmount
		if((int)(foots) -1 == 0)
		{
			nPSettingsDialogSecondAmount.setMinValue(6);
			nPSettingsDialogSecondAmount.setMaxValue(stepInchesUnits.length-1);
			nPSettingsDialogSecondAmount.setDisplayedValues(Arrays.copyOfRange(stepInchesUnits, 6, stepInchesUnits.length));
		} else if((int)(foots) -1 == 3)
		{
			nPSettingsDialogSecondAmount.setMinValue(0);
			nPSettingsDialogSecondAmount.setMaxValue(8);
		} else {
			nPSettingsDialogSecondAmount.setMinValue(0);
			nPSettingsDialogSecondAmount.setMaxValue(stepInchesUnits.length-1);
		}
		nPSettingsDialogSecondAmount.setOnValueChangedListener(new OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				currentStepMeters = getStepFromFootToMeters();
			}
		});
		
		nPSettingsDialogUnit.setOnValueChangedListener(new OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				
				// Returning to meters rebuilds from currentStepMeters, so the meter wheels show
				// the converted step.
				if(newVal == 0)
				{
					configureMeterLayout();
					
					currentTypeSelected = DISTANCE_UNITS_TYPE.METERS;
				}
			}
		});
	}
	
	/**
	 * 
	 * @return Calculate the meter value from selected number pickers
	 */
	private double getStepFromFootToMeters(){
		
		// The first wheel's position plus 1 gives whole feet and the second wheel adds hundredths,
		// for example positions 1 and 30 give 2.30 feet before conversion to meters.
		double foot = nPSettingsDialogFirstAmount.getValue() + 1;
		double inches = (double)nPSettingsDialogSecondAmount.getValue()/100;
		
		double totalHeightFoot = foot + inches;
		
		return Util.convertDistanceUnitsFromTo(totalHeightFoot, DISTANCE_UNITS_TYPE.FOOT, DISTANCE_UNITS_TYPE.METERS);
	}


	public void show(){
		if(dialog != null)
			dialog.show();
	}
	
	public void dismiss(){
		if(dialog != null)
			dialog.dismiss();
	}
	
	/**
	 * Controls whether back or an outside tap may close the dialog; the constructor starts it as
	 * true.
	 */
	public void setDismissable(boolean dismissable){
		if(dialog != null){
			dialog.setCancelable(dismissable);
		}
	}
	
	public Dialog getDialog(){
		return dialog;
	}

}
