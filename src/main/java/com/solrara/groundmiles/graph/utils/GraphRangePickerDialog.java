/*
 * Shows a dialog with a wheel of three range titles and reports the chosen one as a
 * GraphFragment.DATE_TYPE. Picker positions map to DATE_TYPE by ordinal in both directions, so the
 * title order must match the enum's constant order. A listener must be set before save is pressed;
 * without one the button does nothing and the dialog stays open.
 */
package com.solrara.groundmiles.graph.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.graph.GraphFragment;

import net.simonvt.numberpicker.NumberPicker;

public class GraphRangePickerDialog {

    private Dialog dialog;
    private String[] ranges;

    /**
     * Registers the callback that the save button invokes; calling it again replaces the earlier
     * listener.
     */
    public void setOnStepSelectedListener(OnRangeSelected onStepSelected) {
        this.onRangeSelected = onStepSelected;
    }

    private OnRangeSelected onRangeSelected;

    private NumberPicker nPGraphDialogRange;
    private Button bGraphNPDialogSave;
	
	public GraphRangePickerDialog(Context context, GraphFragment.DATE_TYPE currentDateType){
		dialog = new Dialog(context, R.style.ProgressDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
		dialog.setContentView(R.layout.graph_range_picker_dialog);
		dialog.setCancelable(true);

        nPGraphDialogRange = (NumberPicker) dialog.findViewById(R.id.nPGraphDialogRange);
        nPGraphDialogRange.setMinValue(0);
        // The order here fixes index-to-type mapping: index 0 is the first title and corresponds
        // to the first DATE_TYPE constant.
        ranges = new String[] {context.getString(R.string.graphs_7days_title),
                context.getString(R.string.graphs_30days_title), context.getString(R.string.graphs_8weeks_title)};
        nPGraphDialogRange.setMaxValue(ranges.length - 1);
        nPGraphDialogRange.setDisplayedValues(ranges);
        nPGraphDialogRange.setFocusable(true);
        nPGraphDialogRange.setFocusableInTouchMode(true);
        // Preselects the current range by ordinal, so ordinal 1 selects the second title.
        nPGraphDialogRange.setValue(currentDateType.ordinal());

        bGraphNPDialogSave = (Button) dialog.findViewById(R.id.bGraphNPDialogSave);
        bGraphNPDialogSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onRangeSelected != null) {
                    // Example: picker value 2 gives DATE_TYPE.values()[2], the third constant. The
                    // dialog closes only after the callback returns.
                    onRangeSelected.onRangeSelected(GraphFragment.DATE_TYPE.values()[nPGraphDialogRange.getValue()]);
                    dismiss();
                }
            }
        });
	}

    public void show(){
        if(dialog!=null){
            dialog.show();
        }
    }

    public void dismiss(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    /**
     * Controls whether back or an outside tap can cancel the dialog; the constructor leaves this
     * enabled.
     */
    public void setDismissable(boolean value){
        if(dialog!=null){
            dialog.setCancelable(value);
        }
    }

    /**
     * Exposes the underlying Dialog so callers can attach their own listeners or query its state.
     */
    public Dialog getDialog(){
        return dialog;
    }

    public interface OnRangeSelected {
        public void onRangeSelected(GraphFragment.DATE_TYPE dateType);
    }
}
