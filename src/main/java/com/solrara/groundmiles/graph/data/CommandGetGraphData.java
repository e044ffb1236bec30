/*
 * Builds the graph chart request URL from a user id and a date, then parses the response body into
 * a JSONObject stored in the result map under TAG. setUrl must run before the command executes,
 * because it fills the url field that the base class reads.
 */
package com.solrara.groundmiles.graph.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandGetGraphData extends BupaWSCommand {

    public CommandGetGraphData(Context contextToSet){
        super(contextToSet);
    }

    @Override
    public void setUrl(JSONObject jParams) throws JSONException {
        // The format resource receives the base URL, the userId and the date, in that order;
        // getString throws JSONException if either key is absent.
        String sWS = getContext().getString(R.string.graph_chart_api, getContext().getString(R.string.base_url),
                jParams.getString("userId"), jParams.getString("date"));
        // Spaces become %20; no other characters are encoded.
        String sParams = sWS.replace(" ", "%20");

        url = sParams;
    }

    @Override
    protected void doParse(RestClient client) {
        super.doParse(client);

        String resp = client.getResponse();
        JSONObject responseJObject = null;
        try {
            responseJObject = new JSONObject(resp);
            this.resultMap.put(TAG, responseJObject);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "Exception on creating json response");
        }
    }
}
