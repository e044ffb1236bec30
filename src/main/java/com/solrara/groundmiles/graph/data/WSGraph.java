/*
 * Runs the graph command and returns the JSONObject it yields as its result, or null if anything
 * is thrown along the way.
 */
package com.solrara.groundmiles.graph.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class WSGraph {

	private Context context;

	public WSGraph(Context context) {
		this.context = context;
	}

	public JSONObject getGraphData(JSONObject params) {
		CommandGetGraphData command = new CommandGetGraphData(context);	
		JSONObject graphResponse = null;
		try {
			command.setUrl(params);
            command.setAutoUpdateCacheEnabled(false);
			command.execute();
		    graphResponse = (JSONObject) command.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable e) {
            e.printStackTrace();
        }
		return graphResponse;
	}

}
