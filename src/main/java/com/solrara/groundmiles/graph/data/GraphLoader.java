/*
 * Loads chart data on a background thread. It fetches JSON through WSGraph, maps it with Gson to
 * BupaGraphObject, then builds the summed distance series for all four ranges.
 */
package com.solrara.groundmiles.graph.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.solrara.groundmiles.graph.model.BupaGraphObject;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphLoader extends AsyncTaskLoader<BupaGraphObject> {

	private String userID;
    private String date;

	public GraphLoader(Context context, String userID, String date) {
		super(context);
		this.userID = userID;
        this.date = date;
	}

	@Override
	public BupaGraphObject loadInBackground() {
        // Starts as an empty object so a failed fetch still returns non-null data.
        BupaGraphObject data = new BupaGraphObject();
        Gson gson = new Gson();
		try {
			JSONObject params = new JSONObject().put("userId", userID).put("date", date);
            // A null fetch result makes toString throw NullPointerException, which is caught, so
            // the empty object is returned.
            data = gson.fromJson(new WSGraph(getContext()).getGraphData(params).toString(), BupaGraphObject.class);
            // If one range is null, the NullPointerException stops the remaining totals, and the
            // parsed object is returned partly computed.
            data.getAll().calculateTotal();
            data.getEightWeeks().calculateTotal();
            data.getMonth().calculateTotal();
            data.getWeek().calculateTotal();
		} catch (JSONException e) {
			e.printStackTrace();
        } catch(NullPointerException e){
            e.printStackTrace();
        }
		return data ;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Nothing is cached here, so every start triggers a new request.
		forceLoad();
	}

}
