/*
 * Shows a cancellable dialog with no title that lists the given strings through
 * ListViewDialogAdapter. Tapping a row passes the row's position and its string to the registered
 * OnItemSelected listener, then closes the dialog. show, dismiss and setDismissable act on the
 * single Dialog built in the constructor.
 */
package com.solrara.groundmiles.settings.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrara.groundmiles.R;

public class ListViewDialog {
	
	
	private Dialog dialog;
	
	private OnItemSelected onItemSelected;
	
	public void setOnItemSelectedListener(final OnItemSelected onItemSelected) {
		this.onItemSelected = onItemSelected;
	}
	
	public interface OnItemSelected {
	    void onItemSelected(int index, String value);
	}
	
	/**
	 * dataArray feeds the adapter and is also indexed by the clicked position, so row positions
	 * must match array indices.
	 */
	public ListViewDialog(Context context, final String[] dataArray) {

		dialog = new Dialog(context, R.style.ProgressDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
		dialog.setContentView(R.layout.settings_list_dialog);
		dialog.setCancelable(true);
		
		ListView lVSettingsDialog = (ListView)dialog.findViewById(R.id.lVSettingsDialog);
		ListViewDialogAdapter adapter = new ListViewDialogAdapter(context, dataArray);
		lVSettingsDialog.setAdapter(adapter);
		lVSettingsDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// With no listener set, a tap is ignored and the dialog stays open. The listener
				// is read at tap time, so it may be set after construction.
				if(onItemSelected != null ){
					onItemSelected.onItemSelected(arg2, dataArray[arg2]);
					if(dialog != null){
						dialog.dismiss();
					}
				}
		        
			}
		});
		
	}
	
	public void show(){
		if(dialog != null){
			dialog.show();
		}
	}
	
	public void dismiss(){
		if(dialog != null){
			dialog.dismiss();
		}
	}
	
	public void setDismissable(boolean dismissable){
		if(dialog != null){
			dialog.setCancelable(dismissable);
		}
	}
	
	/**
	 * Exposes the underlying Dialog so callers can reach settings this class does not wrap.
	 */
	public Dialog getDialog(){
		return dialog;
	}

}
