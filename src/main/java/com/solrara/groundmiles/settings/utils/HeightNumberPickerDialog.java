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
 * Height picker dialog with three wheels: an amount, a second amount and a unit. Unit index 0
 * gives the centimetre layout and index 1 the foot layout. The height is always reported in
 * meters, together with the units that were selected.
 */
public class HeightNumberPickerDialog 
{
	private Dialog dialog;
	
	//Listener for the value selected on the picker.
	public interface OnValueSelected {
		public void onValueSelected(double aValue, DISTANCE_UNITS_TYPE aSelectedUnits);
	}
	private OnValueSelected onValueSelected;
	public void setOnValueSelectedListener(OnValueSelected listener) {
		onValueSelected = listener;
	}
	
	private NumberPicker nPSettingsDialogFirstAmount;
	private NumberPicker nPSettingsDialogSecondAmount;
	private NumberPicker nPSettingsDialogUnit;
	private Button bSettingsNPDialogSave;
	
	private DISTANCE_UNITS_TYPE currentTypeSelected;
	private double currentHeightMeters;
	
	private String[] heightUnits;
	
	private String[] heightFootUnits;
	private String[] heightInchesUnits;
	
	private int minHeightCentimeters;
	private int maxHeightCentimeters;
	
	private Context context;
	
	/**
	 * The caller supplies the foot and inch labels and the centimetre bounds. The first foot label
	 * must start with an integer before its apostrophe, because that number is parsed as the foot
	 * offset.
	 */
	public HeightNumberPickerDialog(
			Context aContext, 
			DISTANCE_UNITS_TYPE aDistanceUnitType, 
			double aHeightInMeters,
			String[] aHeightFootUnits,
			String[] aHeightInchesUnits,
			int aHeightCentimetersMin,
			int aHeightCentimetersMax)
	{
		//Init the dialog.
		context= aContext;
		// The title feature must be requested before setContentView, and findViewById only works
		// after the layout has been set.
		dialog = new Dialog(aContext, R.style.ProgressDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
		dialog.setContentView(R.layout.settings_simple_number_picker_dialog);
		dialog.setCancelable(true);
		
		//Remember the current selected type.
		currentTypeSelected = aDistanceUnitType;
		
		//Remember the current selected meters cm convertion value.
		currentHeightMeters = aHeightInMeters;
		
		//Get the localizated units from resources and the received values.
		heightUnits = aContext.getResources().getStringArray(R.array.settings_height_units);
		heightFootUnits = aHeightFootUnits;
		heightInchesUnits = aHeightInchesUnits;
		minHeightCentimeters = aHeightCentimetersMin;
		maxHeightCentimeters = aHeightCentimetersMax;
		
		//Get views references.
		nPSettingsDialogFirstAmount = (NumberPicker)dialog.findViewById(R.id.nPSettingsDialogFirstAmount);
		nPSettingsDialogSecondAmount = (NumberPicker)dialog.findViewById(R.id.nPSettingsDialogSecondAmount);
		nPSettingsDialogUnit = (NumberPicker)dialog.findViewById(R.id.nPSettingsDialogUnit);
		nPSettingsDialogUnit.setMinValue(0);
		// The unit picker shows heightUnits by index. Only indexes 0 and 1 have any meaning in the
		// listeners below.
		nPSettingsDialogUnit.setMaxValue(heightUnits.length - 1);
		nPSettingsDialogUnit.setDisplayedValues(heightUnits);
		nPSettingsDialogUnit.setFocusable(true);
		nPSettingsDialogUnit.setFocusableInTouchMode(true);
		
		//Set the layout depending on the type selected initially.
		if (aDistanceUnitType==DISTANCE_UNITS_TYPE.CENTIMETERS)
			configureCentimetersLayout();
		else
			configureFootsLayout();
		
		//Save the distance event.
	    bSettingsNPDialogSave = (Button)dialog.findViewById(R.id.bSettingsNPDialogSave);
	    // Without a listener the save button does nothing and the dialog stays open.
	    bSettingsNPDialogSave.setOnClickListener(new OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				//Get the height from picker depending the type of units selected.
				if (onValueSelected!=null)
				{
					// The reported value is read from the pickers at the moment save is pressed.
					if (currentTypeSelected==DISTANCE_UNITS_TYPE.CENTIMETERS)
						onValueSelected.onValueSelected(getHeightFromCentimetersToMeters(),currentTypeSelected);
					else
						onValueSelected.onValueSelected(getHeightFromFootToMeters(),currentTypeSelected);
					dismiss();
				}
			}
		});
	}
	
	/**
	 * Used for the first layout and each time the user switches back to centimetres. It replaces
	 * the listeners on the amount and unit pickers.
	 */
	private void configureCentimetersLayout()
	{
		//Set proper values to controls values.
		nPSettingsDialogSecondAmount.setVisibility(View.GONE);
		// The foot labels are cleared first, so the centimetre range is shown as plain numbers.
		nPSettingsDialogFirstAmount.setDisplayedValues(null);
		nPSettingsDialogFirstAmount.setMinValue(minHeightCentimeters);
		nPSettingsDialogFirstAmount.setMaxValue(maxHeightCentimeters);
		// The cast truncates, so 1.755 m shows as 175 cm.
		nPSettingsDialogFirstAmount.setValue((int)convertDistanceUnitsFromTo(currentHeightMeters, DISTANCE_UNITS_TYPE.METERS, DISTANCE_UNITS_TYPE.CENTIMETERS));
		nPSettingsDialogUnit.setValue(0);
		
		//Listen to the value change.
		nPSettingsDialogFirstAmount.setOnValueChangedListener(new OnValueChangeListener() 
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
			{
				//Convert from actual value as centimeters.
				currentHeightMeters = getHeightFromCentimetersToMeters();
			}
		});
		
		//Listen to the value change.
		nPSettingsDialogUnit.setOnValueChangedListener(new OnValueChangeListener() 
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
			{
				// Only index 1 switches the layout. The new layout is built from
				// currentHeightMeters, so the height is carried over.
				if (newVal==1)
				{
					//The user selects another layout changing the initial value.
					configureFootsLayout();
					currentTypeSelected = DISTANCE_UNITS_TYPE.FOOT;
				}
			}
		});
	}
	
	/**
	 * Converts the picker value in centimetres to meters, e.g. 175 gives 1.75.
	 */
	private double getHeightFromCentimetersToMeters()
	{
		//Get the value displayed centimeters
		double valueCentimeters = nPSettingsDialogFirstAmount.getValue();		
		
		//Convert it to meters.
		return convertDistanceUnitsFromTo(valueCentimeters, DISTANCE_UNITS_TYPE.CENTIMETERS, DISTANCE_UNITS_TYPE.METERS);
	}
	
	/**
	 * Used for the first layout and each time the user switches to foot. Its unit listener
	 * replaces the centimetre one, so index 0 switches back.
	 */
	private void configureFootsLayout()
	{
		//Set the value without user interaction.
		nPSettingsDialogUnit.setValue(1);
		nPSettingsDialogSecondAmount.setVisibility(View.VISIBLE);
		
		//Set the range of foot values.
		nPSettingsDialogFirstAmount.setMinValue(0);
		// The first picker holds an index into heightFootUnits, not a foot count.
		nPSettingsDialogFirstAmount.setMaxValue(heightFootUnits.length - 1);
		nPSettingsDialogFirstAmount.setDisplayedValues(heightFootUnits);
		
		//Get the total height of foot convertion.
		double englishHeight = convertDistanceUnitsFromTo(currentHeightMeters, DISTANCE_UNITS_TYPE.METERS, DISTANCE_UNITS_TYPE.FOOT);
		
		//Get the foot integer part and the decimal part as inches.
		long foots = (long)englishHeight;
		// The decimal part is scaled by 100 and used as the second value. For example, 5.75 gives
		// 5 and 75. getHeightFromFootToMeters divides by 100 again, so both sides must change
		// together.
		double inches = (englishHeight-foots)*100;
		
		//Set the foot value relative to the first foot unit.
		nPSettingsDialogFirstAmount.setValue((int)Math.round(englishHeight)  - Integer.parseInt(heightFootUnits[0].split("'")[0].toString()));
		nPSettingsDialogSecondAmount.setDisplayedValues(heightInchesUnits);
		
		//Check if is the top of seven foots;
		if (foots==7)
		{						
			// The labels are cleared before new ones are set, so the range and the labels can be
			// replaced together.
			nPSettingsDialogSecondAmount.setDisplayedValues(null);
			nPSettingsDialogSecondAmount.setDisplayedValues(context.getResources().getStringArray(R.array.heart_age_height_inches_units));
			nPSettingsDialogSecondAmount.setMinValue(0);
			nPSettingsDialogSecondAmount.setMaxValue(context.getResources().getStringArray(R.array.heart_age_height_inches_units).length - 1);
			
		}
		else if (foots==2)
		{
			//Minimal foot value, the inches start at 10.
			nPSettingsDialogSecondAmount.setDisplayedValues(null);
			nPSettingsDialogSecondAmount.setMinValue(10);
			nPSettingsDialogSecondAmount.setMaxValue(heightInchesUnits.length - 1);
			nPSettingsDialogSecondAmount.setDisplayedValues(Arrays.copyOfRange(heightInchesUnits, 10, heightInchesUnits.length));
			
		}
		// If the height selected is higher than 2' foot and less than 7' foot.
		else if (foots>2 && foots<7)
		{						
			nPSettingsDialogSecondAmount.setDisplayedValues(null);
			nPSettingsDialogSecondAmount.setDisplayedValues(context.getResources().getStringArray(R.array.heart_age_height_inches_units));
			nPSettingsDialogSecondAmount.setMinValue(0);
			nPSettingsDialogSecondAmount.setMaxValue(context.getResources().getStringArray(R.array.heart_age_height_inches_units).length - 1);
		} 
						
		//Set the inches amount, rounded.
		nPSettingsDialogSecondAmount.setValue((int)Math.round(inches));
										
		//Listen to the value change.
		nPSettingsDialogFirstAmount.setOnValueChangedListener(new OnValueChangeListener() 
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
			{
				// newVal is an index into heightFootUnits. Indexes above 5 leave the inch range
				// unchanged.
				if (newVal==0)										
				{
					//Set the foot digit zero must set the lower boundary of inches too.	
					nPSettingsDialogSecondAmount.setDisplayedValues(null);
					nPSettingsDialogSecondAmount.setMinValue(10);
					nPSettingsDialogSecondAmount.setMaxValue(context.getResources().getStringArray(R.array.heart_age_height_inches_units).length - 1);
					nPSettingsDialogSecondAmount.setDisplayedValues(Arrays.copyOfRange(heightInchesUnits, 10, heightInchesUnits.length));
					
				}
				if (newVal==5)										
				{

					//Last foot value, full range of inches.
					nPSettingsDialogSecondAmount.setDisplayedValues(null);
					nPSettingsDialogSecondAmount.setDisplayedValues(context.getResources().getStringArray(R.array.heart_age_height_inches_units));
					nPSettingsDialogSecondAmount.setMinValue(0);
					nPSettingsDialogSecondAmount.setMaxValue(context.getResources().getStringArray(R.array.heart_age_height_inches_units).length - 1);
					
				}
				else if (newVal>0 && newVal<5)
				{
					//Full range of inches.
					nPSettingsDialogSecondAmount.setDisplayedValues(null);
					nPSettingsDialogSecondAmount.setDisplayedValues(context.getResources().getStringArray(R.array.heart_age_height_inches_units));
					nPSettingsDialogSecondAmount.setMinValue(0);
					nPSettingsDialogSecondAmount.setMaxValue(context.getResources().getStringArray(R.array.heart_age_height_inches_units).length - 1);
				}

				//Convert from actual values as foot.
				currentHeightMeters = getHeightFromFootToMeters();
			}
		});
		
		//Listen to the value change.
		nPSettingsDialogSecondAmount.setOnValueChangedListener(new OnValueChangeListener() 
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
			{
				//Convert from actual values as foot.
				currentHeightMeters = getHeightFromFootToMeters();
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
	 * Works out the foot value as the picker index plus the first label's leading number, then
	 * adds the second value divided by 100. For example, index 3 with a first label of 2' and a
	 * second value of 75 gives 5.75 ft before the conversion to meters.
	 */
	private double getHeightFromFootToMeters()
	{
		//Get the value displayed in foot and inches.
		double foot = nPSettingsDialogFirstAmount.getValue()  + Integer.parseInt(heightFootUnits[0].split("'")[0].toString()); 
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
		// The dialog is created in the constructor. The checks only guard calls made on an
		// instance without one.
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
