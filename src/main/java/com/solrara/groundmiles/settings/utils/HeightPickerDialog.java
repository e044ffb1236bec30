package com.solrara.groundmiles.settings.utils;

import static com.solrara.groundmiles.util.Util.convertDistanceUnitsFromTo;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import java.util.Arrays;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants.DISTANCE_UNITS_TYPE;

import net.simonvt.numberpicker.NumberPicker;
import net.simonvt.numberpicker.NumberPicker.OnValueChangeListener;

/**
 * Same three-wheel height dialog, but it loads the unit labels and the centimetre bounds from
 * resources itself.
 */
public class HeightPickerDialog 
{
	private Dialog dialog;
	
	//Listener for the height selected on the picker.
	public interface OnHeightSelected {
		public void onHeigtSelected(double aHeigthMeters, DISTANCE_UNITS_TYPE aSelectedUnits);
	}
	private OnHeightSelected onHeigthSelected;
	public void setOnHeightSelectedListener(OnHeightSelected listener) {
		onHeigthSelected = listener;
	}
	
	private NumberPicker nPSettingsDialogFirstAmount;
	private NumberPicker nPSettingsDialogSecondAmount;
	private NumberPicker nPSettingsDialogUnit;
	private Button bSettingsNPDialogSave;
	
	private DISTANCE_UNITS_TYPE currentTypeSelected;
	private double currentHeigtMeters;
	
	private String[] heigthUnits;
	
	private String[] heigtFootUnits;
	private String[] heigtInchesUnits;
	
	private int minHeightCentimeters;
	private int maxHeightCentimeters;
	
	/**
	 * The height is taken in meters and reported back in meters, whichever units are shown.
	 */
	public HeightPickerDialog(Context aContext, DISTANCE_UNITS_TYPE aDistanceUnitType, double aHeightInMeters)
	{
		//Init the dialog.
		dialog = new Dialog(aContext, R.style.ProgressDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
		dialog.setContentView(R.layout.settings_simple_number_picker_dialog);
		dialog.setCancelable(true);
		
		//Remember the current selected type.
		currentTypeSelected = aDistanceUnitType;
		
		//Remember the current selected meters cm convertion value.
		currentHeigtMeters = aHeightInMeters;
		
		//Get the localizated units from resources.
		heigthUnits = aContext.getResources().getStringArray(R.array.settings_height_units);
		// The first label here must start with an integer before its apostrophe, because
		// getHeigthFromFootToMeters parses it.
		heigtFootUnits = aContext.getResources().getStringArray(R.array.heart_age_height_foot_units);
		heigtInchesUnits = aContext.getResources().getStringArray(R.array.settings_height_inches_units);
		minHeightCentimeters = aContext.getResources().getInteger(R.integer.heart_age_km_height_min_first);
		maxHeightCentimeters = aContext.getResources().getInteger(R.integer.heart_age_km_height_max_first);
		
		//Get views references.
		nPSettingsDialogFirstAmount = (NumberPicker)dialog.findViewById(R.id.nPSettingsDialogFirstAmount);
		nPSettingsDialogSecondAmount = (NumberPicker)dialog.findViewById(R.id.nPSettingsDialogSecondAmount);
		nPSettingsDialogUnit = (NumberPicker)dialog.findViewById(R.id.nPSettingsDialogUnit);
		nPSettingsDialogUnit.setMinValue(0);
		nPSettingsDialogUnit.setMaxValue(heigthUnits.length - 1);
		nPSettingsDialogUnit.setDisplayedValues(heigthUnits);
		nPSettingsDialogUnit.setFocusable(true);
		nPSettingsDialogUnit.setFocusableInTouchMode(true);
		bSettingsNPDialogSave = (Button)dialog.findViewById(R.id.bSettingsNPDialogSave); 
		
		//Set the layout depending on the type selected initially.
		if (aDistanceUnitType==DISTANCE_UNITS_TYPE.CENTIMETERS)
			configureCentimetersLayout();
		else
			configureFootsLayout();
		
		//Save the distance event.
	    bSettingsNPDialogSave = (Button)dialog.findViewById(R.id.bSettingsNPDialogSave);
	    bSettingsNPDialogSave.setOnClickListener(new OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				//Get the height from picker depending the type of units selected.
				if (onHeigthSelected!=null)
				{
					if (currentTypeSelected==DISTANCE_UNITS_TYPE.CENTIMETERS)
						onHeigthSelected.onHeigtSelected(getHeightFromCentimetersToMeters(),currentTypeSelected);
					else
						onHeigthSelected.onHeigtSelected(getHeigthFromFootToMeters(),currentTypeSelected);
					dismiss();
				}
			}
		});
	}
	
	/**
	 * Called at start and when the unit picker returns to index 0. It replaces the amount and unit
	 * listeners.
	 */
	private void configureCentimetersLayout()
	{
		//Set proper values to controls values.
		nPSettingsDialogSecondAmount.setVisibility(View.GONE);
		nPSettingsDialogFirstAmount.setDisplayedValues(null);
		nPSettingsDialogFirstAmount.setMinValue(minHeightCentimeters);
		nPSettingsDialogFirstAmount.setMaxValue(maxHeightCentimeters);
		// The cast truncates, e.g. 1.755 m shows as 175 cm.
		nPSettingsDialogFirstAmount.setValue((int)convertDistanceUnitsFromTo(currentHeigtMeters, DISTANCE_UNITS_TYPE.METERS, DISTANCE_UNITS_TYPE.CENTIMETERS));
		nPSettingsDialogUnit.setValue(0);
		
		//Listen to the value change.
		nPSettingsDialogFirstAmount.setOnValueChangedListener(new OnValueChangeListener() 
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
			{
				//Convert from actual value as centimeters.
				currentHeigtMeters = getHeightFromCentimetersToMeters();
			}
		});
		
		//Listen to the value change.
		nPSettingsDialogUnit.setOnValueChangedListener(new OnValueChangeListener() 
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
			{
				// Only index 1 switches to foot. The layout reuses currentHeigtMeters, so the
				// height is kept.
				if (newVal==1)
				{
					//The user selects another layout changing the initial value.
					configureFootsLayout();
					currentTypeSelected = DISTANCE_UNITS_TYPE.FOOT;
				}
			}
		});
	}
	
	private double getHeightFromCentimetersToMeters()
	{
		//Get the value displayed centimeters
		double valueCentimeters = nPSettingsDialogFirstAmount.getValue();		
		
		//Convert it to meters.
		return convertDistanceUnitsFromTo(valueCentimeters, DISTANCE_UNITS_TYPE.CENTIMETERS, DISTANCE_UNITS_TYPE.METERS);
	}
	
	/**
	 * Its unit listener replaces the centimetre one, so index 0 switches back.
	 */
	private void configureFootsLayout()
	{
		//Set the value without user interaction.
		nPSettingsDialogUnit.setValue(1);
		nPSettingsDialogSecondAmount.setVisibility(View.VISIBLE);
		
		//Set the range of foot values.
		nPSettingsDialogFirstAmount.setMinValue(0);
		nPSettingsDialogFirstAmount.setMaxValue(heigtFootUnits.length - 1);
		// The listener keys on foot indexes. Index 0 raises the second minimum to 10, index 5 caps
		// the second maximum at 10, and every other index allows the full inch range.
		nPSettingsDialogFirstAmount.setOnValueChangedListener(new OnValueChangeListener() 
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
			{
				if (newVal==0)										
				{
					//Set the foot digit zero must set the lower boundary of inches too.	
					nPSettingsDialogSecondAmount.setDisplayedValues(null);
					nPSettingsDialogSecondAmount.setMinValue(10);
					nPSettingsDialogSecondAmount.setMaxValue(heigtInchesUnits.length - 1);
					nPSettingsDialogSecondAmount.setDisplayedValues(Arrays.copyOfRange(heigtInchesUnits, 10, heigtInchesUnits.length));
				}
				else if (newVal==5)										
				{
					//Highest foot value, limit the inches to 10.
					nPSettingsDialogSecondAmount.setDisplayedValues(null);
					nPSettingsDialogSecondAmount.setDisplayedValues(heigtInchesUnits);
					nPSettingsDialogSecondAmount.setMinValue(0);
					nPSettingsDialogSecondAmount.setMaxValue(10);
				}
				else 
				{
					//Full range of inches.
					nPSettingsDialogSecondAmount.setDisplayedValues(null);
					nPSettingsDialogSecondAmount.setDisplayedValues(heigtInchesUnits);
					nPSettingsDialogSecondAmount.setMinValue(0);
					nPSettingsDialogSecondAmount.setMaxValue(heigtInchesUnits.length - 1);
				}
				//Convert from actual values as foot.
				currentHeigtMeters = getHeigthFromFootToMeters();
			}
		});
		nPSettingsDialogFirstAmount.setDisplayedValues(heigtFootUnits);
		
		//Get the total height of foot convertion.
		double englishHeight = convertDistanceUnitsFromTo(currentHeigtMeters, DISTANCE_UNITS_TYPE.METERS, DISTANCE_UNITS_TYPE.FOOT);
		
		//Get the foot integer part and the decimal part as inches.
		long foots = (long)englishHeight;
		// The decimal part is scaled by 100, e.g. 5.75 gives 75. getHeigthFromFootToMeters divides
		// by 100 again, so both sides must stay paired.
		double inches = (englishHeight-foots)*100;
		
		//Set the foot value relative to the minimal 2 foot.
		nPSettingsDialogFirstAmount.setValue((int)Math.round(englishHeight) - 2 );
		// The full inch range is restored before the value is set. The branches below may narrow
		// it afterwards.
		nPSettingsDialogSecondAmount.setDisplayedValues(null);
		nPSettingsDialogSecondAmount.setDisplayedValues(heigtInchesUnits);
		nPSettingsDialogSecondAmount.setMinValue(0);
		nPSettingsDialogSecondAmount.setMaxValue(heigtInchesUnits.length - 1);
		
		//Set the inches amount, rounded.
		nPSettingsDialogSecondAmount.setValue((int)Math.round(inches));
		
		// Round(englishHeight) minus 1 equal to 1 means a rounded foot value of 2, and equal to 6
		// means 7. For example, 6.6 ft rounds to 7, so the second maximum becomes 10.
		if ((int)Math.round(englishHeight)-1 == 1 )
		{
			//Minimal foot value, the inches start at 10.
			nPSettingsDialogSecondAmount.setMinValue(10);
			nPSettingsDialogSecondAmount.setMaxValue(heigtInchesUnits.length - 1);
			nPSettingsDialogSecondAmount.setDisplayedValues(Arrays.copyOfRange(heigtInchesUnits, 10, heigtInchesUnits.length));
		}
		else if ((int)Math.round(englishHeight)-1 == 6 )
		{
			//Highest foot value, limit the inches to 10.
			nPSettingsDialogSecondAmount.setMinValue(0);
			nPSettingsDialogSecondAmount.setMaxValue(10);
		}
		else 
		{
			//Full range of inches.
			nPSettingsDialogSecondAmount.setMinValue(0);
			nPSettingsDialogSecondAmount.setMaxValue(heigtInchesUnits.length - 1);
		}
		
		//Listen to the value change.
		nPSettingsDialogSecondAmount.setOnValueChangedListener(new OnValueChangeListener() 
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
			{
				//Convert from actual values as foot.
				currentHeigtMeters = getHeigthFromFootToMeters();
			}
		});
		
		//Listen to the value change.
		nPSettingsDialogUnit.setOnValueChangedListener(new OnValueChangeListener() 
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
			{
				if (newVal==0)
				{
					//The user selects another layout changing the initial value.
					configureCentimetersLayout();
					currentTypeSelected = DISTANCE_UNITS_TYPE.CENTIMETERS;
				}
			}
		});
	}
	
	/**
	 * Adds the picker index to the first label's leading number, then adds the second value
	 * divided by 100. For example, index 3 with 2' and 75 gives 5.75 ft before the conversion to
	 * meters.
	 */
	private double getHeigthFromFootToMeters()
	{
		//Get the value displayed in foot and inches.
		double foot = nPSettingsDialogFirstAmount.getValue()  + Integer.parseInt(heigtFootUnits[0].split("'")[0].toString()); 
		double inches =  (double)nPSettingsDialogSecondAmount.getValue() / 100;
		
		//Sum the total of foot.
		double totalHeightFoot = foot + inches;
		
		//Convert it to meters.
		return convertDistanceUnitsFromTo(totalHeightFoot, DISTANCE_UNITS_TYPE.FOOT, DISTANCE_UNITS_TYPE.METERS);
	}
	
	/*
	 * Shows the dialog for the current configuration.
	 */
	public void show()
	{
		if (dialog!=null)
		{
			dialog.show();
		}
	}
	
	/*
	 * Dismiss the dialog.
	 */
	public void dismiss()
	{
		if (dialog!=null)
		{
			dialog.dismiss();
		}
	}
	
	/*
	 * Set if the dialog could be dismissed by the user.
	 */
	public void setDismissable(boolean aCancelable)
	{
		if (dialog!=null)
		{
			dialog.setCancelable(aCancelable);
		}
	}
	
	/*
	 * Returns the internal dialog.
	 */
	public Dialog getDialog()
	{
		return this.dialog;
	}
	
	
}
