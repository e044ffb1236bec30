/*
 * Shows a dialog for picking a weight as a whole part and a tenths digit in kilograms or pounds,
 * and reports the choice in grams. The weight lives in grams in currentWeightGrams, which the
 * picker listeners rewrite on each change, so switching units rebuilds the pickers from the latest
 * pick. configureKilogramsLayout and configurePoundsLayout each set the whole-part range, split
 * the stored weight across the two digit pickers and replace the listeners on all three pickers,
 * so only one unit's listeners are active at a time. The save button converts the shown value back
 * to grams, passes it with the chosen unit to the OnWeightSelected listener and closes the dialog.
 */
package com.solrara.groundmiles.settings.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.constants.Constants.WEIGHT_UNITS_TYPE;
import com.solrara.groundmiles.util.Util;

import net.simonvt.numberpicker.NumberPicker;
import net.simonvt.numberpicker.NumberPicker.OnValueChangeListener;

public class WeightNumberPickerDialog {
    private Dialog dialog;
    
    private NumberPicker nPSettingsDialogFirstAmount;
    private NumberPicker nPSettingsDialogSecondAmount;
    private NumberPicker nPSettingsDialogUnit;
    private Button bSettingsNPDialogSave;
    
    /**
     * Weight in grams shared by both layouts; unit switches read it and the value listeners
     * rewrite it.
     */
    private double currentWeightGrams;
    private String[] weightUnits;
    /**
     * Labels for the tenths picker, whose index is the tenths digit added to the whole part.
     */
    private String[] decimalUnits;
    /**
     * Unit reported on save, updated by the unit picker listeners.
     */
    private Constants.WEIGHT_UNITS_TYPE currentTypeSelected;
    
    /**
     * Ranges of the whole-part picker for each unit, read from integer resources.
     */
    private int minWeightKilograms;
    private int maxWeightKilograms;
    private int minWeightPounds;
    private int maxWeightPounds;
    
    /**
     * Called on save with the weight in grams and the unit the pickers were showing.
     */
    public interface OnWeightSelected {
        void onWeightSelected(double weight,
                Constants.WEIGHT_UNITS_TYPE weightUnitsType);
    }
    
    private OnWeightSelected onWeightSelected;
    
    public void setOnWeightSelectedListener(OnWeightSelected onWeightSelected) {
        this.onWeightSelected = onWeightSelected;
    }
    
    public WeightNumberPickerDialog(Context context,
            Constants.WEIGHT_UNITS_TYPE type, double weightInGrams) {
        // All pickers and the button are looked up from this dialog's content view, so
        // setContentView must come before any findViewById.
        dialog = new Dialog(context, R.style.ProgressDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setContentView(R.layout.settings_simple_number_picker_dialog);
        dialog.setCancelable(true);
        
        currentTypeSelected = type;
        currentWeightGrams = weightInGrams;
        
        weightUnits = context.getResources().getStringArray(
                R.array.settings_weight_units);
        decimalUnits = context.getResources().getStringArray(
                R.array.settings_height_decimal_units);
        
        minWeightKilograms = context.getResources().getInteger(
                R.integer.km_weight_min_first);
        maxWeightKilograms = context.getResources().getInteger(
                R.integer.km_weight_max_first);
        
        minWeightPounds = context.getResources().getInteger(
                R.integer.mi_weight_min_first);
        maxWeightPounds = context.getResources().getInteger(
                R.integer.mi_weight_max_first);
        
        nPSettingsDialogFirstAmount = (NumberPicker) dialog
                .findViewById(R.id.nPSettingsDialogFirstAmount);
        nPSettingsDialogSecondAmount = (NumberPicker) dialog
                .findViewById(R.id.nPSettingsDialogSecondAmount);
        nPSettingsDialogUnit = (NumberPicker) dialog
                .findViewById(R.id.nPSettingsDialogUnit);
        // In the unit picker, index 0 means kilograms and 1 means pounds, matching the values the
        // configure methods set and check.
        nPSettingsDialogUnit.setMinValue(0);
        nPSettingsDialogUnit.setMaxValue(weightUnits.length - 1);
        nPSettingsDialogUnit.setDisplayedValues(weightUnits);
        
        nPSettingsDialogUnit.setFocusable(true);
        nPSettingsDialogUnit.setFocusableInTouchMode(true);
        
        nPSettingsDialogSecondAmount.setVisibility(View.VISIBLE);
        // Labels and range of the tenths picker are set once here and shared by both units; only
        // its max changes later.
        nPSettingsDialogSecondAmount.setDisplayedValues(decimalUnits);
        nPSettingsDialogSecondAmount.setMinValue(0);
        nPSettingsDialogSecondAmount.setMaxValue(decimalUnits.length - 1);
        
        bSettingsNPDialogSave = (Button) dialog
                .findViewById(R.id.bSettingsNPDialogSave);
        // Any type other than KILOGRAMS starts in the pounds layout.
        if (type == Constants.WEIGHT_UNITS_TYPE.KILOGRAMS) {
            configureKilogramsLayout();
        } else {
            configurePoundsLayout();
        }
        bSettingsNPDialogSave = (Button) dialog
                .findViewById(R.id.bSettingsNPDialogSave);
        bSettingsNPDialogSave.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Without a listener the save button does nothing and the dialog stays open.
                if (onWeightSelected != null) {
                    // Reads the pickers directly rather than currentWeightGrams, converting with
                    // the unit currently shown.
                    if (currentTypeSelected == Constants.WEIGHT_UNITS_TYPE.KILOGRAMS) {
                        onWeightSelected
                                .onWeightSelected(
                                        getWeightFromKilogramsToGrams(),
                                        currentTypeSelected);
                    } else {
                        onWeightSelected.onWeightSelected(
                                getWeightFromPoundsToGrams(),
                                currentTypeSelected);
                    }
                    dismiss();
                }
                
            }
        });
    }
    
    private void configureKilogramsLayout() {
        // Clears any labels on the whole-part picker before changing its range, so it shows the
        // plain kilogram numbers.
        nPSettingsDialogFirstAmount.setDisplayedValues(null);
        nPSettingsDialogFirstAmount.setMinValue(minWeightKilograms);
        nPSettingsDialogFirstAmount.setMaxValue(maxWeightKilograms);
        
        double weightKiloGrams = Util.convertWeightUnitsFromTo(
                currentWeightGrams, WEIGHT_UNITS_TYPE.GRAMS,
                WEIGHT_UNITS_TYPE.KILOGRAMS);
        // Rounding to tenths happens once before the split, so 72.96 becomes 730 tenths and shows
        // as 73 and 0, not 72 and 10.
        long kilos = Math.round(weightKiloGrams * 10) / 10;
        // Example: 72.46 kg rounds to 72.5 and splits into 72 and 5, so the pickers show 72 and
        // 5.
        double decimals = Math.round(weightKiloGrams * 10) % 10;
        
        nPSettingsDialogFirstAmount.setValue((int) kilos);
        nPSettingsDialogSecondAmount.setValue((int) Math.round(decimals));
        
        // Shows kilograms in the unit picker.
        nPSettingsDialogUnit.setValue(0);
        
        // Replaces any pounds listener; each change recomputes the stored grams from both digit
        // pickers.
        nPSettingsDialogFirstAmount
                .setOnValueChangedListener(new OnValueChangeListener() {
                    
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                            int newVal) {
                        currentWeightGrams = getWeightFromKilogramsToGrams();
                        // At a whole part of 230 the tenths max drops from length - 1 to length -
                        // 10, nine entries fewer; any other value restores the full range.
                        if (newVal == 230) {
                            nPSettingsDialogSecondAmount
                                    .setMaxValue(decimalUnits.length - 10);
                        } else {
                            nPSettingsDialogSecondAmount
                                    .setMaxValue(decimalUnits.length - 1);
                        }
                    }
                });
        nPSettingsDialogSecondAmount
                .setOnValueChangedListener(new OnValueChangeListener() {
                    
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                            int newVal) {
                        currentWeightGrams = getWeightFromKilogramsToGrams();
                        
                    }
                });
        // Only index 1 switches to pounds; that layout reads currentWeightGrams, which the
        // listeners above keep current.
        nPSettingsDialogUnit.setOnValueChangedListener(new OnValueChangeListener() {
            
            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                    int newVal) {
                if (newVal == 1) {
                    configurePoundsLayout();
                    currentTypeSelected = Constants.WEIGHT_UNITS_TYPE.POUNDS;
                }
                
            }
        });
    }
    
    /**
     * Combines whole part and tenths, e.g. 72 and 5 give 72.5 kg, then converts to grams with
     * Util.
     */
    private double getWeightFromKilogramsToGrams() {
        double valueKilograms = nPSettingsDialogFirstAmount.getValue()
                + (double) nPSettingsDialogSecondAmount.getValue() / 10;
        return Util.convertWeightUnitsFromTo(valueKilograms,
                WEIGHT_UNITS_TYPE.KILOGRAMS, WEIGHT_UNITS_TYPE.GRAMS);
    }
    
    /**
     * Same steps as the kilogram layout, using the pound range and unit index 1.
     */
    private void configurePoundsLayout() {
        nPSettingsDialogFirstAmount.setMinValue(minWeightPounds);
        nPSettingsDialogFirstAmount.setMaxValue(maxWeightPounds);
        double weightPounds = Util.convertWeightUnitsFromTo(currentWeightGrams,
                WEIGHT_UNITS_TYPE.GRAMS, WEIGHT_UNITS_TYPE.POUNDS);
        // Example: 154.36 lb rounds to 1544 tenths, so the pickers show 154 and 4.
        long pounds = Math.round(weightPounds * 10) / 10;
        double decimals = Math.round(weightPounds * 10) % 10;
        
        nPSettingsDialogFirstAmount.setValue((int) pounds);
        nPSettingsDialogSecondAmount.setValue((int) Math.round(decimals));
        
        nPSettingsDialogUnit.setValue(1);
        
        nPSettingsDialogFirstAmount
                .setOnValueChangedListener(new OnValueChangeListener() {
                    
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                            int newVal) {
                        currentWeightGrams = getWeightFromPoundsToGrams();
                        // Same max reduction as the kilogram layout, triggered at a whole part of
                        // 507.
                        if (newVal == 507) {
                            nPSettingsDialogSecondAmount
                                    .setMaxValue(decimalUnits.length - 10);
                        } else {
                            nPSettingsDialogSecondAmount
                                    .setMaxValue(decimalUnits.length - 1);
                        }
                    }
                });
        nPSettingsDialogSecondAmount
                .setOnValueChangedListener(new OnValueChangeListener() {
                    
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                            int newVal) {
                        currentWeightGrams = getWeightFromPoundsToGrams();
                        
                    }
                });
        // Only index 0 switches back to kilograms, rebuilding from the grams stored by the pound
        // listeners.
        nPSettingsDialogUnit.setOnValueChangedListener(new OnValueChangeListener() {
            
            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                    int newVal) {
                if (newVal == 0) {
                    configureKilogramsLayout();
                    currentTypeSelected = Constants.WEIGHT_UNITS_TYPE.KILOGRAMS;
                }
                
            }
        });
    }
    
    /**
     * Same combination as the kilogram version but read as pounds, e.g. 154 and 4 give 154.4 lb
     * before conversion to grams.
     */
    private double getWeightFromPoundsToGrams() {
        double valuePounds = nPSettingsDialogFirstAmount.getValue()
                + (double) nPSettingsDialogSecondAmount.getValue() / 10;
        return Util.convertWeightUnitsFromTo(valuePounds,
                WEIGHT_UNITS_TYPE.POUNDS, WEIGHT_UNITS_TYPE.GRAMS);
    }
    
    /**
     * show, dismiss and setDismissable forward to the dialog built in the constructor.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
    
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    
    public void setDismissable(boolean dismissable) {
        if (dialog != null) {
            dialog.setCancelable(dismissable);
        }
    }
    
    /**
     * Returns the underlying Dialog, the same instance that show and dismiss act on.
     */
    public Dialog getDialog() {
        return dialog;
    }
    
}
