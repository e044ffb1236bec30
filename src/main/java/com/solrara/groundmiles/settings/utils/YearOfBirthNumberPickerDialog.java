package com.solrara.groundmiles.settings.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.solrara.groundmiles.R;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Number picker dialog for selecting year of birth from settings config
 *
 */

public class YearOfBirthNumberPickerDialog {
    /**
     * Listener notified with the year chosen when the save button is pressed
     */
    public interface OnYearSelected {
        void onYearSelected(int year);
    }

    private Dialog dialog;	//Dialog which is being manage and shown
    private NumberPicker nPSettingsDialogFirstAmount;
    private NumberPicker nPSettingsDialogSecondAmount;
    private NumberPicker nPSettingsDialogUnit;
    private Button bSettingsNPDialogSave;
    private OnYearSelected onYearSelected;

    private int currentYearSelected;
    private int minYear;
    private int maxYear;

    public void setOnYearSelectedListener(OnYearSelected onYearSelected) {
        this.onYearSelected = onYearSelected;
    }

    /**
     * Constructor.
     *
     * @param context		Context from which the dialog was created to obtain resources
     * @param yearOfBirth	Year initially selected in the picker
     */
    public YearOfBirthNumberPickerDialog(Context context, int yearOfBirth) {
        //Init the dialog and remove title
        dialog = new Dialog(context, R.style.ProgressDialogStyle);
        // Window features must be requested before setContentView below, or the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        //Load the dialog content
        dialog.setContentView(R.layout.settings_simple_number_picker_dialog);
        //Enable the back button to cancel dialog
        dialog.setCancelable(true);

        Calendar calendar = Calendar.getInstance();

        int currentYear = calendar.get(Calendar.YEAR);

        // Selectable range is the current year minus 100 up to minus 3, so 98 years in all,
        // youngest allowed age being 3.
        this.minYear = currentYear - 100;
        this.maxYear = currentYear - 3;
        // Holds the passed year until the picker is configured, which then takes the year the
        // wheel shows, so saving without scrolling reports a year within minYear..maxYear.
        this.currentYearSelected = yearOfBirth;

        nPSettingsDialogFirstAmount = (NumberPicker)dialog.findViewById(R.id.nPSettingsDialogFirstAmount);
        nPSettingsDialogSecondAmount = (NumberPicker)dialog.findViewById(R.id.nPSettingsDialogSecondAmount);
        nPSettingsDialogUnit = (NumberPicker)dialog.findViewById(R.id.nPSettingsDialogUnit);
        bSettingsNPDialogSave = (Button)dialog.findViewById(R.id.bSettingsNPDialogSave);

        configureYearLayout();

        bSettingsNPDialogSave = (Button)dialog.findViewById(R.id.bSettingsNPDialogSave);
        bSettingsNPDialogSave.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, pressing save neither reports a year nor closes the
                // dialog.
                if(onYearSelected != null) {
                    onYearSelected.onYearSelected(currentYearSelected);
                    dismiss();
                }
            }
        });
    }

    /**
     * Places the correct configurations to the NumberPickers
     */
    private void configureYearLayout(){

        // The shared layout holds three pickers; only the first is used here, holding the year,
        // and the other two are hidden.
        nPSettingsDialogUnit.setVisibility(View.GONE);
        nPSettingsDialogSecondAmount.setVisibility(View.GONE);

        // Clears any text labels so the picker shows the raw year numbers across the min..max
        // range.
        nPSettingsDialogFirstAmount.setDisplayedValues(null);
        nPSettingsDialogFirstAmount.setMinValue(minYear);
        nPSettingsDialogFirstAmount.setMaxValue(maxYear);
        nPSettingsDialogFirstAmount.setValue(this.currentYearSelected);
        this.currentYearSelected = nPSettingsDialogFirstAmount.getValue();
        nPSettingsDialogFirstAmount.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                // Keeps currentYearSelected in step with the wheel; this is the value handed to
                // the listener on save.
                currentYearSelected = nPSettingsDialogFirstAmount.getValue();
            }
        });
    }

    /**
     * Shows the modal dialog instantiated from the specific activity
     */
    public void show() {
        if(dialog != null) {
            dialog.show();
        }
    }

    /**
     * Dismisses the modal dialog.
     */
    public void dismiss() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Changes the dismissal behavior of the dialog
     *
     * @param dismissable	boolean parameter to allow or forbid dismiss the dialog from the back button or from outside.
     * 						if 			"true" : 	the user is allow to dismiss the dialog
     * 						if 			"false" : 	the user cannot dismiss the dialog outside of actions defined at the code
     */
    public void setDismissable(boolean dismissable) {
        if(dialog != null) {
            dialog.setCancelable(dismissable);
        }
    }

    /**
     * Getter for the modal dialog created
     *
     * @return	A reference to the modal dialog created on constructor
     */
    public Dialog getDialog() {
        return dialog;
    }
}
