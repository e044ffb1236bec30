package com.solrara.groundmiles.myactivity;

/**
 * Callback for touches on the action bar title.
 */
public interface ABSTitleListener {

	/**
	 * Implementation of what should happen when someone touches Action Bar Sherlock Title
	 */
	void onAbsTitleClickListener();
}
